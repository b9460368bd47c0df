/*
 * Shows the phone sign-up dialog and forwards its clicks to a SignUpContract.SignUpPresenter. The
 * presenter drives the send-code button's label and enabled state during the resend countdown. A
 * back link reopens or reuses the login dialog and attaches a new login presenter to it.
 * Cancelling reports a logout. Any dismissal, including a cancel, stops the presenter's countdown.
 */
package net.welbedex.sdk.account;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.welbedex.sdk.R;
import net.welbedex.sdk.util.CustomToast;

public class SignUpDialog extends DialogFragment implements SignUpContract.SignUpView {

    private SignUpContract.SignUpPresenter presenter;
    private Button sendCodeButton;

    public static SignUpDialog newInstance() {
        return new SignUpDialog();
    }

    @Override
    public void switchToLogin() {
        // Reuses a login dialog already registered under the "LoginDialog" tag, or shows a new
        // one, before attaching a fresh LoginPresenterImpl that shares this presenter's account
        // store.
        LoginDialog dialog = (LoginDialog) getFragmentManager().findFragmentByTag("LoginDialog");
        if (dialog == null) {
            dialog = LoginDialog.newInstance();
            dialog.show(getFragmentManager(), "LoginDialog");
        }
        LoginPresenterImpl.attach(presenter.getAccountStore(), dialog);
    }

    @Override
    public void setSendCodeText(String text) {
        // Set from the countdown's onTick and onFinish, so it must only run while the view exists.
        sendCodeButton.setText(text);
    }

    @Override
    public void setPresenter(SignUpContract.SignUpPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void setSendCodeEnabled(boolean enabled) {
        sendCodeButton.setEnabled(enabled);
    }

    @Override
    public void closeDialog() {
        dismiss();
    }

    @Override
    public void showCustomToast(String msg) {
        CustomToast customToast = CustomToast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER, 0, 0);
        customToast.show();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Reports a cancelled sign-up through the presenter with code 1.
        presenter.logout();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches are disabled, so only the back button or code can end the dialog.
        getDialog().setCanceledOnTouchOutside(false);
        final View root = inflater.inflate(R.layout.cx_dialog_fragment_sign_up, container);

        // The phone number is read from the field with id username, and the code from the field
        // with id password.
        final EditText phoneField = root.findViewById(R.id.username);
        final EditText codeField = root.findViewById(R.id.password);

        sendCodeButton = root.findViewById(R.id.sendCode);
        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getActivity().getApplicationContext();
                final String phone = phoneField.getText().toString();
                // The presenter validates the number and starts the countdown, so this click
                // handler does no checks of its own.
                presenter.sendVerificationCode(context, phone);
            }
        });

        final View registerButton = root.findViewById(R.id.register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getActivity().getApplicationContext();
                final String phone = phoneField.getText().toString();
                final String vcode = codeField.getText().toString();
                presenter.register(context, phone, vcode);
            }
        });

        root.findViewById(R.id.back2login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The presenter opens the login dialog and then closes this one.
                presenter.backToLogin();
            }
        });

        final View speedSignUpButton = root.findViewById(R.id.speedSignUp);
        speedSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Context context = getActivity().getApplicationContext();
                presenter.speedRegister(context);
            }
        });
        return root;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on dismiss and on cancel alike. After this, the presenter's timer is gone.
        presenter.stopCountdown();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onViewReady();
    }
}
