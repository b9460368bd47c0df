/*
 * A short example game: it does a game's part and no more. It prints what the SDK reports,
 * logs in on start and offers login, pay, logout and exit.
 */
package net.welbedex.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import net.welbedex.sdk.core.SdkManager;
import net.welbedex.sdk.data.Game;
import net.welbedex.sdk.data.Order;
import net.welbedex.sdk.data.User;

public class ExampleGameActivity extends Activity {

    private static final String GAME_KEY = "demo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every SDK call in this activity goes through the SdkManager.getInstance() result kept
        // here; onActivityResult fetches it again instead.
        final SdkManager sdk = SdkManager.getInstance();

        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        // ExampleGameRun finds buttons by these label texts ("支付", "退出"), so changing a label
        // breaks its presses.
        addButton(buttons, "登录", v -> sdk.login(this));
        addButton(buttons, "支付", v -> {
            Order order = new Order();
            order.setProductName("60 gems");
            order.setPrice(600);
            // The current time in milliseconds gives each press its own id, for example
            // "example-1700000000000"; two presses in the same millisecond would share one.
            order.setCpOrderId("example-" + System.currentTimeMillis());
            sdk.pay(this, order);
        });
        addButton(buttons, "注销", v -> sdk.logout(this));
        addButton(buttons, "退出", v -> sdk.showExit(this));
        setContentView(buttons);

        // The listener is set before init and login, so a result those calls report already has
        // somewhere to go.
        sdk.setListener(new SdkManager.SdkListener() {
            @Override
            public void onLoginResult(int result, User user) {
                System.out.println("game: onLoginResult(" + result + ", "
                        + (user == null ? "null" : "uid " + user.getUid()) + ")");
            }

            @Override
            public void onLogout() {
                System.out.println("game: onLogout()");
            }

            @Override
            public void onStatus(int status) {
                System.out.println("game: onStatus(" + status + ")");
                // A status of 0 ends the activity; ExampleGameRun checks game.isFinishing() after
                // confirming the exit dialog.
                if (status == 0) {
                    finish();
                }
            }

            @Override
            public void onPayResult(int result, Order order) {
                System.out.println("game: onPayResult(" + result + ", "
                        + (order == null ? "null" : "order " + order.getOrderId()) + ")");
            }
        });
        sdk.init(this, new Game(GAME_KEY));
        // Login runs on every create, right after init; ExampleGameRun waits for the "LoginDialog"
        // fragment as soon as setup returns.
        sdk.login(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PaymentActivity ends with a result code, and SdkManager.onActivityResult reads it, so
        // payment results reach the SDK only through this forward.
        SdkManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * Buttons are appended in call order, so they stack top to bottom as added in onCreate.
     */
    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        parent.addView(button);
    }
}
