/*
 * Robolectric tests that drive LoginActivity's panels by clicking and typing into views found by
 * resource name. They run against the test server and check the toasts, the panel visibility and
 * the results that the game object receives. Accounts are created either directly through
 * ServerApi, bypassing the UI, or through the register panel. Server answers arrive
 * asynchronously, so each step that needs one polls with waitUntil. toastAfterClick clears earlier
 * toasts first, so each assertion reads only the toast its own click caused. SMS delivery is
 * simulated by broadcasting a hand-built PDU.
 */
package com.talvavia.dysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.ServerApi;
import com.talvavia.dysdk.business.http.response.BaseResponse;
import com.talvavia.dysdk.entity.ExitResult;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.ui.activity.LoginActivity;
import com.talvavia.dysdk.ui.dialog.ScreenshotDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account screens, from the game's login or exit call through LoginActivity. */
public class AccountScreensTest extends SdkTestBase {
    /**
     * View resource names, all sharing the prefix U; the helpers look views up by these names.
     */
    private static final String U = "shunbdy_sdk_user_", USER = U + "login_edit_username", PSW = U + "login_edit_password",
            LOGIN = U + "login_btn_login", LOGIN_ROOT = U + "login_root", REG_ROOT = U + "reg_phone_root",
            REG_PHONE = U + "reg_phone_edit_username", REG_CODE = U + "reg_phone_edit_smscode",
            REG_PSW = U + "reg_phone_edit_password", REG_EMAIL = U + "reg_phone_edit_email",
            SMS_BTN = U + "reg_phone_btn_smsVerifycode", REG_BTN = U + "reg_phone_btn_reg", FIND_ROOT = U + "findpsw_root",
            FIND_OK = U + "findpsw_btn_ok", SWITCH_ROOT = U + "switch_account_root", EXIT_ROOT = U + "exit";

    @Test
    public void loginWithPasswordReachesGameAndFillsNextForm() throws Exception {
        // The account is created directly through the API, and its response data supplies the
        // account, password and uid.
        BaseResponse reg = oneKeyAccount();
        LoginActivity login = loginWith(reg);
        // Login runs asynchronously, so the test waits until the game object has received a
        // result.
        waitUntil(() -> !game.results.isEmpty());
        LoginResult result = (LoginResult) game.results.get(0);
        assertTrue(result.isSeccuss());
        assertEquals(reg.getDataString("uid"), result.getUid());
        assertFalse(result.getToken().isEmpty());
        // A successful login closes the activity.
        assertTrue(login.isFinishing());
        // A second login call starts a fresh activity whose form is prefilled with the credentials
        // just used.
        ShunbDySdk.getInstance().login(game);
        LoginActivity next = openStarted(game, LoginActivity.class);
        assertEquals(reg.getDataString("account"), text(next, USER));
        assertEquals(reg.getDataString("password"), text(next, PSW));
    }

    @Test
    public void loginRejectsEmptyFieldsWrongPasswordAndUnreachableServer() throws Exception {
        BaseResponse reg = oneKeyAccount();
        LoginActivity login = openStarted(game, LoginActivity.class);
        // An empty username is rejected first, then an empty password. Neither check opens a
        // dialog, so no request is sent.
        assertEquals(string("shunbdy_sdk_msg_login_username_null"), toastAfterClick(login, LOGIN));
        type(login, USER, reg.getDataString("account"));
        assertEquals(string("shunbdy_sdk_msg_login_password_null"), toastAfterClick(login, LOGIN));
        assertNull("no request", ShadowDialog.getLatestDialog());
        type(login, PSW, "wrong-password");
        // For a wrong password the toast carries the server's own message.
        assertEquals("密码错误", toastAfterClick(login, LOGIN));
        // With the server down, the client's connection-failure string is shown and nothing is
        // delivered to the game.
        server.stop();
        assertEquals(string("shunbdy_sdk_tips_http_connect_server_not"), toastAfterClick(login, LOGIN));
        assertTrue(game.results.isEmpty());
        assertFalse(login.isFinishing());
        assertFalse(ShunbDySdk.getInstance().isLogin());
    }

