/*
 * Drives the second bind-phone step. It validates the phone and code locally, and sends an SMS
 * code while a 60-second countdown keeps the send button disabled. It then submits the bind
 * request together with the account and password it was attached with. Validation errors and
 * failed responses are shown through the view; a bind result of 200 ends the flow, while 1009
 * opens the third step. sendCode, its callbacks and stopCountdown share the countdown, and
 * stopCountdown cancels and drops it when the dialog is dismissed.
 */
package net.welbedex.sdk.account;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.request.BindPhoneRequest;
import net.welbedex.sdk.data.api.request.PhoneVcodeRequest;
import net.welbedex.sdk.data.api.response.BindPhoneResponse;
import net.welbedex.sdk.data.api.response.SendCodeResponse;

public class BindPhone2PresenterImpl implements BindPhone2Contract.BindPhone2Presenter {

    private String account;
    private String password;

    /**
     * Runs for 60 seconds with one tick per second. onTick and onFinish reach the view field,
     * which the constructor assigns before sendCode can start the timer.
     */
    private CountDownTimer countdown = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds come from integer division, so 58999 ms left shows as "58s" and 1200 ms
            // shows as "1s".
            String countdownText = millisUntilFinished / 1000 + "s";
            view.setSendCodeText(countdownText);
        }

        @Override
        public void onFinish() {
            // Relabels the button and re-enables it so another code can be requested.
            view.setSendCodeText("重发");
            view.setSendCodeEnabled(true);
        }
    };

    private final BindPhone2Contract.BindPhone2View view;

    private BindPhone2PresenterImpl(String account, String password, BindPhone2Contract.BindPhone2View view) {
        this.account = account;
        this.password = password;
        this.view = view;
        view.setPresenter(this);
    }

    public static void attach(String account, String password, BindPhone2Contract.BindPhone2View view) {
        new BindPhone2PresenterImpl(account, password, view);
    }

    /**
     * Shows its own error for empty input or input that is not exactly 11 characters, so callers
     * only use the boolean. The characters themselves are not checked.
     */
    private boolean isPhoneValid(String phone) {
        boolean valid = false;

        if (TextUtils.isEmpty(phone)) {
            view.showError("请输入您的手机号码");
        } else if (phone.length() != 11) {
            view.showError("无法识别该手机号码");
        } else {
            valid = true;
        }

        return valid;
    }

    private boolean isCodeValid(String code) {
        boolean valid = false;
        if (TextUtils.isEmpty(code)) {
            view.showError("请输入您的验证码");
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Nulling the field after cancel() is how the request callbacks tell that the dialog was
     * dismissed.
     */
    private void cancelCountdown() {
        if (countdown != null) {
            countdown.cancel();
            countdown = null;
        }
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void stopCountdown() {
        cancelCountdown();
    }


    /** send SMS code.
     *
     * @param phone phone number
     */
    @Override
    public void sendCode(Context context, String phone) {
        if (isPhoneValid(phone)) {
            // The button is disabled and the countdown started before the request goes out, so no
            // second code can be requested during the 60 seconds unless a failure resets the
            // button.
            view.setSendCodeEnabled(false);
            countdown.start();

            PhoneVcodeRequest request = new PhoneVcodeRequest(context);
            request.setPhone(phone);

            ApiCaller.sendPhoneVcode(request, new ApiCaller.ResultListener<SendCodeResponse>() {
                @Override
                public void onFailure(String errorMessage) {
                    if (countdown != null) {
                        view.showError(errorMessage);
                        // Calling onFinish directly after cancel restores the resend label and
                        // enables the button at once, instead of waiting for the timer to run out.
                        countdown.cancel();
                        countdown.onFinish();
                    }
                }

                @Override
                public void onSuccess(SendCodeResponse response) {
                    // the countdown is null once the dialog is dismissed
                    if (response.getCode() != 200 && countdown != null) {
                        String errorMessage = response.getMessage();
                        view.showError(errorMessage);
                        countdown.cancel();
                        countdown.onFinish();
                    }
                }
            });
        }
    }

    @Override
    public void bindPhone(Context context, String phone, String code) {
        // The && stops at an invalid phone, so at most one error message is shown per tap.
        if (isPhoneValid(phone) && isCodeValid(code)) {
            BindPhoneRequest request = new BindPhoneRequest(context);
            request.setAccount(account);
            request.setPassword(password);
            request.setPhone(phone);
            request.setVcode(code);

            ApiCaller.bindPhone(request, new ApiCaller.ResultListener<BindPhoneResponse>() {
                @Override
                public void onFailure(String errorMessage) {
                    view.showError(errorMessage);
                }

                @Override
                public void onSuccess(BindPhoneResponse response) {
                    switch (response.getCode()) {
                        case 200:
                            view.showToast("绑定成功");
                            view.closeDialog();
                            break;
                        // 1009 leads to the next bind-phone step
                        case 1009:
                            view.showBindPhone3(account, password);
                            view.closeDialog();
                            break;
                        default:
                            String errorMessage = response.getMessage();
                            view.showError(errorMessage);
                            break;
                    }
                }
            });
        }
    }
}
