/*
 * Runs the second step of password recovery, where the player enters a new password twice after
 * the phone code has been verified. The phone and code arrive through the arguments. They are kept
 * only to be passed on: to the presenter on submit, and to the code dialog when the player goes
 * back. Every button forwards to the ResetPasswordContract presenter, which calls back into the
 * show and close methods. The presenter must be set before the dialog resumes or is cancelled, and
 * cancelling returns to code entry instead of ending the login.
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
import android.widget.EditText;
import android.widget.Toast;

import net.welbedex.sdk.R;
import net.welbedex.sdk.util.CustomToast;

public class ResetPasswordDialog extends DialogFragment implements ResetPasswordContract.ResetPasswordView {

    private ResetPasswordContract.ResetPasswordPresenter presenter;

    /**
     * Filled from the arguments in onCreateView and never edited in this dialog; both stay null
     * when there are no arguments.
     */
    private String phone;
    private String code;

    public static ResetPasswordDialog newInstance(String phone, String code) {

        Bundle args = new Bundle();
        args.putString("PHONE", phone);
        args.putString("VERIFICATION_CODE", code);

        ResetPasswordDialog fragment = new ResetPasswordDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onViewReady();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The back key leads back to code entry; the presenter opens that dialog and then closes
        // this one.
        presenter.backToForgotPassword();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same window setup as the code dialog: a transparent frame, the title feature requested
        // before content exists, and no cancel on outside touch.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        Bundle arguments = getArguments();

        if (arguments != null) {

            phone = arguments.getString("PHONE");
            code = arguments.getString("VERIFICATION_CODE");
        }

        View view = inflater.inflate(R.layout.cx_dialog_fragment_forgot_password_2_2, container);

        // These are final because the submit listener below captures them.
        final EditText password1Field = view.findViewById(R.id.password1);
        final EditText password2Field = view.findViewById(R.id.password2);

        View loginButton = view.findViewById(R.id.login);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Context context = getActivity().getApplicationContext();
                String pwd = password1Field.getText().toString();
                String confirmPwd = password2Field.getText().toString();
                // The phone and code come from the arguments and are not typed here; the presenter
                // only validates the two passwords.
                presenter.resetPassword(context, phone, code, pwd, confirmPwd);
            }
        });

        View back2loginButton = view.findViewById(R.id.back2login);

        back2loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                presenter.goToLogin();
            }
        });

        View speedSignUpButton = view.findViewById(R.id.speedSignUp);

        speedSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Context context = getActivity().getApplicationContext();
               presenter.speedSignUp(context);
            }
        });

        View phoneSignUpButton = view.findViewById(R.id.phoneSignUp);

        phoneSignUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                presenter.openSignUp();
            }
        });

        return view;
    }

    @Override
    public void showLogin() {

        LoginDialog dialog = (LoginDialog) getFragmentManager().findFragmentByTag("LoginDialog");

        if (dialog == null) {

            dialog = LoginDialog.newInstance();
            dialog.show(getFragmentManager(), "LoginDialog");
        }

        LoginPresenterImpl.attach(presenter.getLocalRepo(), dialog);
    }

    @Override
    public void showForgotPasswordCode() {

        // The tag must match the one ForgotPasswordCodeDialog uses for itself. A new dialog gets
        // this dialog's phone and code, so the player does not have to type them again.
        ForgotPasswordCodeDialog dialog = (ForgotPasswordCodeDialog) getFragmentManager().findFragmentByTag("ForgotPassword2_1Dialog");

        if (dialog == null) {

            dialog = ForgotPasswordCodeDialog.newInstance(phone, code);
            dialog.show(getFragmentManager(), "ForgotPassword2_1Dialog");
        }

        // A fresh presenter is attached every time, which gives the code dialog a new countdown
        // timer.
        ForgotPasswordCodePresenter.attach(presenter.getLocalRepo(), dialog);
    }

    @Override
    public void showSignUp() {

        SignUpDialog dialog = (SignUpDialog) getFragmentManager().findFragmentByTag("SignUpDialog");

        if (dialog == null) {

            dialog = SignUpDialog.newInstance();
            dialog.show(getFragmentManager(), "SignUpDialog");
        }

        SignUpPresenterImpl.attach(presenter.getLocalRepo(), dialog);
    }

    @Override
    public void showToast(String msg) {

        // A plain toast for errors; showCustomToast below shows a centred CustomToast for success
        // messages.
        Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCustomToast(String toast) {

        CustomToast customToast = CustomToast.makeText(getActivity().getApplicationContext(), toast, Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER,0,0);
        customToast.show();
    }

    @Override
    public void closeDialog() {

        // Closing here does not notify the presenter; only a cancel does, through onCancel.
        dismiss();
    }

    @Override
    public void setPresenter(ResetPasswordContract.ResetPasswordPresenter presenter) {

        this.presenter = presenter;
    }
}