    @Test
    public void phoneRegisterTakesSmsCodeAndReturnsToFilledLogin() throws Exception {
        LoginActivity login = openStarted(game, LoginActivity.class);
        // Opens the registration panel from the login panel.
        click(login, U + "login_tview_reg");
        String phone = "13800138000";
        type(login, REG_PHONE, phone);
        // The confirmation toast is the server's message for a code that was sent.
        assertEquals("验证码已发送", toastAfterClick(login, SMS_BTN));
        // The test server reveals the code it issued for this number.
        String code = server.getSmsCode(phone);
        receiveSms("您的验证码是" + code); // no comma ends the code: nothing is filled in
        assertEquals("", text(login, REG_CODE));
        // This time the field is filled with exactly the issued code.
        receiveSms("您的验证码是" + code + ",5分钟内有效");
        assertEquals(code, text(login, REG_CODE));
        type(login, REG_PSW, "secret88");
        click(login, REG_BTN);
        // On success the register panel hands over to the login panel, prefilled with the phone
        // number as the account and the typed password; logging in with them then works.
        waitUntil(() -> view(login, LOGIN_ROOT).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view(login, REG_ROOT).getVisibility());
        assertEquals(phone, text(login, USER));
        assertEquals("secret88", text(login, PSW));
        click(login, LOGIN);
        waitUntil(() -> !game.results.isEmpty());
        assertEquals(phone, ((LoginResult) game.results.get(0)).getAccount());
    }

    @Test
    public void phoneRegisterRejectsMissingFieldsBadEmailAndServerError() throws Exception {
        LoginActivity login = openStarted(game, LoginActivity.class);
        click(login, U + "login_tview_reg");
        // The SMS button checks only the phone field. The register button then checks code,
        // password and email in turn.
        assertEquals(string("shunbdy_sdk_msg_empty_phone_number"), toastAfterClick(login, SMS_BTN));
        type(login, REG_PHONE, "13800138001");
        assertEquals(string("shunbdy_sdk_msg_empty_verifycode_sms"), toastAfterClick(login, REG_BTN));
        type(login, REG_CODE, "123456");
        assertEquals(string("shunbdy_sdk_msg_empty_password"), toastAfterClick(login, REG_BTN));
        type(login, REG_PSW, "secret88");
        type(login, REG_EMAIL, "not-an-email");
        assertEquals(string("shunbdy_sdk_msg_email_error"), toastAfterClick(login, REG_BTN));
        // None of the validation failures sent a request, so no dialog was shown.
        assertNull("no request", ShadowDialog.getLatestDialog());
        // Clearing the optional email lets validation pass. The server then refuses because no
        // code was requested for this number, and the panel stays open.
        type(login, REG_EMAIL, "");
        assertEquals("请先获取验证码", toastAfterClick(login, REG_BTN));
        assertEquals(View.VISIBLE, view(login, REG_ROOT).getVisibility());
    }

