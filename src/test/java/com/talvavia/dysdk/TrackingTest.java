/*
 * Checks, using Robolectric's ShadowLog, which collects every android.util.Log line by tag, that
 * each tracking call of the SDK and of its Facebook, Google and Adjust plugins logs exactly the
 * expected line under each service's tag. The helper expect clears the log, runs one step, then
 * compares each tag's lines to zero or one expected line, so each step is checked in isolation.
 * The Facebook and Google test also sends System.err into a buffer while it drives share, invite,
 * like, login, logout, the deferred link and the advertising id. That test requires that nothing
 * at all was printed. The last test requires a OneStore plugin whose isClassNull is true to call
 * no PayCallback method.
 */
package com.talvavia.dysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.talvavia.dysdk.common.callback.PayCallback;
import com.talvavia.dysdk.entity.PayParams.Currency;
import com.talvavia.dysdk.plugins.adjust.AdjustPlugin;
import com.talvavia.dysdk.plugins.facebook.CallBack;
import com.talvavia.dysdk.plugins.facebook.FacebookPlugin;
import com.talvavia.dysdk.plugins.google.GoogleSdkProxy;
import com.talvavia.dysdk.plugins.onestore.OneStorePlugin;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

/**
 * The SDK's events and the plugins' calls reach Facebook, Firebase and Adjust (their
 * stand-ins log each event under the tags below).
 */
public class TrackingTest extends SdkTestBase {
    /**
     * Tags the lines are read back under; each must match the tag the library logs with, as the
     * Adjust class logs under "Adjust".
     */
    private static final String FACEBOOK = "AppEventsLogger";
    private static final String FIREBASE = "FirebaseAnalytics";
    private static final String ADJUST = "Adjust";

    private final ShunbDySdkImp imp = ShunbDySdkImp.getInstance();

    /**
     * Keeps only the message text of each line logged under the tag, in logging order, so whole
     * lists can be compared with assertEquals without priorities or throwables getting in the way.
     */
    private static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /**
     * Turns an expected line into what expect compares with: null means the service must log
     * nothing (empty list), any text means exactly that one line, e.g. "event=login" gives
     * ["event=login"].
     */
    private static List<String> line(String text) {
        return text == null ? Collections.<String>emptyList() : Collections.singletonList(text);
    }

    /**
     * Runs one step and checks the one line (null: none) each service got.
     */
    private static void expect(Runnable step, String facebook, String firebase, String adjust) {
        // Clearing first makes the asserts see only what this step logged, not the startup lines
        // or an earlier step's lines.
        ShadowLog.clear();
        step.run();
        // Each tag is compared as a whole list, so an extra or repeated line for a service fails
        // just as a missing one does.
        assertEquals(line(facebook), logs(FACEBOOK));
        assertEquals(line(firebase), logs(FIREBASE));
        assertEquals(line(adjust), logs(ADJUST));
    }

    @Test
    public void startPaymentsLoginAndRegistrationReachTheServices() {
        // Read before any expect call clears the log, so these are the lines logged before the
        // test body ran; Facebook's first one must be activateApp with the app's package.
        assertEquals("activateApp package=" + game.getPackageName(), logs(FACEBOOK).get(0));
        // Adjust's first line is matched by prefix only, since the environment after the app token
        // is not fixed here; the line itself is the failure message, so a mismatch shows it.
        assertTrue(logs(ADJUST).get(0), logs(ADJUST).get(0).startsWith("onCreate appToken=abc123def456 "));

        // The payment calls fan out differently: trackPayStart reaches all three services,
        // trackPurchase only Firebase, trackPayment and logPurchase only Facebook, trackRevenue
        // and reportPurchase only Adjust.
        expect(() -> imp.trackPayStart(Currency.USD, 0.99), "event=order currency=USD fee=0.99",
                "event=add_payment_info currency=USD price=0.99", "trackEvent token=ord222bbb222");
        expect(() -> imp.trackPurchase(1.99, Currency.TWD), null, "event=ecommerce_purchase currency=TWD price=1.99", null);
        expect(() -> imp.trackPayment(2.99, Currency.HKD), "event=fb_mobile_purchase revenue=2.99 currency=HKD", null, null);
        expect(() -> imp.trackRevenue(3.99, Currency.MYR), null, null, "trackEvent token=ggp444ddd444 revenue=3.99 currency=MYR");
        expect(() -> imp.logPurchase(4.99, Currency.THB), "event=fb_mobile_purchase revenue=4.99 currency=THB", null, null);
        expect(() -> imp.reportPurchase(5.99, Currency.KRW), null, null, "trackEvent token=tpp333ccc333 revenue=5.99 currency=KRW");
        expect(() -> imp.onLoginSuccess(game), "event=login", "event=login", "trackEvent token=lgn111aaa111");
        // Registration carries its method on every service; on Adjust the token is empty and the
        // event name goes as a callback parameter, e.g. "trackEvent token= event=register
        // registration_method=normal".
        expect(imp::reportNormalRegister, "event=fb_mobile_complete_registration fb_registration_method=normal",
                "event=Register regWay=normal", "trackEvent token= event=register registration_method=normal");
        expect(imp::reportOneKeyRegister, "event=fb_mobile_complete_registration fb_registration_method=oneKey",
                "event=Register regWay=oneKey", "trackEvent token= event=register registration_method=oneKey");
    }

