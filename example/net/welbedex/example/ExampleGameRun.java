/*
 * Starts the stand-in server and the example game under Robolectric, the SDK's Android host here,
 * and plays it as a player would: quick sign-up in the login dialog the SDK opened, a payment
 * that the billing stand-in leaves unpaid, then exit. Run: mvn -B test -Dtest=ExampleGameRun
 */
package net.welbedex.example;

import static net.welbedex.sdk.SdkTestSupport.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import net.welbedex.sdk.R;
import net.welbedex.sdk.SdkTestSupport;
import net.welbedex.sdk.core.SdkManager;
import net.welbedex.sdk.pay.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    /**
     * Set at the start of play; shown and press both read it.
     */
    private ExampleGameActivity game;

    /**
     * Waits, failing after ten seconds, until the tagged fragment is attached and its Dialog is
     * showing, then looks the fragment up again.
     */
    private DialogFragment shown(String tag) {
        await(() -> {
            DialogFragment dialog = (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
        });
        System.out.println("SDK opened: " + tag);
        return (DialogFragment) game.getFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Clicks every touchable under the content view whose text matches; each one is cast to
     * Button, so anything else touchable there throws ClassCastException.
     */
    private void press(String text) {
        System.out.println("player presses " + text);
        for (View button : game.findViewById(android.R.id.content).getTouchables()) {
            if (text.equals(((Button) button).getText().toString())) {
                button.performClick();
            }
        }
        // Idling runs the work the click posted to the main looper before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() {
        System.out.println("stand-in server at " + SdkTestSupport.SERVER.baseUrl());
        // setup() runs onCreate, which inits the SDK and starts the login.
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        DialogFragment login = shown("LoginDialog");
        System.out.println("player presses 一键注册");
        login.getDialog().findViewById(R.id.speedSignUp).performClick();
        // The sign-up reply comes back over the network, so this polls until SdkManager holds a
        // user.
        await(() -> SdkManager.getInstance().getUser() != null);
        System.out.println("SDK says: " + ShadowToast.getTextOfLatestToast());

        press("支付");
        // Robolectric only records activities started for a result, so the run builds
        // PaymentActivity itself from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, started.intent).setup().get();
        System.out.println("SDK opened: PaymentActivity");
        // The cast requires the pay fragment's root view to be a WebView.
        WebView page = (WebView) payment.getSupportFragmentManager().getFragments().get(0).getView();
        System.out.println("pay page returns to cxdemo://EX-1?state=2");
        // Calls the page's WebViewClient with the return URL, as a navigation by the page would.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "cxdemo://EX-1?state=2");
        await(payment::isFinishing);
        // The result is handed back by hand, which reaches ExampleGameActivity.onActivityResult
        // and through it the SDK.
        shadowOf(game).receiveResult(started.intent, shadowOf(payment).getResultCode(),
                shadowOf(payment).getResultIntent());

        press("退出");
        shown("ExitDialog").getDialog().findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("game finished: " + game.isFinishing());
    }
}
