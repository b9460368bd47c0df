/*
 * Handles the login screen's logic: validating input, calling the login and quick-register APIs,
 * and keeping saved accounts in the AccountRepository. The attach method builds an instance that
 * registers itself with the view through setPresenter, and the view then drives it from clicks. A
 * successful call saves or updates the local account, stores a User on the SdkManager singleton,
 * reports code 0 to the SDK listener and closes the view. Cancelling reports code 1 with a null
 * user. The loaded accounts list is kept here and changed in place when an account is deleted.
 */
package net.welbedex.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import net.welbedex.sdk.core.SdkManager;
import net.welbedex.sdk.data.User;
import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.request.LoginRequest;
import net.welbedex.sdk.data.api.request.RegisterRequest;
import net.welbedex.sdk.data.api.response.LoginResponse;
import net.welbedex.sdk.data.api.response.RegisterResponse;
import net.welbedex.sdk.data.local.AccountRepository;
import net.welbedex.sdk.data.local.LocalAccount;

public class LoginPresenterImpl implements LoginContract.LoginPresenter {

    private final LoginContract.LoginView view;
    private AccountRepository accountStore;
    /**
     * Set by loadAccounts' onLoaded and later handed to the view's adapter, so both share this
     * same list object.
     */
    private List<LocalAccount> accounts;

    /**
     * Taken from the SdkManager singleton when the presenter is built, not when a result is
     * reported.
     */
    private final SdkManager.SdkListener listener = SdkManager.getInstance().getListener();

    private LoginPresenterImpl(AccountRepository accountStore, LoginContract.LoginView view) {
        this.accountStore = accountStore;
        this.view = view;
        this.view.setPresenter(this);
    }

    /**
     * No reference is returned. The view keeps the presenter through setPresenter, called in the
     * constructor.
     */
    public static void attach(AccountRepository accountStore, LoginContract.LoginView view) {
        new LoginPresenterImpl(accountStore, view);
    }

    private boolean validateUsername(String username) {
        if (TextUtils.isEmpty(username)) {
            // Shows a prompt and stops the login when the username is null or empty.
            view.showToast("请输入您的账号");
            return false;
        }
        return true;
    }

    private boolean validatePassword(String password) {
        if (TextUtils.isEmpty(password)) {
            view.showToast("请输入您的密码");
            return false;
        }
        return true;
    }

    @Override
    public void loadAccounts() {
        accountStore.loadAccounts(new AccountRepository.AccountLoadCallback() {
            @Override
            public void onEmpty() {
                view.hideAccountsArrow();
            }

            @Override
            public void onLoaded(List<LocalAccount> data) {
                // A non-empty list pre-fills the fields with the first account, at index 0, and
                // shows the popup arrow.
                accounts = data;
                if (accounts.isEmpty()) {
                    view.hideAccountsArrow();
                } else {
                    final LocalAccount account = accounts.get(0);
                    final String username = account.getUsername();
                    final String password = account.getPassword();
                    view.fillCredentials(username, password);
                    view.showAccountsArrow();
                }
            }
        });
    }

    @Override
    public void speedRegister(Context context) {
        final RegisterRequest body = new RegisterRequest(context);
        // Quick registration sends register type "1" and no user-entered fields. Phone sign-up in
        // SignUpPresenterImpl sends "2".
        body.setRegisterType("1");

        ApiCaller.register(body, new ApiCaller.ResultListener<RegisterResponse>() {
            @Override
            public void onFailure(String msg) {
                view.showToast(msg);
            }

            @Override
            public void onSuccess(RegisterResponse result) {
                // Only code 200 counts as success. Any other code shows the server message and
                // leaves the dialog open.
                if (result.getCode() == 200) {
                    final String uid = result.getUid();
                    final String username = result.getUsername();
                    final String password = result.getPassword();
                    final long time = System.currentTimeMillis();
                    // Saves the server-issued credentials as a new local account, not logged out,
                    // stamped with the current time.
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
    public void login(Context context, String username, String password) {
        // Stops at the first failed check, so an empty username shows only the username prompt.
        if (!validateUsername(username) || !validatePassword(password)) return;
        final LoginRequest body = new LoginRequest(context);
        // Usernames beginning with "cx" are sent with login type "1" and all others with "2". For
        // example, "cx123" gives "1" and "13800000000" gives "2".
        body.setLoginType(username.startsWith("cx") ? "1" : "2");
        body.setAccount(username);
        body.setPassword(password);

        ApiCaller.login(body, new ApiCaller.ResultListener<LoginResponse>() {
            @Override
            public void onFailure(String msg) {
                view.showToast(msg);
            }

            @Override
            public void onSuccess(LoginResponse result) {
                if (result.getCode() == 200) {
                    final String uid = result.getUid();
                    final String username = result.getUsername();
                    final String password = result.getPassword();

                    // Refreshes an existing local account for this uid or saves a new one, so
                    // logging in twice never adds a duplicate entry.
                    accountStore.findAccount(uid, new AccountRepository.AccountCallback() {
                        @Override
                        public void onFound(LocalAccount localAccount) {
                            localAccount.setUsername(username);
                            localAccount.setPassword(password);
                            localAccount.setLoginTime(System.currentTimeMillis());
                            localAccount.setLoggedOut(false);
                            accountStore.updateAccount(localAccount);
                        }

                        @Override
                        public void onNotFound() {
                            final String password = result.getPassword();
                            final long time = System.currentTimeMillis();
                            final LocalAccount account = new LocalAccount(uid, username, password, time, false);
                            accountStore.saveAccount(account);
                        }
                    });
                    // These session steps run right after findAccount returns, whichever of its
                    // callbacks fires.
                    final String token = result.getToken();
                    SdkManager.getInstance().setUser(new User(uid, token));
                    listener.onLoginResult(0, new User(uid, token));
                    view.showCustomToast("登录成功");
                    view.closeDialog();
                } else {
                    final String errMsg = result.getMessage();
                    view.showToast(errMsg);
                }
            }
        });
    }

    @Override
    public void onForgotPassword() {
        // Opens the next dialog before closing this one, while this view can still reach its
        // fragment manager.
        view.showForgotPasswordDialog();
        view.closeDialog();
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public void onAccountSelected(LocalAccount account) {
        final String username = account.getUsername();
        final String password = account.getPassword();
        view.fillCredentials(username, password);
        view.dismissAccounts();
    }

    @Override
    public void showAccounts() {
        // Passes the list loaded by loadAccounts to the popup.
        view.showAccounts(accounts);
    }

    @Override
    public void deleteAccount(LocalAccount account) {
        accountStore.delete(account);
        // Removes the account from the in-memory list after deleting it from the store, so the
        // popup matches storage.
        accounts.remove(account);

        // When the last account is removed, the popup closes and the arrow hides, since there is
        // nothing left to pick.
        if (accounts.isEmpty()) {
            view.dismissAccounts();
            view.hideAccountsArrow();
        } else {
            view.updateAccounts(accounts);
        }
    }

    @Override
    public void onSignUp() {
        view.showSignUpDialog();
        view.closeDialog();
    }

    @Override
    public void logout() {
        // Code 1 with no user reports that the dialog was cancelled without logging in.
        listener.onLoginResult(1, null);
    }

    @Override
    public AccountRepository getAccountStore() {
        return accountStore;
    }
}
