/*
 * Starts one local SdkServer per JVM, points the SDK at it through the welbedex.sdk.baseUrl
 * property, and gives each test a fresh SdkManager, database and host Activity. Each instance
 * records the SDK listener's callbacks as strings in events and keeps the last user and order
 * reported. Helpers find the SDK's dialogs by fragment tag and view id, and after each action they
 * idle the main looper so the work it posted runs. await and settle keep the main looper running
 * while network and disk threads make progress. Other helpers create accounts on the server
 * through ApiCaller and seed or read the device's saved accounts through AccountRepository.
 */
package net.welbedex.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import net.welbedex.sdk.core.SdkManager;
import net.welbedex.sdk.data.Game;
import net.welbedex.sdk.data.Order;
import net.welbedex.sdk.data.User;
import net.welbedex.sdk.data.api.ApiCaller;
import net.welbedex.sdk.data.api.request.PhoneVcodeRequest;
import net.welbedex.sdk.data.api.request.RegisterRequest;
import net.welbedex.sdk.data.api.response.BaseResponse;
import net.welbedex.sdk.data.api.response.RegisterResponse;
import net.welbedex.sdk.data.api.response.SendCodeResponse;
import net.welbedex.sdk.data.local.AccountRepository;
import net.welbedex.sdk.data.local.CXDatabase;
import net.welbedex.sdk.data.local.LocalAccount;
import net.welbedex.sdk.util.AppExecutors;
import net.welbedex.stub.SdkServer;

import org.robolectric.Robolectric;

/** The stand-in server, a fresh SDK and game Activity for each test, and a player's hands. */
public final class SdkTestSupport {

    /**
     * ApiClient reads welbedex.sdk.baseUrl into a static field when it loads, so the property must
     * be set before that; ExampleGameRun reads SERVER before building its activity.
     */
    public static final SdkServer SERVER = startServer();

    /**
     * Each test gets its own Activity, built and taken through setup() by Robolectric.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Entries read "login <result>", "logout", "status <status>" or "pay <result>", in the order
     * the callbacks arrived.
     */
    public final List<String> events = new ArrayList<>();
    public User user;
    public Order order;

    private static SdkServer startServer() {
        SdkServer server = new SdkServer();
        try {
            server.start(0);
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so the IOException is
            // wrapped.
            throw new UncheckedIOException(e);
        }
        System.setProperty("welbedex.sdk.baseUrl", server.baseUrl());
        return server;
    }

    /** A new game: the SDK's singletons are dropped, then it is set up as a game does. */
    public SdkTestSupport() throws ReflectiveOperationException {
        resetStatic(SdkManager.class, "instance");
        // settle lets work queued by the previous test finish before its database is closed and
        // dropped.
        settle();
        // getInstance builds an instance if there is none, so this may open a helper only to close
        // it.
        CXDatabase.getInstance(activity).close();
        resetStatic(CXDatabase.class, "instance");
        SdkManager sdk = SdkManager.getInstance();
        sdk.setListener(new SdkManager.SdkListener() {
            @Override
            public void onLoginResult(int result, User user) {
                events.add("login " + result);
                SdkTestSupport.this.user = user;
            }

            @Override
            public void onLogout() {
                events.add("logout");
            }

            @Override
            public void onStatus(int status) {
                events.add("status " + status);
            }

            @Override
            public void onPayResult(int result, Order order) {
                events.add("pay " + result);
                SdkTestSupport.this.order = order;
            }
        });
        // Uses the same game key, "demo", as ExampleGameActivity.
        sdk.init(activity, new Game("demo"));
    }

