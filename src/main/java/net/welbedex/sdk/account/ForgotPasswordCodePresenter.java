/*
 * Drives the phone-verification step of password recovery for an AccountView. It checks the phone
 * and code locally, calls the server through ApiCaller and tells the view what to show next.
 * attach builds the presenter and hands it to the view through setPresenter, so the view holds the
 * only reference to it. A single 60-second CountDownTimer blocks the send button after a send and
 * releases it when the time is up or the request fails or is rejected. Login outcomes go to the
 * SdkManager listener: 1 on cancel, and 0 with the new user after a quick sign-up.
 */
package net.welbedex.sdk.account;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import net.welbedex.sdk.core.SdkManager;
import net.welbedex.sdk.data.User;
import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.request.PhoneVcodeRequest;
import net.welbedex.sdk.data.api.request.RegisterRequest;
import net.welbedex.sdk.data.api.request.VerifyVcodeRequest;
import net.welbedex.sdk.data.api.response.RegisterResponse;
import net.welbedex.sdk.data.api.response.SendCodeResponse;
import net.welbedex.sdk.data.api.response.VerifyVcodeResponse;
import net.welbedex.sdk.data.local.AccountRepository;
import net.welbedex.sdk.data.local.LocalAccount;

public class ForgotPasswordCodePresenter implements AccountContract.AccountPresenter {
	private AccountRepository localRepo;

	private final AccountContract.AccountView view;

	/**
	 * The listener is read once, when the presenter is built, so a listener set on SdkManager
	 * later is not seen by this instance.
	 */
	private final SdkManager.SdkListener listener = SdkManager.getInstance().getListener();

	// 60 second countdown before the code can be sent again
	private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {

			// The division happens on the long before the "s" is appended, so the label is whole
			// seconds: for example 59400 ms left gives 59400/1000 = 59 and the label "59s".
			view.setSendCodeText(millisUntilFinished / 1000 + "s");
		}

		@Override
		public void onFinish() {

			// Puts the button back to its ready state; sendCode also calls this directly to reset
			// the button without waiting for the countdown.
			view.setSendCodeText("重发");
			view.setSendCodeEnabled(true);
		}
	};

	private ForgotPasswordCodePresenter(AccountRepository localRepo, AccountContract.AccountView view) {

		this.localRepo = localRepo;
		this.view = view;

		// Registering with the view here is the only link between the two, because attach discards
		// the new object.
		view.setPresenter(this);
	}

	public static void attach(AccountRepository localRepo, AccountContract.AccountView view){

		new ForgotPasswordCodePresenter(localRepo, view);
	}

	@Override
	public void onViewReady() {

	}

	@Override
	public void onCancelled() {

		// result 1: login cancelled
		listener.onLoginResult(1, null);
	}

	@Override
	public AccountRepository getLocalRepo() {
		return localRepo;
	}

	/**
	 * Only emptiness and a length of exactly 11 characters are checked, and the characters
	 * themselves are not; the first rule that fails picks the toast.
	 */
	private boolean isValidPhone(String phone) {

		if(TextUtils.isEmpty(phone)){

			view.showToast("请输入您的手机号码");
			return false;
		}else if(phone.length() != 11){

			view.showToast("无法识别该手机号码");
			return false;
		}

		return true;
	}

	/**
	 * Any non-empty code passes; the server does the real check in verifyCode.
	 */
	private boolean isValidCode(String vcode) {

		if(TextUtils.isEmpty(vcode)){

			view.showToast("请输入您的验证码");
			return false;
		}

		return true;
	}

	@Override
	public void sendCode(Context context, String phone) {

		if (isValidPhone(phone)) {

			// The button is disabled and the countdown starts before the request goes out, so more
			// taps during the wait cannot send again.
			view.setSendCodeEnabled(false);
			countDownTimer.start();

			PhoneVcodeRequest request = new PhoneVcodeRequest(context);
			request.setPhone(phone);

			ApiCaller.sendPhoneVcode(request, new ApiCaller.ResultListener<SendCodeResponse>() {

				@Override
				public void onSuccess(SendCodeResponse response) {

					// any code other than 200 is an error; restore the send button, unless the
					// dialog was dismissed and dropped the timer
					if (response.getCode() != 200 && countDownTimer != null) {

						String msg = response.getMessage();
						view.showToast(msg);

						// cancel stops the remaining ticks, and calling onFinish by hand restores
						// the label and re-enables the button at once.
						countDownTimer.cancel();
						countDownTimer.onFinish();
					}
				}

				@Override
				public void onFailure(String error) {

					if (countDownTimer != null) {

						view.showToast(error);
						countDownTimer.cancel();
						countDownTimer.onFinish();
					}
				}
			});
		}
	}

	@Override
	public void verifyCode(Context context, String phone, String vcode) {

		// The && short-circuits, so the code is only checked once the phone has passed, and the
		// player sees at most one toast.
		if (isValidPhone(phone) && isValidCode(vcode)) {

			VerifyVcodeRequest request = new VerifyVcodeRequest(context);
			request.setPhone(phone);
			request.setVcode(vcode);

			ApiCaller.verifyPhoneVcode(request, new ApiCaller.ResultListener<VerifyVcodeResponse>() {

				@Override
				public void onSuccess(VerifyVcodeResponse response) {

					if (response.getCode() != 200) {

						String msg = response.getMessage();
						view.showToast(msg);
					} else {

						// The reset dialog is opened first because showResetPassword reads the
						// phone and code from this dialog's fields before it closes.
						view.showResetPassword();
						view.closeDialog();
					}
				}

				@Override
				public void onFailure(String error) {

					view.showToast(error);
				}
			});
		}
	}

	@Override
	public void openSignUp() {

		view.showSignUp();
		view.closeDialog();
	}

	@Override
	public void goToLogin() {

		view.showLogin();
		view.closeDialog();
	}

	@Override
	public void speedSignUp(Context context) {

		RegisterRequest request = new RegisterRequest(context);
		request.setRegisterType("1");

		ApiCaller.register(request, new ApiCaller.ResultListener<RegisterResponse>() {

			@Override
			public void onSuccess(RegisterResponse response) {

				if (response.getCode() != 200) {

					String msg = response.getMessage();
					view.showToast(msg);
				} else {

					// The server generates the credentials for a quick sign-up, and they are
					// stored locally so the account can be picked again later.
					String userId = response.getUid();
					String username = response.getUsername();
					String password = response.getPassword();
					long lastLogin = System.currentTimeMillis();

					LocalAccount account = new LocalAccount(userId, username, password, lastLogin, false);

					localRepo.saveAccount(account);

					String token = response.getToken();

					// The user is set on SdkManager before the listener is told, so the listener
					// sees the new user as current.
					SdkManager.getInstance().setUser(new User(userId, token));

					// result 0: logged in with the new user
					listener.onLoginResult(0, new User(userId, token));

					view.showMessage("注册成功");
					// Closing the dialog also runs onDismissed and cancels the countdown.
					view.closeDialog();
				}
			}

			@Override
			public void onFailure(String error) {

				view.showToast(error);
			}
		});
	}

	@Override
	public void onDismissed() {

		cancelTimer();
	}

	private void cancelTimer() {

		if (countDownTimer != null) {

			countDownTimer.cancel();
			// The timer is dropped after cancelling, so a second call does nothing.
			countDownTimer = null;
		}
	}
}