    @Test
    public void gameReportsReachTheServices() {
        // The plugins are taken from the SDK, so these calls go through the same instances whose
        // startup lines were checked above.
        FacebookPlugin fb = imp.getFacebookPlugin();
        GoogleSdkProxy google = imp.getGoogleSdkProxy();
        AdjustPlugin adjust = imp.getAdjustPlugin();
        // Each step calls the matching report on Facebook, Google and Adjust together and expects
        // exactly one line per service.
        expect(() -> {
            fb.reportTutorial("intro", "lesson1", true);
            google.reportCompletedTutorial("intro", "lesson1", true);
            adjust.reportTutorial();
        }, "event=fb_mobile_tutorial_completion fb_content_id=lesson1 fb_mobile_content_view=intro fb_success=1",
                "event=tutorial_complete content=intro contentId=lesson1 success=1", "trackEvent token=tut777ggg777");
        expect(() -> {
            fb.reportAchievedLevel("10");
            google.reportAchievedLevel("10");
            adjust.reportAchievedLevel("10");
        }, "event=fb_mobile_level_achieved fb_level=10", "event=level_up level=10", "trackEvent token=lvl888hhh888 level=10");
        expect(() -> {
            fb.reportSpentCredits("shop", "sword", "gem", 60);
            google.reportSpentCredits("shop", "sword", "gem", 60);
            // Adjust's spent-credits call takes other arguments than the other two: the gold count
            // as the string "60" and a goods count of 1, which is logged as goods_count=1.0.
            adjust.reportSpentCredits("60", "weapon", "sword", 1);
        }, "event=fb_mobile_spent_credits valueToSum=60.0 fb_content_id=sword fb_content_type=gem fb_mobile_content_view=shop",
                "event=spend_virtual_currency content=shop contentId=sword content_type=gem num=60.0",
                "trackEvent token= event=spent_credits gold_count=60 goods_type=weapon goods_name=sword goods_count=1.0");
        expect(() -> {
            fb.reportUnlockedAchievement("boss");
            google.reportUnlockedAchievement("boss");
            adjust.reportUnlockedAchievement("boss");
        }, "event=fb_mobile_achievement_unlocked fb_description=boss", "event=unlock_achievement description=boss",
                "trackEvent token= event=unlocked_achievement description=boss");
        expect(() -> {
            fb.reportViewedContent("shop", "sword", "w1", Currency.USD, 1.5);
            google.reportViewedContent("shop", "sword", "w1", Currency.USD, 1.5);
            // Adjust's line has no revenue= part although a price is given: currency and price
            // travel as callback parameters after event=viewed_content.
            adjust.reportViewedContent("shop", "sword", "w1", Currency.USD, 1.5);
        }, "event=fb_mobile_content_view valueToSum=1.5 fb_content_id=w1 fb_content_type=shop fb_currency=USD fb_mobile_content_view=sword",
                "event=select_content content=sword contentId=w1 content_type=shop currency=USD price=1.5",
                "trackEvent token= event=viewed_content content_type=shop content=sword content_id=w1 currency=USD price=1.5");
        expect(() -> {
            fb.reportInvite();
            google.reportInvite();
            adjust.reportInvite();
        }, "event=invite", "event=invite", "trackEvent token=inv555eee555");
        expect(() -> {
            fb.reportShare();
            google.reportShare();
            // Unlike invite, which has its own Adjust token, share goes with an empty token and an
            // event=share parameter.
            adjust.reportShare();
        }, "event=share", "event=share", "trackEvent token= event=share");
        // Facebook's and Firebase's wrappers send nothing for a pass number (empty bodies); Adjust has a token for it
        ShadowLog.clear();
        fb.reportPassNum(3);
        google.reportPassNum(3);
        adjust.reportPassNum(3);
        // Only Adjust is asserted here; the pass number travels as pass_num=3 next to its own
        // token.
        assertEquals(line("trackEvent token=psn666fff666 pass_num=3"), logs(ADJUST));
    }

