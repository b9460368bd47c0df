/*
 * Drives a web payment for one Order: submitPayRequest has the view POST a purchase request, and
 * the view reports back through setOrderId and onPayResult. A reported success triggers a server
 * query whose answer decides whether the view finishes with success, cancel or pending. The
 * orderId field carries the id between these steps.
 */
package net.welbedex.sdk.pay;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.net.URLEncoder;

import net.welbedex.sdk.core.SdkManager;
import net.welbedex.sdk.data.Order;
import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.request.PayQueryRequest;
import net.welbedex.sdk.data.api.request.PurchaseRequest;
import net.welbedex.sdk.data.api.response.ApiResponse;
import net.welbedex.sdk.pay.PayContract.PayPresenterContract;
import net.welbedex.sdk.pay.PayContract.PayView;
import net.welbedex.sdk.util.NetData;

public class PayPresenter implements PayPresenterContract {
    private final Order order;
    private final PayView view;
    /**
     * Set from page URLs via setOrderId or from a success callback. queryOrder reads it, and an
     * empty value makes it finish with cancel.
     */
    private String orderId;

    public PayPresenter(Order order, PayView view) {
        this.order = order;
        this.view = view;
        // Registering with the view here lets the view call back into this presenter as soon as it
        // creates its page.
        view.setPresenter(this);
    }

    private void handleResult(int state, String orderId) {
        // States 0 and 1 cancel, and state 2 records the id on the order and succeeds. Any other
        // state does nothing, which leaves the view open.
        switch (state) {
            case 0:
            case 1:
                view.finishWithCancel();
                break;
            case 2:
                order.setOrderId(orderId);
                view.finishWithSuccess(order);
                break;
            default:
                break;
        }
    }

    @Override
    public String getChannelName() {
        return SdkManager.getInstance().getGameKey();
    }

    @Override
    public void onPayResult(int state, String orderId) {
        if (state == 2) {
            // 支付成功须以服务端查询结果为准
            if (!TextUtils.isEmpty(orderId)) {
                this.orderId = orderId;
            }
            queryOrder(view.getAppContext());
        } else {
            handleResult(state, orderId);
        }
    }

    public void queryOrder(Context context) {
        if (TextUtils.isEmpty(orderId)) {
            view.finishWithCancel();
        } else {
            PayQueryRequest queryRequest = new PayQueryRequest(context);
            queryRequest.setOrderId(orderId);
            ApiCaller.queryPay(queryRequest, new ApiCaller.ResultListener<ApiResponse>() {

                @Override
                public void onSuccess(ApiResponse response) {
                    // Only code 200 lets the returned state decide; for example, state 2 finishes
                    // with success and state 1 with cancel.
                    if (response.getCode() == 200) {
                        int state = response.getState();
                        handleResult(state, orderId);
                    } else {
                        String message = response.getMessage();
                        view.showMessage(message);
                        // Any other code ends as pending with the id attached rather than as
                        // success or cancel, the same as a network failure below.
                        order.setOrderId(orderId);
                        view.finishWithPending(order);
                    }
                }

                @Override
                public void onFailure(String msg) {
                    view.showNetworkError();
                    order.setOrderId(orderId);
                    view.finishWithPending(order);
                }
            });
        }
    }

    @Override
    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public void submitPayRequest() {
        Context context = view.getAppContext();
        PurchaseRequest purchaseRequest = new PurchaseRequest(context);
        purchaseRequest.setGameAccount(SdkManager.getInstance().getUser().getUid());
        purchaseRequest.setProductName(order.getProductName());
        purchaseRequest.setProductPrice(String.valueOf(order.getPrice()));
        purchaseRequest.setCpOrderId(order.getCpOrderId());
        purchaseRequest.setExtendsParam1(order.getExtendsParam1());
        purchaseRequest.setExtendsParam2(order.getExtendsParam2());
        purchaseRequest.setSandbox(false);

        Gson gson = new Gson();
        String json = gson.toJson(purchaseRequest);

        // The body is form-encoded: "data=" followed by the wrapped JSON, URL-encoded as UTF-8,
        // then handed to the view as raw bytes for a POST.
        String data = "data=";
        try {
            data += URLEncoder.encode(NetData.wrap(json), "utf-8");
        } catch (Exception e) {
            view.showNetworkError();
        }

        String url = "https://api.payhost.example/app/sdk/v1/pay/detail";
        view.postUrl(url, data.getBytes());
    }
}
