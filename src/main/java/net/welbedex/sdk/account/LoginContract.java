/*
 * Defines the view and presenter interfaces for the login dialog. The view shows and refreshes a
 * list of saved local accounts, fills in credentials, opens the forgot-password and sign-up
 * dialogs, and shows toasts and the arrow that opens the list. The presenter handles login,
 * quick registration, account selection, deletion and logout, and exposes the account repository
 * that other dialogs share.
 */
package net.welbedex.sdk.account;

import android.content.Context;

import java.util.List;

import net.welbedex.sdk.core.BasePresenter;
import net.welbedex.sdk.core.BaseView;
import net.welbedex.sdk.data.local.AccountRepository;
import net.welbedex.sdk.data.local.LocalAccount;

public interface LoginContract {

    interface LoginView extends BaseView<LoginPresenter> {

        void showAccounts(List<LocalAccount> accounts);
        void fillCredentials(String username, String password);
        void showForgotPasswordDialog();
        void showSignUpDialog();
        void showToast(String toast);
        void showCustomToast(String msg);
        void showAccountsArrow();
        void hideAccountsArrow();
        void closeDialog();
        void updateAccounts(List<LocalAccount> accounts);
        void dismissAccounts();
    }

    interface LoginPresenter extends BasePresenter {

        void showAccounts();
        void onAccountSelected(LocalAccount account);
        void login(Context context, String username, String password);
        void speedRegister(Context context);
        void onForgotPassword();
        void onSignUp();
        void loadAccounts();
        void logout();
        void deleteAccount(LocalAccount account);
        AccountRepository getAccountStore();
    }
}
