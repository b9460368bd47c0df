/*
 * Pairs the account dialog view with its presenter. The view switches among sign-up, login and
 * reset-password screens, shows messages, and sets the send-code button's enabled state and
 * countdown text. The presenter provides the local account repository, quick sign-up, sending and
 * verifying a phone code, and dismissal handling.
 */
package net.welbedex.sdk.account;

import android.content.Context;

import net.welbedex.sdk.core.BasePresenter;
import net.welbedex.sdk.core.BaseView;
import net.welbedex.sdk.data.local.AccountRepository;

public interface AccountContract {

    interface AccountView extends BaseView<AccountPresenter> {

        void showSignUp();

        void closeDialog();

        void showToast(String message);

        void showLogin();

        void showResetPassword();

        void showMessage(String message);

        void setSendCodeEnabled(boolean enabled);

        void setSendCodeText(String countdown);
    }

    interface AccountPresenter extends BasePresenter {

        AccountRepository getLocalRepo();

        void speedSignUp(Context context);

        void onDismissed();

        void goToLogin();

        void openSignUp();

        void sendCode(Context context, String phone);

        void onCancelled();

        void verifyCode(Context context, String phone, String code);
    }
}
