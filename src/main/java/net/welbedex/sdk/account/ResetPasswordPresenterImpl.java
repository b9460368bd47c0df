/*
 * Handles the password reset step for a ResetPasswordView. It checks the two password entries,
 * sends the phone, code and new password through ApiCaller, and on success saves the returned
 * credentials locally and reports a login. attach creates the presenter and registers it with the
 * view. Every navigation method opens the next dialog first and closes the current one afterwards,
 * so the new dialog can still use this one's fragment manager and values. Quick sign-up repeats
 * the flow of the code-step presenter, but shows its success message through the centred toast.
 */
package net.welbedex.sdk.account;

import android.content.Context;
import android.text.TextUtils;

import net.welbedex.sdk.core.SdkManager;
import net.welbedex.sdk.data.User;
import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.request.RegisterRequest;
import net.welbedex.sdk.data.api.request.ResetPasswordRequest;
import net.welbedex.sdk.data.api.response.RegisterResponse;
import net.welbedex.sdk.data.api.response.ResetPasswordResponse;
import net.welbedex.sdk.data.local.AccountRepository;
import net.welbedex.sdk.data.local.LocalAccount;

public class ResetPasswordPresenterImpl implements ResetPasswordContract.ResetPasswordPresenter {

    private AccountRepository localRepo;

    private final ResetPasswordContract.ResetPasswordView view;

    /**
     * Read once at construction, so a listener set on SdkManager later is not used by this
     * instance.
     */
    private final SdkManager.SdkListener listener = SdkManager.getInstance().getListener();

    private ResetPasswordPresenterImpl(AccountRepository localRepo, ResetPasswordContract.ResetPasswordView view) {

        this.localRepo = localRepo;
        this.view = view;

        view.setPresenter(this);
    }

    public static void attach(AccountRepository localRepo, ResetPasswordContract.ResetPasswordView view){

        new ResetPasswordPresenterImpl(localRepo, view);
    }

    @Override
    public void onViewReady() {

    }

    /**
     * The checks run in order and only the first failure shows a toast: "abc" with an empty
     * confirmation reports the missing confirmation, and "abc" against "abd" reports the mismatch;
     * there is no length or strength rule.
     */
    private boolean isValidPassword(String newPassword, String confirmPassword) {

        if (TextUtils.isEmpty(newPassword)) {

            view.showToast("请输入新密码");
            return false;
        } else if (TextUtils.isEmpty(confirmPassword)) {

            view.showToast("请确认新密码");
            return false;
        } else if (!newPassword.equals(confirmPassword)) {

            view.showToast("两次输入的密码不一致");
            return false;
        }

        return true;
    }

    @Override
    public void goToLogin() {

        view.showLogin();
        view.closeDialog();
    }

    @Override
    public void speedSignUp(Context context) {

        RegisterRequest request = new RegisterRequest(context);
        // The request carries no user input; the server returns the generated user ID, username,
        // password and token used below.
        request.setRegisterType("1");

        ApiCaller.register(request, new ApiCaller.ResultListener<RegisterResponse>() {

            @Override
            public void onSuccess(RegisterResponse response) {

                // any code other than 200 is an error
                if (response.getCode() != 200) {

                    String msg = response.getMessage();
                    view.showToast(msg);
                } else {

                    String userId = response.getUid();
                    String username = response.getUsername();
                    String password = response.getPassword();
                    long lastLogin = System.currentTimeMillis();

                    LocalAccount account = new LocalAccount(userId, username, password, lastLogin, false);

                    localRepo.saveAccount(account);

                    String token = response.getToken();

                    // The user is set on SdkManager before the listener is told, so the listener
                    // sees it as current.
                    SdkManager.getInstance().setUser(new User(userId, token));

                    // result 0: logged in with the new user
                    listener.onLoginResult(0, new User(userId, token));

                    view.showCustomToast("注册成功");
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
    public void resetPassword(Context context, String phone, String code, String pwd, String confirmPwd) {

        // Only the passwords are checked here; the phone and code were accepted by the server in
        // the earlier step.
        if (isValidPassword(pwd, confirmPwd)) {

            ResetPasswordRequest request = new ResetPasswordRequest(context);
            request.setPhone(phone);
            request.setPassword(pwd);
            request.setVcode(code);

            ApiCaller.resetPassword(request, new ApiCaller.ResultListener<ResetPasswordResponse>() {

                @Override
                public void onSuccess(ResetPasswordResponse response) {

                    if (response.getCode() != 200) {

                        String msg = response.getMessage();
                        view.showToast(msg);
                    } else {

                        // Declared final so the repository callback below can use them.
                        final String userId = response.getUid();
                        final String accountUsername = response.getUsername();
                        final String accountPassword = response.getPassword();

                        // update the stored account, or store it if it is not known yet
                        localRepo.findAccount(userId, new AccountRepository.AccountCallback() {

                            // A known account keeps its record but takes the credentials returned
                            // by the server, a new last-login time and the logged-out flag cleared.
                            @Override
                            public void onFound(LocalAccount account) {

                                account.setUsername(accountUsername);
                                account.setPassword(accountPassword);
                                account.setLoginTime(System.currentTimeMillis());
                                account.setLoggedOut(false);

                                localRepo.updateAccount(account);
                            }

                            @Override
                            public void onNotFound() {

                                // An account not yet stored on this device is saved with the same
                                // values.
                                long lastLogin = System.currentTimeMillis();
                                LocalAccount account = new LocalAccount(userId, accountUsername, accountPassword, lastLogin, false);
                                localRepo.saveAccount(account);
                            }
                        });

                        // This code runs as soon as findAccount returns, whether or not its
                        // callback has fired yet, so the login report does not wait for the local
                        // save.
                        String token = response.getToken();

                        SdkManager.getInstance().setUser(new User(userId, token));

                        listener.onLoginResult(0, new User(userId, token));

                        // The reset counts as a login: the user is set and result 0 is reported
                        // before the dialog closes.
                        view.showCustomToast("密码重置成功");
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
    public void backToForgotPassword() {

        // Opening the code dialog first lets it read this dialog's phone and code before this
        // dialog is dismissed.
        view.showForgotPasswordCode();
        view.closeDialog();
    }

    @Override
    public AccountRepository getLocalRepo() {
        return localRepo;
    }
}
