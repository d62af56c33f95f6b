/*
 * Drives ShunbDySdk.pay through its screens. Before login the pay fails. After login PayActivity
 * opens, unless the server forces in-app pay, in which case Pay3Activity opens. The web checkout
 * tests build PayActivity from the started intent and run PayWayActivity from the request it
 * makes. A Consumer makes the choice, and the picker's result is handed back to the pay screen.
 * Gateway callbacks are simulated by calling the WebView client's shouldOverrideUrlLoading, and
 * each outcome is read from the game's results list.
 */
package com.talvavia.dysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;

import com.talvavia.dysdk.common.model.ResNames;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.entity.PayWay;
import com.talvavia.dysdk.ui.activity.Pay3Activity;
import com.talvavia.dysdk.ui.activity.PayActivity;
import com.talvavia.dysdk.ui.activity.PayWayActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pay from the game's call: the pay config picks the pay screen, and the web checkout.
 */
public class PayFlowTest extends SdkTestBase {
    private static final String GRID = "shunbdy_sdk_payway_gridview";
    /**
     * The ext "order-7" is what every PayResult and every forwarded PayParams is expected to
     * carry.
     */
    private final PayParams order = new PayParams().setProductId("gem60").setProductName("60 gems")
            .setFee(0.99).setCurrency(PayParams.Currency.USD).setExt("order-7");
    /**
     * Each payAndPick call replaces this controller, so it always drives the most recent pay
     * screen's lifecycle.
     */
    private ActivityController<PayActivity> payScreen;

    @Test
    public void payConfigOpensWebOrInAppCheckout() throws Exception {
        // Called before logIn, so the pay is expected to fail. The dialog shown meanwhile must be
        // dismissed.
        ShunbDySdk.getInstance().pay(game, order);
        waitUntil(() -> !game.results.isEmpty());
        assertResult(PayResult.Status.FAIL, "请先登录");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        logIn();
        // Without forced in-app pay, a logged-in pay opens the web checkout screen.
        assertEquals(PayActivity.class.getName(), payIntent().getComponent().getClassName());
        server.setForceAppPay(true);
        Intent inApp = payIntent();
        assertEquals(Pay3Activity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("order-7", ((PayParams) inApp.getParcelableExtra("payParams")).getExt());
        // The two results are the failed pay and the login. Opening pay screens adds none.
        assertEquals(2, game.results.size()); // the failed pay and the login
    }

    @Test
    public void webCheckoutPaysByPayPal() throws Exception {
        logIn();
        List<String> shown = new ArrayList<>();
        // This choice first checks every grid item's icon and label, then picks PayPal.
        PayActivity pay = payAndPick(picker -> {
            GridView grid = view(picker, GRID);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // The adapter builds each item view. Its icon's content description carries the
                // pay way's name, which is compared in order below.
                ImageView icon = grid.getAdapter().getView(i, null, grid)
                        .findViewById(ResNames.getInstance(picker).getId("shunbdy_sdk_payway_gridview_item_iview_icon"));
                assertNotNull(icon.getDrawable());
                shown.add(String.valueOf(icon.getContentDescription()));
            }
            pick(PayWay.PAYPAL).accept(picker);
        });
        assertEquals(Arrays.asList("PAYPAL", "MYCARD", "GOOGLE", "ZGOLD"), shown);
        WebView web = view(pay, "shunbdy_sdk_pay_webview");
        // The expected URL carries the order fields form-encoded, with the space in "60 gems"
        // written as "+", followed by an lt parameter.
        assertEquals("https://gateway.example/pay/paypal?productId=gem60&productName=60+gems&fee=0.99&currency=USD&ext=order-7&lt=th",
                shadowOf(web).getLastLoadedUrl());

        int before = game.results.size();
        // A status=200 URL with a transactionId is consumed (true) and adds exactly one result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://gateway.example/done?status=200&transactionId=T1"));
        assertEquals(before + 1, game.results.size());
        assertResult(PayResult.Status.SECCUSS, string("shunbdy_sdk_msg_succ_pay"));
        assertTrue(pay.isFinishing());
        assertTrue(logged("AppEventsLogger", "fb_mobile_purchase"));
        assertTrue(logged("FirebaseAnalytics", "ecommerce_purchase"));
        assertTrue(logged("Adjust", "tpp333ccc333"));
        // the page pauses with the pay screen and is released with it
        payScreen.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        payScreen.stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
    }