    /**
     * Sets a private static field to null through reflection; a renamed field makes this throw
     * NoSuchFieldException.
     */
    private static void resetStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main thread until the condition holds; network and disk work on other threads. */
    public static void await(BooleanSupplier condition) {
        // The condition is checked after each idle and before the deadline, so it gets at least
        // one check; after ten seconds the loop fails with "timed out", sleeping 10 ms between
        // rounds.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets queued disk and main-thread work finish. */
    public static void settle() {
        // Twenty rounds of idle and a 10 ms sleep, about 200 ms at least; nothing is checked, so
        // slower work can still be pending afterwards.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Idling first lets a pending fragment transaction commit; the result is null when no fragment
     * has the tag.
     */
    public DialogFragment dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
    }

    public boolean showing(String tag) {
        DialogFragment dialog = dialog(tag);
        return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V view(String tag, int id) {
        return (V) dialog(tag).getDialog().findViewById(id);
    }

    public void type(String tag, int id, String text) {
        this.<TextView>view(tag, id).setText(text);
    }

    public void click(String tag, int id) {
        view(tag, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void back(String tag) {
        dialog(tag).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shared by every test in the JVM, so numbers keep climbing across tests.
     */
    private static int phones;

    /** A phone number that no earlier test has used. */
    public static String newPhone() {
        // Pre-increment, so the first call gives "13800000001" and the second "13800000002".
        return String.valueOf(13800000000L + ++phones);
    }

    /** Types the phone, asks the stand-in for a code and reads it as the player would. */
    public String sendCode(String tag, int phoneField, String phone) {
        type(tag, phoneField, phone);
        // Counting earlier sends makes the await wait for a new request, not one an earlier test
        // made with the same phone.
        long sent = codesSent(phone);
        click(tag, R.id.sendCode);
        await(() -> codesSent(phone) > sent);
        return SERVER.codeSentTo(phone);
    }

    private static long codesSent(String phone) {
        // Counts the server's "phonevcode" requests that carry this phone number.
        return requests("phonevcode").stream().filter(r -> phone.equals(r.get("phone"))).count();
    }

    /** The decoded requests to the stand-in's path so far, oldest first. */
    public static List<Map<String, String>> requests(String path) {
        // Each request map holds its path under the "path" key along with its decoded fields.
        return SERVER.requests().stream().filter(r -> path.equals(r.get("path"))).collect(Collectors.toList());
    }

    /** An account made on the stand-in through the SDK's own calls; with a phone, bound to it. */
    public RegisterResponse serverAccount(String phone) {
        RegisterRequest request = new RegisterRequest(activity);
        // With a phone, a code is requested first, so the server has one to hand back for the
        // register request.
        if (phone != null) {
            PhoneVcodeRequest codeRequest = new PhoneVcodeRequest(activity);
            codeRequest.setPhone(phone);
            SdkTestSupport.<SendCodeResponse>call(listener -> ApiCaller.sendPhoneVcode(codeRequest, listener));
            request.setRegisterType("2");
            request.setPhone(phone);
            request.setVcode(SERVER.codeSentTo(phone));
        } else {
            request.setRegisterType("1");
        }
        return call(listener -> ApiCaller.register(request, listener));
    }

    private static <T extends BaseResponse> T call(java.util.function.Consumer<ApiCaller.ResultListener<T>> call) {
        List<T> result = new ArrayList<>();
        // Any failure reply throws AssertionError from the callback while await is idling the main
        // looper.
        call.accept(new ApiCaller.ResultListener<T>() {
            @Override
            public void onSuccess(T response) {
                result.add(response);
            }

            @Override
            public void onFailure(String errorMsg) {
                throw new AssertionError(errorMsg);
            }
        });
        await(() -> !result.isEmpty());
        // A reply that came back without code 200 fails the test, with the server's message as the
        // failure text.
        assertTrue(result.get(0).getMessage(), result.get(0).getCode() == 200);
        return result.get(0);
    }

    private AccountRepository repository() {
        // A new AppExecutors, and with it a new disk thread, for every call, so writes made
        // through separate repositories are not ordered with each other; saveAccount and
        // savedAccounts use settle to cover this.
        return AccountRepository.create(new AppExecutors(), CXDatabase.getInstance(activity).accountDao());
    }

    /** Saves an account on the device, as a login in an earlier session did. */
    public void saveAccount(LocalAccount account) {
        repository().saveAccount(account);
        // saveAccount only queues the write, so settle gives it time to reach the database.
        settle();
    }

    /** The accounts saved on the device, newest login first, once pending writes are done. */
    public List<LocalAccount> savedAccounts() {
        settle();
        List<LocalAccount> accounts = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag that await polls.
        boolean[] done = {false};
        repository().loadAccounts(new AccountRepository.AccountLoadCallback() {
            @Override
            public void onEmpty() {
                done[0] = true;
            }

            @Override
            public void onLoaded(List<LocalAccount> loaded) {
                accounts.addAll(loaded);
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return accounts;
    }
}
