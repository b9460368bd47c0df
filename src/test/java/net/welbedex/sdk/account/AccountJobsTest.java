/*
 * Robolectric tests that drive the account dialogs end to end against the server behind
 * SdkTestSupport. Each test makes a fresh SdkTestSupport, calls SdkManager.login, then types into
 * and clicks views of dialogs found by tag, and uses await until a dialog shows, a toast appears
 * or an event string reaches the game. The helpers chain: open builds on openLogin, and openReset
 * builds on open(FORGOT). autoLogin saves a LocalAccount that is not logged out before login, so
 * login welcomes that account instead of showing the login dialog. Checks use the latest toast,
 * the game's events, the saved accounts and the server's request log, counted before and after an
 * action to tell whether a request went out.
 */
package net.welbedex.sdk.account;

import static net.welbedex.sdk.SdkTestSupport.SERVER;
import static net.welbedex.sdk.SdkTestSupport.await;
import static net.welbedex.sdk.SdkTestSupport.newPhone;
import static net.welbedex.sdk.SdkTestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.welbedex.sdk.R;
import net.welbedex.sdk.SdkTestSupport;
import net.welbedex.sdk.core.SdkManager;
import net.welbedex.sdk.data.api.response.RegisterResponse;
import net.welbedex.sdk.data.local.LocalAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Tags by which the helpers look up each dialog; FORGOT is followed by RESET, and BIND_1 to
     * BIND_3 are reached in that order.
     */
    private static final String LOGIN = "LoginDialog";
    private static final String SIGN_UP = "SignUpDialog";
    private static final String FORGOT = "ForgotPassword2_1Dialog";
    private static final String RESET = "ForgotPassword2_2Dialog";
    private static final String BIND_1 = "BindPhone3_1Dialog";
    private static final String BIND_2 = "BindPhone3_2Dialog";
    private static final String BIND_3 = "BindPhone3_3Dialog";

    /**
     * Replaced by every helper that starts a flow, so each pass of a looping test works on a new
     * game.
     */
    private SdkTestSupport game;

    /**
     * Makes a new game, asks for login and waits for the login dialog; callers expect the login
     * dialog here, not a welcome, so no saved account may be left in a not-logged-out state.
     */
    private void openLogin() throws Exception {
        game = new SdkTestSupport();
        SdkManager.getInstance().login(game.activity);
        await(() -> game.showing(LOGIN));
    }

    /** The login dialog, and from it the sign-up or forgot-password dialog. */
    private void open(String tag) throws Exception {
        openLogin();
        // LOGIN needs no click; a tag other than these three would wait for a dialog that nothing
        // opened.
        if (tag.equals(SIGN_UP)) {
            game.click(LOGIN, R.id.phoneSignUp);
        } else if (tag.equals(FORGOT)) {
            game.click(LOGIN, R.id.findPassword);
        }
        await(() -> game.showing(tag));
        // For SIGN_UP and FORGOT, the login dialog must have been closed rather than left under
        // the new one.
        assertTrue(tag.equals(LOGIN) || !game.showing(LOGIN));
    }

    /** The reset dialog for the phone's account, reached with the code sent to it. */
    private String openReset(String phone) throws Exception {
        // The phone must already belong to a server account; each caller makes one with
        // serverAccount(phone) before calling this.
        open(FORGOT);
        // The code returned here is typed into the code field to pass the check, and is returned
        // so a test can later find it still in that field.
        String code = game.sendCode(FORGOT, R.id.phone, phone);
        game.type(FORGOT, R.id.code, code);
        game.click(FORGOT, R.id.next);
        await(() -> game.showing(RESET));
        assertFalse(game.showing(FORGOT));
        return code;
    }

    /**
     * Types exactly what it is given, so passing an empty string leaves that field empty; the
     * refusal tests depend on this.
     */
    private void login(String username, String password) {
        game.type(LOGIN, R.id.username, username);
        game.type(LOGIN, R.id.password, password);
        game.click(LOGIN, R.id.login);
    }

    /**
     * Reads the current text of a view in the dialog with that tag, for checking what the SDK
     * filled in.
     */
    private String text(String tag, int id) {
        return game.<TextView>view(tag, id).getText().toString();
    }

    /** Logs in a new cx account by auto login: saved on the device, not logged out. */
    private RegisterResponse autoLogin() throws Exception {
        game = new SdkTestSupport();
        // The account is made with no phone, then saved on the device with the fifth argument
        // false, so isLoggedOut() is false and login signs in with it instead of showing the
        // dialog.
        RegisterResponse account = game.serverAccount(null);
        game.saveAccount(new LocalAccount(account.getUid(), account.getUsername(), account.getPassword(), 1, false));
        SdkManager.getInstance().login(game.activity);
        // "login 0" marks that the sign-in finished.
        await(() -> game.events.contains("login 0"));
        return account;
    }

    @Test
    public void loginWithAccountAndPasswordSavesTheAccount() throws Exception {
        openLogin();
        RegisterResponse account = game.serverAccount(null);

        login(account.getUsername(), account.getPassword());
        await(() -> game.events.contains("login 0"));

        assertEquals(account.getUid(), game.user.getUid());
        assertEquals(account.getUid(), SdkManager.getInstance().getUser().getUid());
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(game.showing(LOGIN));
        LocalAccount saved = game.savedAccounts().get(0);
        assertEquals(account.getUsername(), saved.getUsername());
        assertEquals(account.getPassword(), saved.getPassword());
        // A saved account that is not logged out is the case autoLogin sets up, so the next login
        // would sign in directly.
        assertFalse(saved.isLoggedOut());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        openLogin();
        RegisterResponse account = game.serverAccount(null);
        // Login requests so far; the two empty-field cases must be refused on the device without
        // adding to this count.
        int logins = requests("login").size();

        login("", "secret");
        assertEquals("请输入您的账号", ShadowToast.getTextOfLatestToast());
        login(account.getUsername(), "");
        assertEquals("请输入您的密码", ShadowToast.getTextOfLatestToast());
        assertEquals(logins, requests("login").size());

        // Only this case reaches the server, so its toast is awaited rather than read at once; the
        // game gets no event and the dialog stays open.
        login(account.getUsername(), "wrong");
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(game.events.isEmpty());
        assertTrue(game.showing(LOGIN));
    }

    @Test
    public void quickSignUpFromEachDialogLogsInANewCxAccount() throws Exception {
        // RESET cannot be reached through open, so a phone account is first made through a
        // separate SdkTestSupport and the dialog is opened with openReset; each of the four
        // dialogs must offer speedSignUp.
        for (String tag : Arrays.asList(LOGIN, SIGN_UP, FORGOT, RESET)) {
            if (tag.equals(RESET)) {
                String phone = newPhone();
                new SdkTestSupport().serverAccount(phone);
                openReset(phone);
            } else {
                open(tag);
            }

            game.click(tag, R.id.speedSignUp);
            await(() -> game.events.contains("login 0"));

            assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
            assertFalse(game.showing(tag));
            LocalAccount saved = game.savedAccounts().get(0);
            // Quick sign-up makes a username starting with cx, while phone sign-up saves the phone
            // itself as username.
            assertTrue(saved.getUsername().startsWith("cx"));
            assertEquals(saved.getUid(), game.user.getUid());
            // Logging out and settling end this pass logged out, so the next pass's openLogin gets
            // the login dialog rather than a welcome.
            SdkManager.getInstance().logout(game.activity);
            SdkTestSupport.settle();
        }
    }

    @Test
    public void phoneSignUpWithCodeLogsIn() throws Exception {
        open(SIGN_UP);

        String phone = newPhone();
        // After sending, the button is disabled and shows seconds; after 61 s of main-looper time
        // it shows the resend label and is enabled again, so the countdown ends within 61 s.
        String code = game.sendCode(SIGN_UP, R.id.username, phone);
        Button sendCode = game.view(SIGN_UP, R.id.sendCode);
        assertFalse(sendCode.isEnabled());
        assertTrue(sendCode.getText().toString().endsWith("s"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("重发", sendCode.getText().toString());
        assertTrue(sendCode.isEnabled());

        // On this dialog the code goes into the field with id password.
        game.type(SIGN_UP, R.id.password, code);
        game.click(SIGN_UP, R.id.register);
        await(() -> game.events.contains("login 0"));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, game.savedAccounts().get(0).getUsername());
    }

    @Test
    public void signUpChecksPhoneAndCodeAndGoesBackToLogin() throws Exception {
        open(SIGN_UP);
        // Code and register requests so far; each of the three refusals below must be decided on
        // the device and leave this sum unchanged.
        int sent = requests("phonevcode").size() + requests("register").size();

        game.click(SIGN_UP, R.id.sendCode);
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
        // A seven-digit number is refused as a phone before any request; a new phone with no code
        // is then refused for the missing code.
        game.type(SIGN_UP, R.id.username, "1380013");
        game.click(SIGN_UP, R.id.register);
        assertEquals("无法识别该手机号码", ShadowToast.getTextOfLatestToast());
        game.type(SIGN_UP, R.id.username, newPhone());
        game.click(SIGN_UP, R.id.register);
        assertEquals("请输入您的验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(sent, requests("phonevcode").size() + requests("register").size());

        // Going back to login is not a cancel: unlike the back key, no event reaches the game.
        game.click(SIGN_UP, R.id.back2login);
        await(() -> game.showing(LOGIN));
        assertFalse(game.showing(SIGN_UP));
        assertTrue(game.events.isEmpty());
    }

    @Test
    public void sendCodeRefusedByServerRestoresTheButton() throws Exception {
        open(SIGN_UP);

        // This number is refused in the server's answer, so the toast is awaited; the button must
        // come back enabled with the resend label instead of counting down.
        game.type(SIGN_UP, R.id.username, "99999999999");
        game.click(SIGN_UP, R.id.sendCode);
        await(() -> "无法识别该手机号码".equals(ShadowToast.getTextOfLatestToast()));
        Button sendCode = game.view(SIGN_UP, R.id.sendCode);
        assertTrue(sendCode.isEnabled());
        assertEquals("重发", sendCode.getText().toString());
    }

    /** Sends a code for a phone the stand-in refuses, then closes the dialog before the answer. */
    private void sendCodeThenClose(String tag, int phoneField) {
        // Sends a code for a number the server refuses, then closes the dialog before the answer
        // arrives.
        game.type(tag, phoneField, "99999999999");
        View sendCode = game.view(tag, R.id.sendCode);
        // The Dialog is kept before the click because it is closed by onBackPressed right after.
        Dialog dialog = game.dialog(tag).getDialog();
        long sent = requests("phonevcode").size();
        sendCode.performClick();
        dialog.onBackPressed();
        // Waiting for the request count to grow proves the request went out; settle then lets the
        // refusal arrive with the dialog already closed.
        await(() -> requests("phonevcode").size() > sent);
        SdkTestSupport.settle();
        assertFalse(game.showing(tag));
    }

    @Test
    public void sendCodeAnsweredAfterTheDialogClosed() throws Exception {
        for (String tag : Arrays.asList(SIGN_UP, FORGOT)) {
            open(tag);
            sendCodeThenClose(tag, tag.equals(SIGN_UP) ? R.id.username : R.id.phone);
            // Closing either dialog sends the game only "login 1", and the late answer adds
            // nothing.
            assertEquals(Arrays.asList("login 1"), game.events);
        }

        autoLogin();
        // The bind prompt shows after 3 s of main-looper time following auto login, and it needs
        // the logged-in account.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> game.showing(BIND_1));
        game.click(BIND_1, R.id.positive);
        await(() -> game.showing(BIND_2));
        sendCodeThenClose(BIND_2, R.id.phone);
    }

    @Test
    public void savedAccountsFillPickAndDelete() throws Exception {
        game = new SdkTestSupport();
        // Both accounts are logged out, so login shows the dialog and fills it with the one whose
        // fourth value is larger (2000, "newer").
        game.saveAccount(new LocalAccount("1", "older", "pw1", 1000, true));
        game.saveAccount(new LocalAccount("2", "newer", "pw2", 2000, true));
        SdkManager.getInstance().login(game.activity);
        await(() -> game.showing(LOGIN));
        // The fields are filled after the dialog shows, so the username is awaited rather than
        // read at once.
        await(() -> "newer".equals(text(LOGIN, R.id.username)));
        assertEquals("pw2", text(LOGIN, R.id.password));
        View arrow = game.view(LOGIN, R.id.arrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());

        game.click(LOGIN, R.id.arrow);
        // The account popup is reached through LoginDialog's private accountPopup field, read by
        // reflection.
        Field popupField = LoginDialog.class.getDeclaredField("accountPopup");
        popupField.setAccessible(true);
        ListPopupWindow popup = (ListPopupWindow) popupField.get(game.dialog(LOGIN));
        assertTrue(popup.isShowing());
        ListView list = popup.getListView();
        assertEquals(2, list.getAdapter().getCount());

        // Row 1 holds "older", so rows follow the same order as the filling: larger fourth value
        // first.
        View older = list.getAdapter().getView(1, null, list);
        assertEquals("older", ((TextView) older.findViewById(R.id.username)).getText().toString());
        // Picking a row fills both fields from that account and closes the popup.
        older.performClick();
        assertEquals("older", text(LOGIN, R.id.username));
        assertEquals("pw1", text(LOGIN, R.id.password));
        assertFalse(popup.isShowing());

        // Deleting row 0 ("newer") removes it from the list and from saved storage, leaving only
        // "older".
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        List<LocalAccount> saved = game.savedAccounts();
        assertEquals(1, saved.size());
        assertEquals("older", saved.get(0).getUsername());

        // Deleting the last account hides the arrow, since nothing is left to pick.
        list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
        assertEquals(View.GONE, arrow.getVisibility());
        assertTrue(game.savedAccounts().isEmpty());
    }

    @Test
    public void autoLoginWelcomesThenSwitchAccountOpensLogin() throws Exception {
        RegisterResponse account = autoLogin();

        // After auto login the latest dialog is a SpeedLoginDialog whose message is the greeting
        // followed by the username; the login dialog is not shown.
        Dialog top = ShadowDialog.getLatestDialog();
        assertTrue(top instanceof SpeedLoginDialog);
        assertEquals("欢迎登录，" + account.getUsername(),
                ((TextView) top.findViewById(R.id.message)).getText().toString());
        assertEquals(account.getUid(), game.user.getUid());
        assertFalse(game.showing(LOGIN));

        // Switching account logs out: the game gets "logout" after "login 0", the user is cleared,
        // the login dialog opens, and the bind prompt does not come up.
        top.findViewById(R.id.switchAccount).performClick();
        await(() -> game.showing(LOGIN));
        assertFalse(top.isShowing());
        assertFalse(game.showing(BIND_1));
        assertEquals(Arrays.asList("login 0", "logout"), game.events);
        assertNull(SdkManager.getInstance().getUser());
    }

    @Test
    public void autoLoginNetworkFailureReportsResultTwo() throws Exception {
        game = new SdkTestSupport();
        // With the server stopped the sign-in fails and the game gets "login 2"; the restart in
        // finally keeps the server up for later tests even if await throws.
        game.saveAccount(new LocalAccount("1", "cx00000001", "pw", 1, false));
        SERVER.stop();
        try {
            SdkManager.getInstance().login(game.activity);
            await(() -> game.events.contains("login 2"));
        } finally {
            SERVER.restart();
        }
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
        // After the failure no dialog is left open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void autoLoginRefusedByServerOpensLogin() throws Exception {
        game = new SdkTestSupport();
        // No server account exists for this username, so the server refuses it, the login dialog
        // opens with the refusal toast, and the game gets no event.
        game.saveAccount(new LocalAccount("1", "cxnobody", "pw", 1, false));
        SdkManager.getInstance().login(game.activity);
        await(() -> game.showing(LOGIN));
        assertEquals("账号不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(game.events.isEmpty());
    }

    @Test
    public void switchAccountWhileAutoLoginIsPendingStaysLoggedOut() throws Exception {
        game = new SdkTestSupport();
        RegisterResponse account = game.serverAccount(null);
        game.saveAccount(new LocalAccount(account.getUid(), account.getUsername(), account.getPassword(), 1, false));
        // Login requests so far; the count growing below proves the auto-login request went out.
        long logins = requests("login").size();
        SdkManager.getInstance().login(game.activity);
        // runs main-thread tasks one by one, so the answer can't be handled before the tap
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!(ShadowDialog.getLatestDialog() instanceof SpeedLoginDialog)) {
            if (looper.isIdle()) {
                // Sleeps while the looper is idle instead of spinning, until the welcome dialog's
                // show has been run.
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
        // The tap comes before the login answer is handled; settle then runs the answer, which
        // must neither log in nor send an event.
        ShadowDialog.getLatestDialog().findViewById(R.id.switchAccount).performClick();

        await(() -> requests("login").size() > logins);
        SdkTestSupport.settle();
        assertTrue(game.showing(LOGIN));
        assertTrue(game.events.isEmpty());
        assertNull(SdkManager.getInstance().getUser());
    }

    @Test
    public void bindPhoneAfterAutoLogin() throws Exception {
        RegisterResponse account = autoLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The bind prompt comes up 3 s of main-looper time after auto login.
        await(() -> game.showing(BIND_1));

        game.click(BIND_1, R.id.positive);
        await(() -> game.showing(BIND_2));
        String phone = newPhone();
        game.type(BIND_2, R.id.code, game.sendCode(BIND_2, R.id.phone, phone));
        game.click(BIND_2, R.id.bindPhone);
        await(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(game.showing(BIND_2));

        List<Map<String, String>> binds = requests("bind-phone");
        // The last bind-phone request is the one this test made; it carries the auto-logged
        // account's username and password along with the new phone.
        Map<String, String> bind = binds.get(binds.size() - 1);
        assertEquals(account.getUsername(), bind.get("account"));
        assertEquals(account.getPassword(), bind.get("password"));
        assertEquals(phone, bind.get("phone"));
    }

    @Test
    public void bindPhoneOfAnotherAccountLeadsToStepThree() throws Exception {
        game = new SdkTestSupport();
        String phone = newPhone();
        // The phone already belongs to another server account, which is what sends binding to
        // BIND_3.
        game.serverAccount(phone);
        autoLogin();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        await(() -> game.showing(BIND_1));
        game.click(BIND_1, R.id.positive);
        await(() -> game.showing(BIND_2));

        // An empty phone, then a phone with no code, are both refused on the device with toasts.
        game.type(BIND_2, R.id.phone, "");
        game.click(BIND_2, R.id.bindPhone);
        assertEquals("请输入您的手机号码", ShadowToast.getTextOfLatestToast());
        game.type(BIND_2, R.id.phone, phone);
        game.click(BIND_2, R.id.bindPhone);
        assertEquals("请输入您的验证码", ShadowToast.getTextOfLatestToast());

        String code = game.sendCode(BIND_2, R.id.phone, phone);
        game.type(BIND_2, R.id.code, code);
        game.click(BIND_2, R.id.bindPhone);
        await(() -> game.showing(BIND_3));
        assertFalse(game.showing(BIND_2));

        // positive on BIND_3 returns to BIND_2, where phone and code are typed again to reach
        // BIND_3 a second time.
        game.click(BIND_3, R.id.positive);
        await(() -> game.showing(BIND_2));
        assertFalse(game.showing(BIND_3));

        game.type(BIND_2, R.id.phone, phone);
        game.type(BIND_2, R.id.code, code);
        game.click(BIND_2, R.id.bindPhone);
        await(() -> game.showing(BIND_3));
        // cancel on BIND_3 closes it without reopening BIND_2.
        game.click(BIND_3, R.id.cancel);
        assertFalse(game.showing(BIND_3));
        assertFalse(game.showing(BIND_2));
    }

    @Test
    public void forgotPasswordResetsAndLogsIn() throws Exception {
        String phone = newPhone();
        // The phone account is made through its own SdkTestSupport because openReset replaces
        // game.
        RegisterResponse account = new SdkTestSupport().serverAccount(phone);
        openReset(phone);

        game.type(RESET, R.id.password1, "newpass1");
        game.type(RESET, R.id.password2, "newpass1");
        // The reset dialog's login button resets and signs in; the saved account has the phone as
        // username and the new password.
        game.click(RESET, R.id.login);
        await(() -> game.events.contains("login 0"));

        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(account.getUid(), game.user.getUid());
        LocalAccount saved = game.savedAccounts().get(0);
        assertEquals(phone, saved.getUsername());
        assertEquals("newpass1", saved.getPassword());
    }

    @Test
    public void resetRefusesBadPasswordsAndBackReturnsToCodeWithFields() throws Exception {
        String phone = newPhone();
        new SdkTestSupport().serverAccount(phone);
        String code = openReset(phone);
        // Reset requests so far; the empty-first, empty-second and mismatched cases must each stop
        // before a request.
        int resets = requests("reset-password").size();

        game.click(RESET, R.id.login);
        assertEquals("请输入新密码", ShadowToast.getTextOfLatestToast());
        game.type(RESET, R.id.password1, "abc");
        game.click(RESET, R.id.login);
        assertEquals("请确认新密码", ShadowToast.getTextOfLatestToast());
        game.type(RESET, R.id.password2, "abd");
        game.click(RESET, R.id.login);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(resets, requests("reset-password").size());

        // Back returns to FORGOT with phone and code still in their fields and sends the game no
        // event.
        game.back(RESET);
        await(() -> game.showing(FORGOT));
        assertFalse(game.showing(RESET));
        assertEquals(phone, text(FORGOT, R.id.phone));
        assertEquals(code, text(FORGOT, R.id.code));
        assertTrue(game.events.isEmpty());

        // A wrong code is refused in the server's answer, so its toast is awaited.
        game.type(FORGOT, R.id.code, "000000x");
        game.click(FORGOT, R.id.next);
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        game.click(FORGOT, R.id.back2login);
        await(() -> game.showing(LOGIN));
        assertFalse(game.showing(FORGOT));
    }

    @Test
    public void logoutMarksAccountAndNextLoginAsksAgain() throws Exception {
        RegisterResponse account = autoLogin();
        // The session token, used to find this session's logout request.
        String token = game.user.getToken();
        // Lets 3 s of main-looper time pass, the delay after which the bind prompt shows in the
        // other tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        SdkManager.getInstance().logout(game.activity);
        await(() -> game.showing(LOGIN));
        assertEquals(Arrays.asList("login 0", "logout"), game.events);
        // The logout request goes out asynchronously, so it is awaited and matched by the token.
        await(() -> requests("logout").stream().anyMatch(r -> token.equals(r.get("token"))));
        assertTrue(game.savedAccounts().get(0).isLoggedOut());

        // A new game sees the same saved account, now marked logged out, so login shows the dialog
        // with its username filled in, and no welcome or event follows.
        game = new SdkTestSupport();
        SdkManager.getInstance().login(game.activity);
        await(() -> game.showing(LOGIN));
        assertEquals(account.getUsername(), text(LOGIN, R.id.username));
        SdkTestSupport.settle();
        assertTrue(game.events.isEmpty());
        assertNotEquals(SpeedLoginDialog.class, ShadowDialog.getLatestDialog().getClass());
    }

    @Test
    public void backKeyOnLoginSignUpOrForgotPasswordCancels() throws Exception {
        // Back on each of these dialogs sends the game only "login 1", leaves no user and closes
        // the dialog.
        for (String tag : Arrays.asList(LOGIN, SIGN_UP, FORGOT)) {
            open(tag);
            game.back(tag);
            assertEquals(Arrays.asList("login 1"), game.events);
            assertNull(game.user);
            assertFalse(game.showing(tag));
        }
    }
}
