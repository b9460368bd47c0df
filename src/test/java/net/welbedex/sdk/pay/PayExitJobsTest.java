package net.welbedex.sdk.pay;

import static net.welbedex.sdk.SdkTestSupport.SERVER;
import static net.welbedex.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.welbedex.sdk.R;
import net.welbedex.sdk.SdkTestSupport;
import net.welbedex.sdk.core.SdkManager;
import net.welbedex.sdk.data.Order;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayExitJobsTest {

    private SdkTestSupport game;
    /**
     * The request code and intent of the activity that pay started; the request code is needed
     * again to route the result back.
     */
    private ShadowActivity.IntentForResult started;
    private PaymentActivity payment;
    private WebView webView;

    /**
     * The order every payment uses; its name and price come back unchanged on the paid path.
     */
    private static Order order() {
        Order order = new Order();
        order.setProductName("60 gems");
        order.setPrice(600);
        order.setCpOrderId("cp-1");
        return order;
    }

    /** A logged-in player starts a payment; the pay page opens in PaymentActivity. */
    private void startPay() throws Exception {
        // Logging out the previous game first lets one test call startPay several times, each time
        // with a new account.
        if (game != null) {
            SdkManager.getInstance().logout(game.activity);
            SdkTestSupport.settle();
        }
        game = new SdkTestSupport();
        SdkManager.getInstance().login(game.activity);
        await(() -> game.showing("LoginDialog"));
        game.click("LoginDialog", R.id.speedSignUp);
        await(() -> game.events.contains("login 0"));

        SdkManager.getInstance().pay(game.activity, order());
        started = shadowOf(game.activity).getNextStartedActivityForResult();
        payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        // The first fragment's view is cast to WebView, so the pay page must be that fragment's
        // root view.
        webView = (WebView) payment.getSupportFragmentManager().getFragments().get(0).getView();
    }

    private boolean pageLoads(String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // True means the client handles the URL itself instead of letting the WebView load it.
        return client.shouldOverrideUrlLoading(webView, url);
    }

    /** The page's return URL, then the activity's result handed back as the game does. */
    private void returnFromPage(String url) {
        pageLoads(url);
        await(() -> payment.isFinishing());
        ShadowActivity result = shadowOf(payment);
        // The finished activity's result code and intent are passed on with the original request
        // code, as a game forwards its onActivityResult.
        SdkManager.getInstance().onActivityResult(game.activity, started.requestCode,
                result.getResultCode(), result.getResultIntent());
    }

    private long queries() {
        return SdkTestSupport.requests("pay/query").size();
    }

    @Test
    public void payWithoutLoginAsksToLogIn() throws Exception {
        game = new SdkTestSupport();
        SdkManager.getInstance().pay(game.activity, order());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Without a user, pay refuses with a toast and starts no activity.
        assertNull(shadowOf(game.activity).getNextStartedActivityForResult());
    }

    @Test
    public void payQueriesOrderAndStandInAnswersUnpaid() throws Exception {
        startPay();
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        // The pay page's own URL is loaded by the WebView rather than handled by the client.
        assertFalse(pageLoads("https://api.payhost.example/app/sdk/v1/pay/pay/ORD-1/1"));
        // With state=2 the order id comes from the URL host; the server answers unpaid, so the
        // game gets "pay 1" and the activity's result is RESULT_CANCELED.
        returnFromPage("cxdemo://ORD-1?state=2");

        await(() -> game.events.contains("pay 1"));
        List<Map<String, String>> queries = SdkTestSupport.requests("pay/query");
        Map<String, String> query = queries.get(queries.size() - 1);
        assertEquals("ORD-1", query.get("order_id"));
        assertEquals("demo", query.get("game_key"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
    }

    @Test
    public void paidOrderReachesGameWithOrderId() throws Exception {
        startPay();
        // Marking ORD-2 paid makes the query answer paid, so the game gets "pay 0" and an order
        // with that id and the name and price from order().
        SERVER.markPaid("ORD-2");
        returnFromPage("cxdemo://ORD-2?state=2");

        await(() -> game.events.contains("pay 0"));
        assertEquals("ORD-2", game.order.getOrderId());
        assertEquals("60 gems", game.order.getProductName());
        assertEquals(600, game.order.getPrice());
    }

    @Test
    public void payResultBranches() throws Exception {
        // states 0 and 1 end cancelled without asking the server
        for (String state : Arrays.asList("0", "1")) {
            startPay();
            // Taken anew each pass, since each startPay adds its own requests; the count must not
            // change on return.
            long queries = queries();
            returnFromPage("cxdemo://ORD-3?state=" + state);
            assertEquals(Arrays.asList("login 0", "pay 1"), game.events);
            assertEquals(queries, queries());
        }

        // the order id of the pay page is used when the return URL has none
        startPay();
        // Loading the pay page records ORD-4 from its path; it is used because the return URL
        // below has no host.
        pageLoads("https://api.payhost.example/app/sdk/v1/pay/pay/ORD-4/1");
        SERVER.markPaid("ORD-4");
        returnFromPage("cxdemo://?state=2");
        assertEquals("ORD-4", game.order.getOrderId());

        // no order id at all: cancelled
        startPay();
        // This fresh payment has loaded no pay page and the URL has no host, so no order id is
        // known and the game gets "pay 1".
        returnFromPage("cxdemo://?state=2");
        assertTrue(game.events.contains("pay 1"));

        // a query that fails: pending, with the order
        startPay();
        // With the server stopped the query fails: a network-error toast, "pay -1", and an order
        // still carrying ORD-5 from the return URL.
        SERVER.stop();
        try {
            returnFromPage("cxdemo://ORD-5?state=2");
        } finally {
            SERVER.restart();
        }
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
        assertTrue(game.events.contains("pay -1"));
        assertEquals("ORD-5", game.order.getOrderId());
    }

    @Test
    public void exitConfirmCancelAndBack() throws Exception {
        game = new SdkTestSupport();
        // 0 stands for the back key; confirm gives "status 0", cancel and back both give "status
        // 1", and the dialog closes each time.
        for (int button : new int[]{R.id.confirm, R.id.cancel, 0}) {
            SdkManager.getInstance().showExit(game.activity);
            await(() -> game.showing("ExitDialog"));
            if (button == 0) {
                game.back("ExitDialog");
            } else {
                game.click("ExitDialog", button);
            }
            assertFalse(game.showing("ExitDialog"));
        }
        assertEquals(Arrays.asList("status 0", "status 1", "status 1"), game.events);
    }
}
