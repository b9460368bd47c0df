/*
 * Defines the two sides of the password reset step. The view only opens other dialogs, shows
 * toasts and closes itself. The presenter takes the new password together with the phone and code
 * from the verification step, and chooses the next screen.
 */
package net.welbedex.sdk.account;

import android.content.Context;

import net.welbedex.sdk.core.BasePresenter;
import net.welbedex.sdk.core.BaseView;
import net.welbedex.sdk.data.local.AccountRepository;

public interface ResetPasswordContract {

    interface ResetPasswordView extends BaseView<ResetPasswordPresenter> {

        void showForgotPasswordCode();
        void showLogin();
        void showSignUp();
        void showToast(String toast);
        void showCustomToast(String msg);
        void closeDialog();
    }

    interface ResetPasswordPresenter extends BasePresenter {

        void resetPassword(Context context, String phone, String code, String pwd, String confirmPwd);
        void openSignUp();
        void goToLogin();
        void backToForgotPassword();
        void speedSignUp(Context context);
        AccountRepository getLocalRepo();
    }
}
