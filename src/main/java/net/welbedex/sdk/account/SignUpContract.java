/*
 * Defines the contract between the phone sign-up dialog and its presenter: the view exposes
 * toasts, send-code button state, switching back to login and closing, while the presenter takes
 * the user's actions.
 */
package net.welbedex.sdk.account;

import android.content.Context;

import net.welbedex.sdk.core.BasePresenter;
import net.welbedex.sdk.core.BaseView;
import net.welbedex.sdk.data.local.AccountRepository;

public interface SignUpContract {

    interface SignUpView extends BaseView<SignUpPresenter> {

        void switchToLogin();

        /**
         * Used by the countdown to show the seconds left on the send-code button.
         */
        void setSendCodeText(String text);

        void setSendCodeEnabled(boolean enabled);

        void closeDialog();

        void showCustomToast(String msg);

        void showToast(String msg);
    }

    interface SignUpPresenter extends BasePresenter{

        void backToLogin();

        void speedRegister(Context context);

        void sendVerificationCode(Context context, String phone);

        /**
         * Registers with the phone number and the verification code the user received.
         */
        void register(Context context, String phone, String vcode);

        void logout();

        AccountRepository getAccountStore();

        /**
         * Called when the view is dismissed so the resend countdown stops updating a closed view.
         */
        void stopCountdown();
    }
}