    @Test
    public void facebookAndGoogleCallsReachTheirServices() throws Exception {
        // The plugins swallow a failed call and only print it: nothing may be printed
        PrintStream err = System.err;
        // Everything written to System.err until the finally block lands in this buffer; autoflush
        // makes each println reach it at once.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            // Started with a VIEW intent for the promo URL, which the first fetchDeferredLink
            // below must hand back; the same call made with game must give an empty url.
            Activity activity = Robolectric.buildActivity(Activity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/promo"))).setup().get();
            FacebookPlugin fb = imp.getFacebookPlugin();
            // The same callback manager goes into every dialog, the login registration and each
            // onActivityResult, which is how a result gets routed to callBack.
            Object callbacks = fb.getCallbackManager();
            List<String> results = new ArrayList<>();
            // Records each share or invite outcome as one string, so order and content are checked
            // by one assert.
            CallBack.ShareCallBack callBack = new CallBack.ShareCallBack() {
                public void onSuccess(String postId) {
                    results.add(postId);
                }

                public void onCancel() {
                    results.add("cancel");
                }

                public void onError(String error) {
                    results.add("error " + error);
                }
            };

            fb.shareLink(activity, fb.getShareDialog(activity, callbacks, callBack), "https://example.com/game", "cannot share");
            // The share dialog shows up only as the activity it started for a result; its request
            // code is reused to hand the result back.
            IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("com.facebook.SHARE", share.intent.getAction());
            assertEquals("https://example.com/game", share.intent.getStringExtra("content_url"));
            fb.onActivityResult(callbacks, share.requestCode, Activity.RESULT_OK, new Intent().putExtra("post_id", "p1"));

            fb.showInvite(fb.getInviteDialog(activity, callbacks, callBack), "Join me");
            IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("Join me", invite.intent.getStringExtra("message"));
            fb.onActivityResult(callbacks, invite.requestCode, Activity.RESULT_OK,
                    new Intent().putExtra("request_id", "r1").putExtra("to", new String[]{"f1", "f2"}));
            // The share gave "p1"; the invite result reaches onSuccess as JSON built from
            // request_id and the to array. Any cancel or error entry would break the equality.
            assertEquals(Arrays.asList("p1", "{\"request\":\"r1\",\"to\":[\"f1\",\"f2\"]}"), results);

            FrameLayout like = fb.getLikeView(activity);
            // The button is the first child of the like view's first child, so this cast fails if
            // that layout changes.
            Button likeButton = (Button) ((ViewGroup) like.getChildAt(0)).getChildAt(0);
            assertFalse(likeButton.isEnabled());
            fb.setLikeObject(like, "gamepage");
            assertTrue(likeButton.isEnabled());

            // a token and user id after a Facebook login; none after log out
            fb.registerLoginCallback(callbacks, null);
            fb.login(activity);
            IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
            fb.onActivityResult(callbacks, login.requestCode, Activity.RESULT_OK,
                    new Intent().putExtra("user_id", "u1").putExtra("access_token", "t1"));
            // After a login result with user_id u1 and access_token t1, the token reads as
            // unexpired with both values; after logOut both read as empty strings and it counts as
            // expired.
            assertEquals(Arrays.asList(false, "u1", "t1"), Arrays.asList(fb.isTokenExpired(), fb.getCurrentUserId(), fb.getCurrentToken()));
            fb.logOut();
            assertEquals(Arrays.asList(true, "", ""), Arrays.asList(fb.isTokenExpired(), fb.getCurrentUserId(), fb.getCurrentToken()));

            // deferred app link (empty when none) and advertising id arrive on a background thread
            BlockingQueue<String> answers = new LinkedBlockingQueue<>();
            fb.fetchDeferredLink(activity, url -> answers.add(url + onThread()));
            assertEquals("https://example.com/promo background", answers.poll(5, TimeUnit.SECONDS));
            fb.fetchDeferredLink(game, url -> answers.add(url + onThread()));
            assertEquals(" background", answers.poll(5, TimeUnit.SECONDS));
            imp.getGoogleSdkProxy().fetchAdvertId(activity, id -> answers.add(id + onThread()));
            // The advertising id must be 36 lowercase hex digits and dashes, the UUID text form.
            assertTrue(answers.poll(5, TimeUnit.SECONDS).matches("[0-9a-f-]{36} background"));

            imp.getGoogleSdkProxy().logout(activity);
            // idle runs whatever is queued on the main looper, so any work the logout left there
            // runs, and can print, before System.err is restored.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            System.setErr(err);
        }
        // Any text the plugins printed for a swallowed failure makes this fail and shows that
        // text.
        assertEquals("", printed.toString());
    }

    /**
     * Tells which thread a callback ran on by asking the main looper whether it is the current
     * thread.
     */
    private static String onThread() {
        return Looper.getMainLooper().isCurrentThread() ? " main" : " background";
    }

    @Test
    public void absentPluginStaysSilent() {
        // isClassNull must be true for this to test the absent case. After that, toPay, terminate
        // and restartPlugin must not throw and must call no PayCallback method, since each of
        // those methods fails the test.
        OneStorePlugin store = new OneStorePlugin(game, 0, "key");
        assertTrue(store.isClassNull());
        PayCallback noCall = new PayCallback() {
            public void onPayStarted() {
                fail("started");
            }

            public void onPaySucceeded(String purchase) {
                fail("succeeded");
            }

            public void onPayFailed(String error) {
                fail("failed");
            }

            public void onPayCancelled() {
                fail("cancelled");
            }
        };
        store.toPay("gem60", "60 gems", "gems", "code", noCall);
        store.terminate();
        store.restartPlugin();
    }
}