    @Test
    public void oneKeyRegisterShowsAccountAndSavesScreenshot() throws Exception {
        // Permission is granted, so the screenshot button saves directly instead of opening
        // settings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric's DCIM is outside the storage root (not so on a device): align them, and
        // drop FileProvider roots cached by earlier tests.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        LoginActivity login = openStarted(game, LoginActivity.class);
        // Runs through the UI: the register panel, the one-key button, then the screenshot dialog.
        ScreenshotDialog dialog = oneKeyRegister(login);
        // Registration has already returned to the login panel behind the dialog, with the
        // generated credentials filled in.
        assertEquals(View.VISIBLE, view(login, LOGIN_ROOT).getVisibility());
        // The dialog text is the format string filled with the same account and password as the
        // login form.
        assertEquals(String.format(string("shunbdy_sdk_msg_screenshot"), text(login, USER), text(login, PSW)),
                dialog.<TextView>findView("shunbdy_sdk_screenshot_tview_content").getText().toString());
        assertFalse(text(login, USER).isEmpty());

        // Saving closes the dialog and writes exactly one PNG into DCIM; the file's first four
        // bytes are the PNG signature.
        dialog.findView("shunbdy_sdk_screenshot_btn_screenshot").performClick();
        assertFalse(dialog.isShowing());
        File[] saved = dcim.listFiles((d, n) -> n.endsWith(".png"));
        assertEquals(1, saved.length);
        assertEquals("\u0089PNG", new String(Files.readAllBytes(saved[0].toPath()), 0, 4, StandardCharsets.ISO_8859_1));
        // A notification is posted whose tap opens the image through the app's FileProvider, with
        // read permission granted.
        NotificationManager notifications = login.getSystemService(NotificationManager.class);
        Intent open = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        Uri uri = open.getData();
        assertEquals("content://com.dratatro.thyj.fileprovider", uri.getScheme() + "://" + uri.getAuthority());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the content URI returns the saved file's name and size.
        try (Cursor file = login.getContentResolver().query(uri, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            assertEquals(saved[0].getName(), file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(saved[0].length(), file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void screenshotWithoutStoragePermissionOpensAppSettings() throws Exception {
        // Permission is denied, so the screenshot button cannot save and must send the user to
        // settings.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = openStarted(game, LoginActivity.class);
        ScreenshotDialog dialog = oneKeyRegister(login);
        // Clears toasts from registration, so the next check sees only the toast from the click.
        ShadowToast.reset();
        dialog.findView("shunbdy_sdk_screenshot_btn_screenshot").performClick();
        assertEquals(string("shunbdy_sdk_msg_request_permission_desc_external_storage"), ShadowToast.getTextOfLatestToast());
        // The settings page for this package is started for a result.
        IntentForResult settings = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + login.getPackageName(), settings.intent.getData().toString());
        // Coming back while the permission is still denied shows the failure toast and writes no
        // file.
        shadowOf(login).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(string("shunbdy_sdk_msg_request_permission_fail"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).listFiles().length);
    }

    @Test
    public void findPasswordSendsAccountAndEmailThenReturns() throws Exception {
        // Registers an account with an email through the API: it requests a code, then registers
        // with the code the server issued.
        ServerApi api = ServerApi.getInstance(game);
        String phone = "13900139000";
        call(cb -> api.getSmsCode(phone, cb));
        call(cb -> api.registerByPhone(phone, server.getSmsCode(phone), "secret88", "me@example.com", cb));
        LoginActivity login = openStarted(game, LoginActivity.class);
        click(login, U + "login_view_findpsw");
        assertEquals(View.GONE, view(login, LOGIN_ROOT).getVisibility());
        // The back view leaves the find-password panel and shows the login panel again.
        click(login, U + "findpsw_view_back");
        assertEquals(View.VISIBLE, view(login, LOGIN_ROOT).getVisibility());
        assertEquals(View.GONE, view(login, FIND_ROOT).getVisibility());

        click(login, U + "login_view_findpsw");
        type(login, U + "findpsw_username", phone);
        type(login, U + "findpsw_edit_email", "me@example.com");
        // The server confirms that the mail was sent, and the panel returns to login.
        assertEquals("密码已发送到您的邮箱", toastAfterClick(login, FIND_OK));
        assertEquals(View.VISIBLE, view(login, LOGIN_ROOT).getVisibility());
        assertEquals(View.GONE, view(login, FIND_ROOT).getVisibility());
    }

    @Test
    public void findPasswordRejectsMissingOrMalformedInputAndServerError() throws Exception {
        LoginActivity login = openStarted(game, LoginActivity.class);
        click(login, U + "login_view_findpsw");
        // Checks run in this order: empty username, then empty email, then malformed email
        // (me@example fails). None of them sends a request.
        assertEquals(string("shunbdy_sdk_msg_login_username_null"), toastAfterClick(login, FIND_OK));
        type(login, U + "findpsw_username", "13900139001");
        assertEquals(string("shunbdy_sdk_msg_empty_content"), toastAfterClick(login, FIND_OK));
        type(login, U + "findpsw_edit_email", "me@example");
        assertEquals(string("shunbdy_sdk_msg_email_error"), toastAfterClick(login, FIND_OK));
        assertNull("no request", ShadowDialog.getLatestDialog());
        type(login, U + "findpsw_edit_email", "me@example.com");
        // A well-formed request for an unknown account gets the server's error and leaves the
        // panel open.
        assertEquals("账号不存在", toastAfterClick(login, FIND_OK));
        assertEquals(View.VISIBLE, view(login, FIND_ROOT).getVisibility());
    }

    @Test
    public void switchAccountEntersGameOrOpensLoginPanel() throws Exception {
        BaseResponse reg = oneKeyAccount();
        LoginActivity first = loginWith(reg);
        // There was no earlier login, so the switch panel stays hidden on the first screen.
        assertEquals(View.GONE, view(first, SWITCH_ROOT).getVisibility());
        waitUntil(() -> game.results.size() == 1);

        // Once logged in, the next login call shows the switch panel with the current account.
        ShunbDySdk.getInstance().login(game);
        LoginActivity again = openStarted(game, LoginActivity.class);
        assertEquals(View.VISIBLE, view(again, SWITCH_ROOT).getVisibility());
        assertEquals(reg.getDataString("account"), text(again, "shunbdy_sdk_switch_account_tview_accountInfo"));
        // Entering the game delivers a second result for the same uid and closes the activity.
        click(again, "shunbdy_sdk_switch_account_btn_enter_game");
        assertEquals(2, game.results.size());
        assertEquals(reg.getDataString("uid"), ((LoginResult) game.results.get(1)).getUid());
        assertTrue(again.isFinishing());

        ShunbDySdk.getInstance().login(game);
        LoginActivity switching = openStarted(game, LoginActivity.class);
        // Switching hides the panel and shows the login form, and the activity stays open.
        click(switching, "shunbdy_sdk_switch_account_btn_switch_account");
        assertEquals(View.GONE, view(switching, SWITCH_ROOT).getVisibility());
        assertEquals(View.VISIBLE, view(switching, LOGIN_ROOT).getVisibility());
        assertFalse(switching.isFinishing());
    }

    @Test
    public void exitScreenContinuesOrQuitsAndLogsOut() throws Exception {
        BaseResponse reg = oneKeyAccount();
        loginWith(reg);
        waitUntil(() -> game.results.size() == 1);

        // Exiting while logged in shows the exit panel; continuing yields CANCEL and keeps the
        // session.
        ShunbDySdk.getInstance().exit(game);
        LoginActivity exit = openStarted(game, LoginActivity.class);
        assertEquals(View.VISIBLE, view(exit, EXIT_ROOT).getVisibility());
        click(exit, U + "exit_btn_continue_game");
        assertEquals(ExitResult.Status.CANCEL, ((ExitResult) game.results.get(1)).getStatus());
        assertTrue(exit.isFinishing());
        assertTrue(ShunbDySdk.getInstance().isLogin());

        ShunbDySdk.getInstance().exit(game);
        exit = openStarted(game, LoginActivity.class);
        // Quitting yields SECCUSS and logs the user out.
        click(exit, U + "exit_btn_quit");
        assertEquals(ExitResult.Status.SECCUSS, ((ExitResult) game.results.get(2)).getStatus());
        assertFalse(ShunbDySdk.getInstance().isLogin());

        // logged out: the exit call shows the login panel instead
        ShunbDySdk.getInstance().exit(game);
        exit = openStarted(game, LoginActivity.class);
        assertEquals(View.GONE, view(exit, EXIT_ROOT).getVisibility());
        assertEquals(View.VISIBLE, view(exit, LOGIN_ROOT).getVisibility());

        // logging in again hands the game a result without the exit's message
        type(exit, USER, reg.getDataString("account"));
        type(exit, PSW, reg.getDataString("password"));
        click(exit, LOGIN);
        waitUntil(() -> ShunbDySdk.getInstance().isLogin());
        LoginResult again = (LoginResult) game.results.get(game.results.size() - 1);
        assertTrue(again.isSeccuss());
        assertEquals("", again.getErrorMsg());
    }

    /**
     * Creates an account through ServerApi without the UI; the call must succeed.
     */
    private BaseResponse oneKeyAccount() throws InterruptedException {
        return call(cb -> ServerApi.getInstance(game).oneKeyRegister(cb));
    }

    /**
     * Submits the form and returns without waiting for the answer.
     */
    private LoginActivity loginWith(BaseResponse reg) {
        LoginActivity login = openStarted(game, LoginActivity.class);
        type(login, USER, reg.getDataString("account"));
        type(login, PSW, reg.getDataString("password"));
        click(login, LOGIN);
        return login;
    }

    private static ScreenshotDialog oneKeyRegister(LoginActivity login) throws InterruptedException {
        click(login, U + "login_tview_reg");
        click(login, U + "reg_phone_btn_oneReg");
        // Waits for the request to finish, since the screenshot dialog appears only after a
        // successful response.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ScreenshotDialog);
        ScreenshotDialog dialog = (ScreenshotDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** One call through the SDK's ServerApi, which must succeed. */
    private static BaseResponse call(Consumer<ResultCallback<BaseResponse>> request) throws InterruptedException {
        // A one-element array lets the lambda store the answer, and waitUntil polls until it has
        // arrived.
        BaseResponse[] response = new BaseResponse[1];
        request.accept(r -> response[0] = r);
        waitUntil(() -> response[0] != null);
        // The response's toString becomes the failure message.
        assertTrue(response[0].toString(), response[0].isSuccess());
        return response[0];
    }

    private static String toastAfterClick(Activity activity, String idName) throws InterruptedException {
        // Reset first; otherwise a toast from an earlier step would satisfy the wait below.
        ShadowToast.reset();
        click(activity, idName);
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(Activity activity, String idName) {
        return ((TextView) view(activity, idName)).getText().toString();
    }

    /**
     * Broadcasts an SMS_RECEIVED intent holding one PDU in 3gpp format, then idles the main looper
     * so that registered receivers run before the method returns.
     */
    private static void receiveSms(String text) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsPdu(text)}).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** SMS-DELIVER PDU: no SMSC, sender 10690000, PID 0, DCS 0x08 (UCS2), a timestamp, the text. */
    private static byte[] smsPdu(String text) {
        // Two bytes per character, big-endian, to match the UCS2 coding named in the header.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        // The last header byte is the body's length in bytes; the cast keeps only its low eight
        // bits.
        byte[] head = {0, 0x04, 8, (byte) 0x81, 0x01, (byte) 0x96, 0, 0, 0, 0x08, 0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0, (byte) body.length};
        // copyOf pads the header with zeros to the full size, and arraycopy then fills in the
        // body.
        byte[] pdu = Arrays.copyOf(head, head.length + body.length);
        System.arraycopy(body, 0, pdu, head.length, body.length);
        return pdu;
    }
}
