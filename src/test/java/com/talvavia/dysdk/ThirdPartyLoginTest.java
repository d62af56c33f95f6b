/*
 * Tests Facebook and Google login from LoginActivity. clickFor presses a button and captures the
 * sign-in Intent it started for a result. receiveResult feeds crafted results back to the screen.
 * Successes are read from the game's results list by count through awaitLogin, and failures
 * through toasts. loginAgain reopens the login screen to check that the server maps the same
 * Facebook user id, or the same Google token subject, to the same uid.
 */
package com.talvavia.dysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.ui.activity.LoginActivity;
import com.talvavia.dysdk.ui.widget.LoginLayout;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Facebook and Google login from the login panel the SDK opens. */
public class ThirdPartyLoginTest extends SdkTestBase {
    private static final String FB = "shunbdy_sdk_user_login_btn_fbLogin";
    private static final String GG = "shunbdy_sdk_user_login_btn_ggLogin";

    @After
    public void dropFacebookToken() {
        // the stand-in's AccessToken is static and outlives the test
        LoginManager.getInstance().logOut();
    }

    @Test
    public void facebookLoginLogsTheUserInOnTheServer() throws Exception {
        LoginActivity login = openStarted(game, LoginActivity.class);
        IntentForResult fb = clickFor(login, FB);
        assertEquals("com.facebook.LOGIN", fb.intent.getAction());
        // The Facebook intent is expected to use request code 64206.
        assertEquals(64206, fb.requestCode);
        // The result carries the Facebook user id and access token as extras.
        shadowOf(login).receiveResult(fb.intent, Activity.RESULT_OK, facebookResult("fb-42", "token-a"));
        String uid = awaitLogin(1).getUid();
        assertTrue(login.isFinishing());

        // the same Facebook user with a new token is the same account
        assertEquals(uid, loginAgain(2, FB, facebookResult("fb-42", "token-b")));
    }

    @Test
    public void facebookCancelOrErrorKeepsThePanelOpen() throws Exception {
        LoginActivity login = openStarted(game, LoginActivity.class);
        // Resetting before the first result means awaitToastAfterReset sees only its toast. The
        // helper resets again after each read.
        ShadowToast.reset();
        shadowOf(login).receiveResult(clickFor(login, FB).intent, Activity.RESULT_CANCELED, null);
        assertEquals(string("shunbdy_sdk_msg_fail_login_cancel"), awaitToastAfterReset());
        // A RESULT_OK that carries an error extra still counts as a failed login.
        shadowOf(login).receiveResult(clickFor(login, FB).intent, Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        assertEquals(string("shunbdy_sdk_msg_fail_login"), awaitToastAfterReset());
        // Neither failure reports anything to the game or closes the panel, and the user stays
        // logged out.
        assertTrue(game.results.isEmpty());
        assertFalse(login.isFinishing());
        assertFalse(ShunbDySdk.getInstance().isLogin());
    }

    @Test
    public void googleLoginKeepsOneAccountPerTokenSubject() throws Exception {
        LoginActivity login = openStarted(game, LoginActivity.class);
        IntentForResult google = clickFor(login, GG);
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", google.intent.getAction());
        assertEquals(LoginLayout.REQUEST_GOOGLE_LOGIN, google.requestCode);
        // The sign-in intent must carry the SDK's configured web client id as server_client_id.
        assertEquals(ShunbDySdkImp.getInstance().getGoogleWebClientId(), google.intent.getStringExtra("server_client_id"));
        // The claims differ only in iat between sign-ins, so each token differs while the subject
        // stays the same.
        shadowOf(login).receiveResult(google.intent, Activity.RESULT_OK, googleResult("{\"sub\":\"108446120937716502284\",\"iat\":1}"));
        String uid = awaitLogin(1).getUid();
        assertTrue(login.isFinishing());

        // Google issues a new ID token at each sign-in: the same subject is the same account
        assertEquals(uid, loginAgain(2, GG, googleResult("{\"sub\":\"108446120937716502284\",\"iat\":2}")));
        // A different subject must produce a different uid.
        assertNotEquals(uid, loginAgain(3, GG, googleResult("{\"sub\":\"117000000000000000001\",\"iat\":3}")));
    }

    @Test
    public void googleResultWithoutTokenFails() throws Exception {
        LoginActivity login = openStarted(game, LoginActivity.class);
        ShadowToast.reset();
        // For Google, a cancel shows the general login failure message, unlike Facebook's cancel
        // message.
        shadowOf(login).receiveResult(clickFor(login, GG).intent, Activity.RESULT_CANCELED, null);
        assertEquals(string("shunbdy_sdk_msg_fail_login"), awaitToastAfterReset());
        // A result with an email but no id_token fails without reaching the server's answer.
        shadowOf(login).receiveResult(clickFor(login, GG).intent, Activity.RESULT_OK, new Intent().putExtra("email", "me@example.com"));
        assertEquals(string("shunbdy_sdk_msg_fail_login"), awaitToastAfterReset());
        // the server refuses a token that is not a JWT, or whose claims have no subject
        shadowOf(login).receiveResult(clickFor(login, GG).intent, Activity.RESULT_OK,
                new Intent().putExtra("id_token", "google-id-token"));
        // This expected text is the server's reply for missing authorization data.
        assertEquals("缺少授权信息", awaitToastAfterReset());
        shadowOf(login).receiveResult(clickFor(login, GG).intent, Activity.RESULT_OK, googleResult("{\"email\":\"me@example.com\"}"));
        assertEquals("缺少授权信息", awaitToastAfterReset());
        assertTrue(game.results.isEmpty());
        assertFalse(login.isFinishing());
    }

    private static IntentForResult clickFor(LoginActivity login, String button) {
        // The button press is expected to start exactly one activity for a result, which is
        // returned.
        click(login, button);
        return shadowOf(login).getNextStartedActivityForResult();
    }

    /** Opens the login screen again, signs in with the button's result and returns the n-th login's uid. */
    private String loginAgain(int n, String button, Intent result) throws InterruptedException {
        // Asks the SDK to log in again, so a fresh login screen is started from the game.
        ShunbDySdk.getInstance().login(game);
        LoginActivity again = openStarted(game, LoginActivity.class);
        shadowOf(again).receiveResult(clickFor(again, button).intent, Activity.RESULT_OK, result);
        return awaitLogin(n).getUid();
    }

    /** A sign-in result whose ID token is shaped as Google's: header, claims and signature, base64url. */
    private static Intent googleResult(String claims) {
        // The token parts use URL-safe Base64 without padding, as JWT segments do.
        Base64.Encoder base64url = Base64.getUrlEncoder().withoutPadding();
        String token = base64url.encodeToString("{\"alg\":\"RS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + base64url.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".c2lnbmF0dXJl";
        return new Intent().putExtra("id_token", token).putExtra("email", "me@example.com");
    }

    private static Intent facebookResult(String userId, String token) {
        return new Intent().putExtra("user_id", userId).putExtra("access_token", token);
    }

    /** Waits for the game's n-th result, a successful login. */
    private LoginResult awaitLogin(int n) throws InterruptedException {
        // Waits for at least n results, then requires exactly n, so an extra result also fails.
        waitUntil(() -> game.results.size() >= n);
        assertEquals(n, game.results.size());
        LoginResult result = (LoginResult) game.results.get(n - 1);
        // The n-th result must be a successful login with a non-empty token.
        assertTrue(result.isSeccuss());
        assertFalse(result.getToken().isEmpty());
        return result;
    }

    /** The latest toast (shown since the last reset), then resets for the next one. */
    private static String awaitToastAfterReset() throws InterruptedException {
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }
}
