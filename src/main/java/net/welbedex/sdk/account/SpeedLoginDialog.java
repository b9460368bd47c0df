/*
 * Shows a full-width, non-dimming dialog at the top of the screen with a message and a
 * switch-account button. Once startCountdown is called, it dismisses itself after three seconds.
 * It cannot be cancelled by the back button or an outside touch, so it ends only by that timer or
 * by a dismiss from code. A tap on switch-account is passed to the SwitchAccountListener given at
 * construction. Dismissal cancels the timer and sets it to null.
 */
package net.welbedex.sdk.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import net.welbedex.sdk.R;

public final class SpeedLoginDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    private TextView messageView;
    /**
     * Three seconds in total. The ticks do nothing, and only onFinish acts, by dismissing the
     * dialog.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            dismiss();
        }
    };
    private SwitchAccountListener listener;

    public SpeedLoginDialog(Activity activity, SwitchAccountListener listener) {
        super(activity, R.style.WelbeDexSDKTheme_Dialog_Top);
        this.listener = listener;
        setCanceledOnTouchOutside(false);
        // Neither the back button nor outside touches can close this dialog.
        setCancelable(false);
        this.setOnDismissListener(this);
    }

    public void startCountdown() {
        countDownTimer.start();
    }

    public void setMessage(String msg) {
        // messageView is assigned in onCreate, so this works only after the dialog has been
        // created, for example after show().
        messageView.setText(msg);
    }

    @Override
    public void onClick(View v) {
        // Ignores clicks from other views and does nothing when no listener was given.
        if (v.getId() == R.id.switchAccount && listener != null) {
            listener.onSwitchAccount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cx_dialog_speed_login);
        messageView = findViewById(R.id.message);
        findViewById(R.id.switchAccount).setOnClickListener(this);

        final Window window = getWindow();
        assert window != null;
        WindowManager.LayoutParams params = window.getAttributes();
        // Spans the screen width, wraps its content height and sits at the top. Dimming is turned
        // off so the screen behind stays fully visible.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;

        window.setAttributes(params);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Stops a running countdown when the dialog closes by any means, then drops the timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public interface SwitchAccountListener {
        void onSwitchAccount();
    }
}
