/*
 * Shared fixture for the SDK flow tests. Before each test it nulls the SDK singletons by
 * reflection and resets the login result to logged out. It then starts the example GameActivity
 * and the SdkServer on the port of the SDK's server URL, and it stops the server after each test.
 * Server replies arrive on the main looper, so subclasses wait with waitUntil, which pumps it. The
 * helpers find views by resource name, log in through the login screen and read the log. Tests
 * read what the SDK reported from game.results.
 */
package com.talvavia.dysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.business.ServerApi;
import com.talvavia.dysdk.business.http.response.BaseResponse;
import com.talvavia.dysdk.common.model.ResNames;
import com.talvavia.dysdk.data.DataManager;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.example.GameActivity;
import com.talvavia.dysdk.model.SharedPre;
import com.talvavia.dysdk.server.SdkServer;
import com.talvavia.dysdk.ui.activity.LoginActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server stand-in on the port the SDK's settings name and the example game, which
 * starts the SDK and asks it to log in. Robolectric keeps static fields between tests, so the
 * SDK's singletons are cleared first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected SdkServer server;
    protected GameActivity game;

    @Before
    public void startGameAndServer() throws Exception {
        // Only static fields whose type is the class itself are cleared, since that is where these
        // classes keep their instance. Other static fields keep their values.
        for (Class<?> type : new Class<?>[]{ResNames.class, ServerApi.class, DataManager.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // SharedPre's instance sits in the singleton field of a nested enum. The enum's INSTANCE
        // is fetched reflectively, and the instance's context field is set to null.
        Field holder = Class.forName(SharedPre.class.getName() + "$Singleton").getDeclaredField("singleton");
        holder.setAccessible(true);
        Field prefsContext = SharedPre.class.getDeclaredField("context");
        prefsContext.setAccessible(true);
        // A raw Class cast is needed because Enum.valueOf requires an enum type parameter.
        prefsContext.set(holder.get(Enum.valueOf((Class) holder.getDeclaringClass(), "INSTANCE")), null);
        ShunbDySdkImp.getInstance().getLoginResult().setStatus(LoginResult.Status.LOGOUT).setUid(null).setToken(null).setAccount(null);

        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        server = new SdkServer();
        // The port comes from the SDK's own server URL, so its requests reach this server.
        server.start(URI.create(ShunbDySdkImp.getInstance().getServerUrl()).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the activity that {@code from} started last, checking its class.
     */
    protected static <T extends Activity> T openStarted(Activity from, Class<T> type) {
        // Takes the next queued started activity and fails if its class is not the expected one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper until the condition holds (server answers arrive on it).
     */
    protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // There is a 10-second deadline. Each round idles the main looper, then sleeps 10 ms so
        // background threads can post replies. If the condition never holds, the final assert
        // fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Waits until a toast shows, and returns its text.
     */
    protected static String awaitToast() throws InterruptedException {
        // The reset comes first, so a toast from an earlier step cannot satisfy the wait.
        ShadowToast.reset();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * The generic return lets callers assign any View subclass without a cast. A wrong type throws
     * ClassCastException at the assignment.
     */
    protected static <T extends View> T view(Activity activity, String idName) {
        return activity.findViewById(ResNames.getInstance(activity).getId(idName));
    }

    protected static void type(Activity activity, String idName, String text) {
        ((TextView) view(activity, idName)).setText(text);
    }

    protected static void click(Activity activity, String idName) {
        view(activity, idName).performClick();
    }

    /**
     * The string id is resolved by name through the SDK's context, the same way the SDK looks up
     * its messages.
     */
    protected static String string(String name) {
        return ShunbDySdkImp.getInstance().getContext().getString(ResNames.getInstance(ShunbDySdkImp.getInstance().getContext()).getStringId(name));
    }

    /**
     * Registers a user with one key and logs in through the login screen the game opened.
     */
    protected void logIn() throws Exception {
        // One-key registration returns a generated account and password, which are typed into the
        // login screen below.
        BaseResponse[] reg = new BaseResponse[1];
        ServerApi.getInstance(game).oneKeyRegister(r -> reg[0] = r);
        waitUntil(() -> reg[0] != null);
        // The login screen is the one the game started during setup.
        LoginActivity login = openStarted(game, LoginActivity.class);
        type(login, "shunbdy_sdk_user_login_edit_username", reg[0].getDataString("account"));
        type(login, "shunbdy_sdk_user_login_edit_password", reg[0].getDataString("password"));
        click(login, "shunbdy_sdk_user_login_btn_login");
        waitUntil(() -> ShunbDySdk.getInstance().isLogin());
    }

    /**
     * Whether a stand-in logged a line containing the text under the tag.
     */
    protected static boolean logged(String tag, String text) {
        // A line matches if its message contains the text anywhere.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
