/*
 * Hosts the payment page in a WebView and acts as the PayView that finishes the hosting activity.
 * onCreateView asks the presenter to submit the payment, which comes back as a POST into this
 * WebView. From then on the WebViewClient watches each navigation, passing order ids and result
 * callbacks to the presenter and handing wallet-app links to other apps. The presenter must be
 * attached through setPresenter before the view is created, because both creation and URL handling
 * call it.
 */
package net.welbedex.sdk.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import net.welbedex.sdk.data.Order;
import net.welbedex.sdk.pay.PayContract.PayPresenterContract;
import net.welbedex.sdk.pay.PayContract.PayView;

public class WebPayFragment extends Fragment implements PayView {
    private PayPresenterContract presenter;
    private WebView webView;

    /**
     * ACTION_VIEW lets another installed app open the link. When none can, startActivity throws
     * and the message is shown as a long toast instead.
     */
    private void openExternalUrl(String url, String errorMessage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(getContext().getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    public static WebPayFragment newInstance() {
        return new WebPayFragment();
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(getContext().getApplicationContext(), "网络错误", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showMessage(String msg) {
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void postUrl(String url, byte[] postData) {
        webView.postUrl(url, postData);
    }

    @Override
    public void finishWithSuccess(Order order) {
        Intent data = new Intent();
        data.putExtra("ORDER", order);
        // Results reach the hosting activity in three ways: RESULT_OK with the order under "ORDER"
        // here, RESULT_CANCELED with no data for cancel, and RESULT_FIRST_USER with the order for
        // pending.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void setPresenter(PayPresenterContract presenter) {
        this.presenter = presenter;
    }

    @Override
    public void finishWithCancel() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public void finishWithPending(Order order) {
        Intent data = new Intent();
        data.putExtra("ORDER", order);
        getActivity().setResult(Activity.RESULT_FIRST_USER, data);
        getActivity().finish();
    }

    @Override
    public Context getAppContext() {
        return getContext().getApplicationContext();
    }

    @Nullable
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(getContext());
        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);  //不允许混合内容

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading the URL; only the http and https
                // branch can hand loading back to the default client.
                boolean result = true;

                Log.e("WebPayFragment", url);
                // The result callback scheme is "cx" plus the lowercased channel name, with the
                // order id as host and the state as a query parameter. It is tested before the
                // other schemes.
                if (url.startsWith("cx" + presenter.getChannelName().toLowerCase() + ":")) {
                    Uri returnUri = Uri.parse(url);
                    String orderId = returnUri.getHost();
                    String state = returnUri.getQueryParameter("state");
                    presenter.onPayResult(Integer.parseInt(state), orderId);
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    openExternalUrl(url, "未检测到支付宝客户端，即将跳转支付宝网页版");
                } else if (url.startsWith("weixin:")) {
                    openExternalUrl(url, "未检测到微信客户端，请安装后重试");
                } else if (url.startsWith("cx://close-web-view")) {
                    // 返回APP后执行的逻辑
                    getActivity().onBackPressed();
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (url.contains("pay/pay")) {
                        if (url.endsWith("/1")) {
                            // 形如 .../pay/pay/{订单号}/1，倒数第二段为订单号
                            String[] segs = url.split("/");
                            // For example, ".../pay/pay/A1/1" splits into segments ending in "A1"
                            // and "1", so the second to last segment gives "A1".
                            String orderId = segs[segs.length - 2];
                            presenter.setOrderId(orderId);
                        }
                    }
                    result = super.shouldOverrideUrlLoading(view, url);
                }
                return result;
            }
        });

        // Submitting here makes the page load into the WebView just configured, so the URL hooks
        // above see every navigation it causes.
        presenter.submitPayRequest();
        return webView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
