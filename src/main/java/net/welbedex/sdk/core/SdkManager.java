/*
 * Entry point of the SDK: a single lazily created instance holding the game, the logged-in user,
 * the host's listener and the local account store. init() must run first, because it builds the
 * store that login() and logout() use. login() tries an automatic login with a stored account and
 * falls back to logout(), which ends any session and shows the login dialog. A successful login
 * updates the store, sets the user, reports to the listener and may start the bind-phone flow.
 * pay() launches the payment screen, whose result returns through onActivityResult.
 */
package net.welbedex.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

import net.welbedex.sdk.account.BindPhone1Dialog;
import net.welbedex.sdk.account.BindPhone1PresenterImpl;
import net.welbedex.sdk.account.LoginDialog;
import net.welbedex.sdk.account.LoginPresenterImpl;
import net.welbedex.sdk.account.SpeedLoginDialog;
import net.welbedex.sdk.data.Game;
import net.welbedex.sdk.data.Order;
import net.welbedex.sdk.data.User;
import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.request.InitRequest;
import net.welbedex.sdk.data.api.request.LoginRequest;
import net.welbedex.sdk.data.api.request.LogoutRequest;
import net.welbedex.sdk.data.api.response.LoginResponse;
import net.welbedex.sdk.data.local.AccountRepository;
import net.welbedex.sdk.data.local.CXDatabase;
import net.welbedex.sdk.data.local.LocalAccount;
import net.welbedex.sdk.exit.ExitDialog;
import net.welbedex.sdk.exit.ExitPresenterImpl;
import net.welbedex.sdk.pay.PaymentActivity;
import net.welbedex.sdk.util.AppExecutors;

public class SdkManager {

    private static SdkManager instance;

    /**
     * Set by init() and read by getGameKey(), so getGameKey() needs init() to have run.
     */
    private Game game;
    /**
     * Non-null only between a successful login and logout(). While it is null, pay() refuses to
     * start and logout() skips the server call.
     */
    private User user;

    /**
     * Must be set through setListener before a login, payment or logout completes, because the
     * callbacks call it directly.
     */
    private SdkListener listener;
    private AccountRepository accountStore;

    /**
     * The quick-login dialog from the latest login(). dismissLoading and the login callbacks use
     * it to tell whether a login is still pending.
     */
    private SpeedLoginDialog loadingDialog;


