/*
 * Handles phone sign-up: it validates input, requests SMS codes, registers through ApiCaller and
 * keeps a 60-second resend countdown shown on the view's button. sendVerificationCode disables the
 * button and starts the countdown before the request goes out. A failure cancels the countdown
 * early and re-enables the button. Registration, both quick and by phone, saves a new local
 * account, sets the SdkManager user, reports code 0 and closes the view. stopCountdown, called on
 * dismissal, cancels the timer and sets it to null, which the request callbacks check for.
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
import net.welbedex.sdk.data.api.response.RegisterResponse;
import net.welbedex.sdk.data.api.response.SendCodeResponse;
import net.welbedex.sdk.data.local.AccountRepository;
import net.welbedex.sdk.data.local.LocalAccount;

public class SignUpPresenterImpl implements SignUpContract.SignUpPresenter {

    private final SignUpContract.SignUpView view;
    private AccountRepository accountStore;
    /**
     * Runs 60 seconds and ticks once a second. Integer division truncates, so 59,999 ms left shows
     * as "59s".
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            view.setSendCodeText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // Restores the resend label and re-enables the button. The request failure paths also
            // call this directly to end the countdown early.
            view.setSendCodeText("重发");
            view.setSendCodeEnabled(true);
        }
    };

    /**
     * Captured from the SdkManager singleton when this presenter is built.
     */
    private final SdkManager.SdkListener listener = SdkManager.getInstance().getListener();

    private SignUpPresenterImpl(AccountRepository accountStore, SignUpContract.SignUpView view) {
        this.accountStore = accountStore;
        this.view = view;
        this.view.setPresenter(this);
    }

    public static void attach(AccountRepository accountStore, SignUpContract.SignUpView view) {
        new SignUpPresenterImpl(accountStore, view);
    }

    private boolean validatePhone(String phone) {
        if (TextUtils.isEmpty(phone)) {
            view.showToast("请输入您的手机号码");
            return false;
        }
        // Only the length is checked: exactly 11 characters passes, so "1380000000" with 10 digits
        // is rejected and any 11-character string is accepted.
        if (phone.length() != 11) {
            view.showToast("无法识别该手机号码");
            return false;
        }
        return true;
    }

    private boolean validateCode(String vcode) {
        if (TextUtils.isEmpty(vcode)) {
            view.showToast("请输入您的验证码");
            return false;
        }
        return true;
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public void backToLogin() {
        view.switchToLogin();
        // The login dialog is shown before this one is closed. closeDialog dismisses instead of
        // cancelling, so no logout is reported.
        view.closeDialog();
    }

    @Override
    public void speedRegister(Context context) {
        final RegisterRequest body = new RegisterRequest(context);
        // Quick registration uses register type "1" and sends no phone or code.
        body.setRegisterType("1");

        ApiCaller.register(body, new ApiCaller.ResultListener<RegisterResponse>() {
            @Override
            public void onFailure(String msg) {
                view.showToast(msg);
            }

            @Override
            public void onSuccess(RegisterResponse result) {
                // Any code other than 200 shows the server message and keeps the dialog open.
                if (result.getCode() == 200) {
                    final String uid = result.getUid();
                    final String username = result.getUsername();
                    final String password = result.getPassword();
                    final long time = System.currentTimeMillis();
                    final LocalAccount account = new LocalAccount(uid, username, password, time, false);
                    accountStore.saveAccount(account);
                    final String token = result.getToken();
                    SdkManager.getInstance().setUser(new User(uid, token));
                    listener.onLoginResult(0, new User(uid, token));
                    view.showCustomToast("注册成功");
                    view.closeDialog();
                } else {
                    final String errMsg = result.getMessage();
                    view.showToast(errMsg);
                }
            }
        });
    }

    @Override
    public void sendVerificationCode(Context context, String phone) {
        if (validatePhone(phone)) {
            // The button is disabled and the countdown started before the request is sent, so
            // double taps cannot send a second request.
            view.setSendCodeEnabled(false);
            countDownTimer.start();
            final PhoneVcodeRequest body = new PhoneVcodeRequest(context);
            body.setPhone(phone);

            ApiCaller.sendPhoneVcode(body, new ApiCaller.ResultListener<SendCodeResponse>() {
                @Override
                public void onFailure(String msg) {
                    // The null check skips the UI work once stopCountdown has run.
                    if (countDownTimer != null) {
                        view.showToast(msg);
                        countDownTimer.cancel();
                        // Calling onFinish directly after cancel resets the button right away
                        // instead of waiting out the 60 seconds.
                        countDownTimer.onFinish();
                    }
                }

                @Override
                public void onSuccess(SendCodeResponse result) {
                    // the timer is null once the dialog is dismissed
                    if (result.getCode() != 200 && countDownTimer != null) {
                        final String errMsg = result.getMessage();
                        view.showToast(errMsg);
                        countDownTimer.cancel();
                        countDownTimer.onFinish();
                    }
                }
            });
        }
    }

    @Override
    public void register(Context context, String phone, String vcode) {
        // An invalid phone number stops the call before the code is checked, so only one prompt is
        // shown.
        if (!validatePhone(phone) || !validateCode(vcode)) return;
        final RegisterRequest body = new RegisterRequest(context);
        // Phone registration uses register type "2" and sends both the phone number and the code.
        body.setRegisterType("2");
        body.setPhone(phone);
        body.setVcode(vcode);

        ApiCaller.register(body, new ApiCaller.ResultListener<RegisterResponse>() {
            @Override
            public void onFailure(String msg) {
                view.showToast(msg);
            }

            @Override
            public void onSuccess(RegisterResponse result) {
                if (result.getCode() == 200) {
                    final String uid = result.getUid();
                    final String username = result.getUsername();
                    final String password = result.getPassword();
                    final long time = System.currentTimeMillis();
                    final LocalAccount account = new LocalAccount(uid, username, password, time, false);
                    accountStore.saveAccount(account);
                    final String token = result.getToken();
                    SdkManager.getInstance().setUser(new User(uid, token));
                    listener.onLoginResult(0, new User(uid, token));
                    view.showCustomToast("注册成功");
                    view.closeDialog();
                } else {
                    final String errMsg = result.getMessage();
                    view.showToast(errMsg);
                }
            }
        });
    }

    @Override
    public void logout() {
        // Code 1 with a null user means sign-up was abandoned.
        listener.onLoginResult(1, null);
    }

    @Override
    public AccountRepository getAccountStore() {
        return accountStore;
    }

    @Override
    public void stopCountdown() {
        cancelTimer();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            // Set to null so the send-code callbacks, which check for null, leave the view alone
            // after dismissal.
            countDownTimer = null;
        }
    }
}