    @Test
    public void webCheckoutEndsInEachOutcome() throws Exception {
        logIn();
        // 其他结算台路径，qqes 成功
        PayActivity pay = payAndPick(pick(PayWay.MYCARD));
        WebView web = view(pay, "shunbdy_sdk_pay_webview");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://gateway.example/pay/mycard?productId=gem60&"));
        // A qqes URL is expected to end the pay as a success.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qqes://order/O1");
        assertResult(PayResult.Status.SECCUSS, string("shunbdy_sdk_msg_succ_pay"));

        // status=200 without a transaction id is no result; closeWindow fails
        pay = payAndPick(pick(PayWay.ZGOLD));
        web = view(pay, "shunbdy_sdk_pay_webview");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://gateway.example/pay/zgold?productId=gem60&"));
        int before = game.results.size();
        // status=200 without a transactionId is not consumed and adds no result.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://gateway.example/p?status=200"));
        assertEquals(before, game.results.size());
        // The qqy closeWindow URL ends the pay as a failure and finishes the screen.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "qqy://closeWindow");
        assertResult(PayResult.Status.FAIL, string("shunbdy_sdk_msg_fail_pay"));
        assertTrue(pay.isFinishing());

        // closing the picker, backing out of it, backing out of the pay screen: cancel
        payAndPick(picker -> click(picker, "shunbdy_sdk_payway_close"));
        assertResult(PayResult.Status.CANCEL, string("shunbdy_sdk_msg_fail_pay_cancel"));
        payAndPick(picker -> picker.onBackPressed());
        assertResult(PayResult.Status.CANCEL, string("shunbdy_sdk_msg_fail_pay_cancel"));
        pay = payAndPick(pick(PayWay.PAYPAL));
        pay.onBackPressed();
        assertResult(PayResult.Status.CANCEL, string("shunbdy_sdk_msg_fail_pay_cancel"));
        assertTrue(pay.isFinishing());

        // Google goes to the in-app screen
        before = game.results.size();
        // Picking GOOGLE makes the pay screen start Pay3Activity with the same params and finish,
        // adding no result of its own.
        pay = payAndPick(pick(PayWay.GOOGLE));
        Intent inApp = shadowOf(pay).getNextStartedActivity();
        assertEquals(Pay3Activity.class.getName(), inApp.getComponent().getClassName());
        assertEquals("order-7", ((PayParams) inApp.getParcelableExtra("payParams")).getExt());
        assertTrue(pay.isFinishing());
        assertEquals(before, game.results.size());
    }

    /** The game pays; returns the screen the SDK starts. */
    private Intent payIntent() throws Exception {
        // The loop drains earlier started activities, so the peek and get below return the screen
        // this pay starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // 之前启动的界面（记录是全局的）
        }
        ShunbDySdk.getInstance().pay(game, order);
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        // The dialog shown while the server answers must be dismissed once the screen starts.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return shadowOf(game).getNextStartedActivity();
    }

    /** Pays by web checkout and hands the picker's result back to the pay screen. */
    private PayActivity payAndPick(Consumer<PayWayActivity> choice) throws Exception {
        // setup() runs the pay screen's lifecycle, during which it starts the picker for a result.
        payScreen = Robolectric.buildActivity(PayActivity.class, payIntent()).setup();
        PayActivity pay = payScreen.get();
        ShadowActivity.IntentForResult request = shadowOf(pay).getNextStartedActivityForResult();
        // 100001 is the request code the pay screen is expected to use for the picker.
        assertEquals(100001, request.requestCode);
        // The picker is built from the request's own intent, as a real launch would be.
        PayWayActivity picker = Robolectric.buildActivity(PayWayActivity.class, request.intent).setup().get();
        choice.accept(picker);
        // The choice must finish the picker. Only then does its result code and intent exist to
        // hand back.
        assertTrue(picker.isFinishing());
        // receiveResult matches the request intent and calls the pay screen's onActivityResult
        // with the picker's result.
        shadowOf(pay).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        return pay;
    }

    private static Consumer<PayWayActivity> pick(PayWay way) {
        return picker -> {
            GridView grid = view(picker, GRID);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                // Items are compared by identity with the enum constant. performItemClick takes a
                // null view, the position and the pay way's id.
                if (grid.getAdapter().getItem(i) == way) {
                    grid.performItemClick(null, i, way.getId());
                }
            }
        };
    }

    private void assertResult(PayResult.Status status, String message) {
        PayResult result = (PayResult) game.results.get(game.results.size() - 1);
        assertEquals(status, result.getStatus());
        assertEquals(message, result.getErrorMsg());
        assertEquals("order-7", result.getExtra());
    }
}