    private SdkManager() {

    }

    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }

        return instance;
    }

    /**
     * Opens the first bind-phone step, reusing a dialog already registered under its tag, and
     * gives it a presenter with the account and password from the login response.
     */
    private void showBindPhone1(Activity activity, String account, String password) {
        final String TAG = "BindPhone3_1Dialog";
        BindPhone1Dialog dialog = (BindPhone1Dialog) activity.getFragmentManager().findFragmentByTag(TAG);

        if (dialog == null) {
            dialog = BindPhone1Dialog.newInstance();
            dialog.show(activity.getFragmentManager(), TAG);
        }

        BindPhone1PresenterImpl.attach(account, password, dialog);
    }

    /**
     * Shows the login dialog, or reuses the one under this tag, and attaches a presenter backed by
     * the account store, so init() must have run.
     */
    private void showLogin(Activity activity) {
        final String TAG = "LoginDialog";
        LoginDialog dialog = (LoginDialog) activity.getFragmentManager().findFragmentByTag(TAG);

        if (dialog == null) {
            dialog = LoginDialog.newInstance();
            dialog.show(activity.getFragmentManager(), TAG);
        }

        LoginPresenterImpl.attach(accountStore, dialog);
    }

    /**
     * Automatic login. Whenever a stored account cannot be used (none stored, first one marked
     * logged out, or no password), the call falls through to logout(), which ends any session and
     * shows the login dialog. Only the first account the repository returns is tried.
     */
    public void login(final Activity activity) {
        accountStore.loadAccounts(new AccountRepository.AccountLoadCallback() {
            @Override
            public void onEmpty() {
                logout(activity);
            }

            @Override
            public void onLoaded(List<LocalAccount> accounts) {
                final LocalAccount localUser = accounts.get(0);

                if (localUser.isLoggedOut()) {
                    logout(activity);
                } else {
                    final Context context = activity.getApplicationContext();

                    LoginRequest request = new LoginRequest(context);

                    String account = localUser.getUsername();

                    // the login type depends on whether the account starts with "cx"
                    if (account.startsWith("cx")) {
                        request.setLoginType("1");
                    } else {
                        request.setLoginType("2");
                    }

                    request.setAccount(account);

                    String password = localUser.getPassword();

                    if (TextUtils.isEmpty(password)) {
                        logout(activity);
                    } else {
                        request.setPassword(password);

                        // The loading dialog offers a switch-account action that logs out, which
                        // shows the login dialog, and then closes the loading dialog.
                        loadingDialog = new SpeedLoginDialog(activity,
                                new SpeedLoginDialog.SwitchAccountListener() {
                                    @Override
                                    public void onSwitchAccount() {
                                        logout(activity);
                                        loadingDialog.dismiss();
                                    }
                                });

                        loadingDialog.show();

                        ApiCaller.login(request, new ApiCaller.ResultListener<LoginResponse>() {
                            @Override
                            public void onFailure(String errorMessage) {
                                loadingDialog.dismiss();

                                Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                                // A failed request reports result 2 with no user. A server
                                // refusal, handled below, goes to logout() instead and reports
                                // nothing to the listener.
                                listener.onLoginResult(2, null);
                            }

                            @Override
                            public void onSuccess(final LoginResponse response) {
                                // the player switched account while this login was pending
                                if (!loadingDialog.isShowing()) {
                                    return;
                                }

                                if (response.getCode() != 200) {
                                    loadingDialog.dismiss();

                                    String errorMessage = response.getMessage();
                                    Toast.makeText(context, errorMessage, Toast.LENGTH_SHORT).show();
                                    logout(activity);
                                } else {
                                    // From here on, the username, password and uid come from the
                                    // response, not from the stored account, and are written back
                                    // to the store below.
                                    final String account = response.getUsername();
                                    loadingDialog.setMessage("欢迎登录，" + account);
                                    // Installed before startCountdown, so it is in place for any
                                    // later dismissal. The bind-phone flow opens only if the
                                    // server asks for it.
                                    loadingDialog.setOnDismissListener(
                                            new DialogInterface.OnDismissListener() {
                                                @Override
                                                public void onDismiss(DialogInterface dialog) {
                                                    // no user once the player switched account
                                                    if (response.needBindPhone() && user != null) {
                                                        String password = response.getPassword();
                                                        showBindPhone1(activity, account, password);
                                                    }
                                                }
                                            });
                                    loadingDialog.startCountdown();

                                    final String password = response.getPassword();
                                    final String uid = response.getUid();

                                    // Upsert keyed by uid. A missing record is saved as not logged
                                    // out; an existing one gets the new name, password and time,
                                    // and its logged-out flag is cleared, so the next login() will
                                    // try it again.
                                    accountStore.findAccount(uid, new AccountRepository.AccountCallback() {
                                        @Override
                                        public void onNotFound() {
                                            String password = response.getPassword();
                                            long loginTime = System.currentTimeMillis();
                                            LocalAccount localAccount
                                                    = new LocalAccount(uid, account, password, loginTime, false);
                                            accountStore.saveAccount(localAccount);
                                        }

                                        @Override
                                        public void onFound(LocalAccount localAccount) {
                                            localAccount.setUsername(account);
                                            localAccount.setPassword(password);
                                            localAccount.setLoginTime(System.currentTimeMillis());
                                            localAccount.setLoggedOut(false);
                                            accountStore.updateAccount(localAccount);
                                        }
                                    });

                                    String token = response.getToken();

                                    setUser(new User(uid, token));
                                    listener.onLoginResult(0, new User(uid, token));
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Only request code 8, the one pay() uses, is handled. RESULT_OK reports 0 with the order read
     * from the ORDER extra, RESULT_CANCELED reports 1 with no order, and RESULT_FIRST_USER reports
     * -1 with that extra's order; all other codes are ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            // payment request
            case 8:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Order order = intent.getParcelableExtra("ORDER");
                        listener.onPayResult(0, order);
                        break;
                    case Activity.RESULT_CANCELED:
                        listener.onPayResult(1, null);
                        break;
                    case Activity.RESULT_FIRST_USER:
                       order = intent.getParcelableExtra("ORDER");
                        listener.onPayResult(-1, order);
                        break;
                    default:
                        break;
                }

                break;
            default:
                break;
        }
    }

    public void init(Activity activity, Game game) {
        this.game = game;
        Context context = activity.getApplicationContext();
        // The init request is sent with no result listener, so its outcome is not observed here.
        ApiCaller.init(new InitRequest(context), null);

        CXDatabase database = CXDatabase.getInstance(context);

        // The login() and logout() methods and the login dialog all read the repository built
        // here, and calling init() again replaces it.
        accountStore = AccountRepository.create(new AppExecutors(), database.accountDao());
    }

    public void pay(Activity activity, Order order) {
        Context context = activity.getApplicationContext();

        // Payment requires a logged-in user; without one, a toast is shown and nothing starts.
        if (user == null) {
            Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent(context, PaymentActivity.class);
        intent.putExtra("ORDER", order);
        activity.startActivityForResult(intent, 8);
    }

    public void setListener(SdkListener listener) {
        this.listener = listener;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getGameKey() {
        return game.getGameKey();
    }

    /**
     * If a user is set, this sends the user's token to the server without waiting for the outcome.
     * It then flags the stored account as logged out so login() will not auto-login it, clears the
     * user and tells the listener. The login dialog is shown in every case.
     */
    public void logout(Activity activity) {
        if (user != null) {
            Context context = activity.getApplicationContext();
            LogoutRequest request = new LogoutRequest(context);
            request.setToken(user.getToken());

            ApiCaller.logout(request, null);

            String uid = user.getUid();

            accountStore.findAccount(uid, new AccountRepository.AccountCallback() {
                @Override
                public void onNotFound() {

                }

                @Override
                public void onFound(LocalAccount account) {
                    account.setLoggedOut(true);
                    accountStore.updateAccount(account);
                }
            });



            // Cleared before the listener is told, so getUser() is already null inside onLogout.
            user = null;
            listener.onLogout();
        }

        showLogin(activity);
    }

    public User getUser() {
        return user;
    }

    /**
     * Shows the exit dialog, reusing one registered under this tag, with a presenter that reports
     * the choice through the listener's onStatus.
     */
    public void showExit(Activity activity) {
        final String TAG = "ExitDialog";
        ExitDialog dialog = (ExitDialog) activity.getFragmentManager().findFragmentByTag(TAG);

        if (dialog == null) {
            dialog = ExitDialog.newInstance();
            dialog.show(activity.getFragmentManager(), TAG);
        }

        ExitPresenterImpl.attach(dialog);
    }

    public SdkListener getListener() {
        return listener;
    }

    /**
     * Dismisses the loading dialog only if one exists and is showing, so it can be called when no
     * login is pending.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


    /**
     * Result codes used in this document: onLoginResult sends 0 with a user on success and 2 with
     * null on request failure; onPayResult sends 0, 1 or -1 as mapped in onActivityResult;
     * onStatus sends 0 when exit is confirmed and 1 when it is cancelled.
     */
    public interface SdkListener {
        void onLoginResult(int result, @Nullable User user);

        void onLogout();

        void onStatus(int status);

        void onPayResult(int result, @Nullable Order order);
    }
}
