/*
 * Runs the first step of password recovery: the player enters a phone number, asks for a
 * verification code and submits it, with links back to login and to the two sign-up paths. Every
 * button only reads the text fields and forwards them to the AccountContract.AccountPresenter
 * stored by setPresenter. The presenter then calls back into this view to relabel or disable the
 * send button, show toasts, open the next dialog and dismiss this one. The presenter must be set
 * before the dialog resumes, cancels or is dismissed, because those callbacks use it without a
 * null check.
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

public class ForgotPasswordCodeDialog extends DialogFragment implements AccountContract.AccountView {

	/**
	 * Assigned in onCreateView; showResetPassword later reads both fields to pass the typed phone
	 * and code to the next step.
	 */
	private EditText phoneField;
	private EditText codeField;
	/**
	 * Kept as a field because the presenter changes its label and enabled state while the resend
	 * countdown runs.
	 */
	private Button sendCodeButton;

	/**
	 * Null until setPresenter is called, normally by ForgotPasswordCodePresenter.attach right
	 * after the dialog is shown.
	 */
	private AccountContract.AccountPresenter presenter;

	public static ForgotPasswordCodeDialog create(){
		return new ForgotPasswordCodeDialog();
	}

	/**
	 * The phone and code go into the arguments bundle, which the framework keeps when it recreates
	 * the fragment, and onCreateView copies them into the fields. ResetPasswordDialog uses this to
	 * return here with the values already filled in.
	 */
	public static ForgotPasswordCodeDialog newInstance(String phone, String vcode) {

		Bundle args = new Bundle();
		args.putString("PHONE", phone);
		args.putString("VERIFICATION_CODE", vcode);

		ForgotPasswordCodeDialog fragment = new ForgotPasswordCodeDialog();
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The presenter is told each time the dialog comes back to the foreground, not only the
		// first time.
		presenter.onViewReady();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Only the back key can cancel, since outside touches are turned off below; the presenter
		// decides what a cancel means, and ForgotPasswordCodePresenter reports it as a cancelled
		// login.
		presenter.onCancelled();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The transparent window background lets the layout draw its own frame, and the title
		// feature has to be requested before any content is attached, which is why these calls
		// come before the inflate.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);
		View view = inflater.inflate(R.layout.cx_dialog_fragment_forgot_password_2_1, container);

		phoneField = view.findViewById(R.id.phone);
		codeField = view.findViewById(R.id.code);

		Bundle arguments = getArguments();

		// Arguments are null when the dialog was built with create(), and then both fields start
		// empty.
		if (arguments != null) {

			phoneField.setText(arguments.getString("PHONE"));
			codeField.setText(arguments.getString("VERIFICATION_CODE"));
		}

		sendCodeButton = view.findViewById(R.id.sendCode);

		sendCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Context context = getActivity().getApplicationContext();
                String phone = phoneField.getText().toString();
                // Only the phone is sent; the presenter validates it and starts the resend
                // countdown before it makes the request.
                presenter.sendCode(context, phone);
            }
        });

		View nextButton = view.findViewById(R.id.next);

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Context context = getActivity().getApplicationContext();
                String phone = phoneField.getText().toString();
                String code = codeField.getText().toString();
                // Both values go to the server for checking, and on success the presenter opens
                // the reset dialog and then closes this one.
                presenter.verifyCode(context, phone, code);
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
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// Lets the presenter stop its countdown, so that timer ticks no longer try to relabel a
		// button whose dialog is gone.
		presenter.onDismissed();
	}

	@Override
	public void showLogin() {

		// An existing dialog with this tag is reused instead of showing a second one, but a fresh
		// presenter is attached in either case and shares this presenter's repository.
		LoginDialog dialog = (LoginDialog) getFragmentManager().findFragmentByTag("LoginDialog");

		if (dialog == null) {

			dialog = LoginDialog.newInstance();
			dialog.show(getFragmentManager(), "LoginDialog");
		}

		LoginPresenterImpl.attach(presenter.getLocalRepo(), dialog);
	}

	@Override
	public void showResetPassword() {

		// The tag must match the one passed to show below; the phone and code typed here are
		// passed on so the reset step can submit them without asking again.
		ResetPasswordDialog dialog = (ResetPasswordDialog) getFragmentManager().findFragmentByTag("ForgotPassword2_2Dialog");

		if (dialog == null) {

			dialog = ResetPasswordDialog.newInstance(phoneField.getText().toString(), codeField.getText().toString());
			dialog.show(getFragmentManager(), "ForgotPassword2_2Dialog");
		}

		ResetPasswordPresenterImpl.attach(presenter.getLocalRepo(), dialog);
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
	public void showToast(String toast) {

		// A plain short toast, used for validation and server errors; showMessage below shows a
		// centred CustomToast for success messages.
		Toast.makeText(getActivity().getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void showMessage(String toast) {

		CustomToast customToast = CustomToast.makeText(getActivity().getApplicationContext(), toast, Toast.LENGTH_SHORT);
        customToast.setGravity(Gravity.CENTER,0,0);
        customToast.show();
	}

	@Override
	public void setSendCodeText(String value) {

		// Called on every countdown tick with labels such as "59s", and once more when the
		// countdown ends.
		sendCodeButton.setText(value);
	}

	@Override
	public void setSendCodeEnabled(boolean enabled) {

		sendCodeButton.setEnabled(enabled);
	}

	@Override
	public void closeDialog() {

		// Dismissing also runs onDismiss, so the presenter's timer is cancelled on every close
		// path.
		dismiss();
	}

	@Override
	public void setPresenter(AccountContract.AccountPresenter presenter) {

		this.presenter = presenter;
	}
}
