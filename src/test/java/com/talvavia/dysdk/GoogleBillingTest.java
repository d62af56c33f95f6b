/*
 * Drives Google in-app payments end to end. The before-method makes the application resolve and
 * bind the billing intent to an InAppBillingStandIn that knows one SKU. The tests then log in,
 * call ShunbDySdk.pay while the server forces in-app pay, and take the buy Intent from the
 * activity's intent-sender request. They feed purchase results back through onActivityResult and
 * read each PayResult from the game's results list. One test drives PayHelper directly with a
 * freshly generated RSA key, to check that a purchase whose signature does not verify is rejected.
 */
package com.talvavia.dysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Base64;

import com.android.vending.billing.InAppBillingStandIn;
import com.talvavia.dysdk.business.http.response.PurchaseVerifyResponse;
import com.talvavia.dysdk.common.callback.PayCallback;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.google.pay.PayHelper;
import com.talvavia.dysdk.model.PayRequests;
import com.talvavia.dysdk.ui.activity.Pay3Activity;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Pay by Google in-app billing, from the game's pay call, against the billing stand-in bound as
 * the Play Store service.
 */
public class GoogleBillingTest extends SdkTestBase {
    /**
     * assertResult expects the ext "order-9" to come back as every result's extra.
     */
    private final PayParams order = new PayParams().setProductId("gem60").setProductName("60 gems")
            .setFee(0.99).setCurrency(PayParams.Currency.USD).setExt("order-9");

    @Before
    public void bindPlayStore() {
        Application app = RuntimeEnvironment.getApplication();
        // Two registrations are needed. The resolve info lets the package manager resolve this
        // explicit intent to a service. The application shadow then hands playStore back as the
        // bound service for that component.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.android.vending";
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        InAppBillingStandIn playStore = new InAppBillingStandIn(app);
        // Only gem60 is registered, which matches the order's product id and the SKU asserted
        // below.
        playStore.addSku("gem60", "US$0.99");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name), playStore);
    }

    @Test
    public void googleBillingPays() throws Exception {
        logIn();
        Pay3Activity pay = payInApp();
        // null is passed as the previous request because none has been made yet in this test.
        Intent buy = buyIntent(pay, null);
        assertEquals("gem60", buy.getStringExtra("sku"));
        assertEquals("inapp", buy.getStringExtra("type"));
        // logged searches the Robolectric log for the tag, so this checks an entry written before
        // any purchase result arrives.
        assertTrue(logged("Adjust", "ord222bbb222"));

        // 10000 is the request code that buyIntent asserted. "sig" is passed as the signature.
        shadowOf(pay).callOnActivityResult(10000, Activity.RESULT_OK, purchase(buy, "sig"));
        // The pay ends only after the server's verification answer, which arrives on the main
        // looper that waitUntil pumps.
        waitUntil(pay::isFinishing);
        assertResult(PayResult.Status.SECCUSS, string("shunbdy_sdk_msg_succ_pay"));
        assertTrue(logged("Adjust", "ggp444ddd444"));
        assertTrue(logged("AppEventsLogger", "fb_mobile_purchase"));
        assertTrue(logged("FirebaseAnalytics", "ecommerce_purchase"));
        // the server verified it: the order is paid now
        Intent again = purchase(buy, "sig");
        // A one-element array lets the lambda store the response while waitUntil polls for it.
        PurchaseVerifyResponse[] verify = new PurchaseVerifyResponse[1];
        PayRequests.verifyGooglePurchase(Map.of("inapp_purchase_data", again.getStringExtra("INAPP_PURCHASE_DATA"),
                "inapp_data_signature", "sig"), r -> verify[0] = r);
        waitUntil(() -> verify[0] != null);
        assertEquals("订单已支付", verify[0].getMessage());
    }

    @Test
    public void cancelAndBillingErrorEndThePay() throws Exception {
        logIn();
        Pay3Activity pay = payInApp();
        buyIntent(pay, null);
        // A cancel needs no waiting: the result and the finish are asserted right after the call.
        shadowOf(pay).callOnActivityResult(10000, Activity.RESULT_CANCELED, null);
        assertResult(PayResult.Status.CANCEL, string("shunbdy_sdk_msg_fail_pay_cancel"));
        assertTrue(pay.isFinishing());

        pay = payInApp();
        buyIntent(pay, null);
        // RESULT_OK with a non-zero RESPONSE_CODE and no purchase data is expected to fail with
        // the billing error message, not succeed.
        shadowOf(pay).callOnActivityResult(10000, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        assertResult(PayResult.Status.FAIL, string("shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_ERROR"));
        assertTrue(pay.isFinishing());
    }

    @Test
    public void consoleKeyRejectsPurchaseWhoseSignatureFails() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        // The helper is given the Base64 (no wrap) X.509 encoding of the generated public key, so
        // it checks signatures made by the matching private key.
        PayHelper helper = new PayHelper(game, 3, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
        List<String> outcomes = new ArrayList<>();
        PayCallback callback = new PayCallback() {
            public void onPayStarted() {
            }

            public void onPaySucceeded(String purchase) {
                outcomes.add("ok");
            }

            public void onPayFailed(String error) {
                outcomes.add(error);
            }

            public void onPayCancelled() {
                outcomes.add("cancel");
            }
        };
        // last holds the previous intent-sender request, so the second pass waits for a new one.
        // Both passes run on the same game activity.
        ShadowActivity.IntentSenderRequest last = null;
        // The first pass is signed correctly. The second flips the lowest bit of the signature's
        // first byte.
        for (boolean tampered : new boolean[]{false, true}) {
            helper.toPay("gem60", "inapp", "payload-1", callback);
            Intent buy = buyIntent(game, last);
            last = shadowOf(game).getLastIntentSenderRequest();
            // The purchase is built unsigned. The extra is then overwritten with a SHA1withRSA
            // signature over the UTF-8 bytes of INAPP_PURCHASE_DATA.
            Intent result = purchase(buy, null);
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(keys.getPrivate());
            signer.update(result.getStringExtra("INAPP_PURCHASE_DATA").getBytes(StandardCharsets.UTF_8));
            byte[] signature = signer.sign();
            // XOR with 0 leaves the byte unchanged, and XOR with 1 flips its lowest bit, so only
            // the tampered pass changes the signature.
            signature[0] ^= tampered ? 1 : 0;
            helper.onActivityResult(10000, Activity.RESULT_OK,
                    result.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature, Base64.NO_WRAP)));
        }
        // The correct signature gives "ok" and the flipped one the general failure message. A
        // cancel or a third entry would fail this check.
        assertEquals(List.of("ok", string("shunbdy_sdk_msg_fail_pay")), outcomes);
    }

    /** The game pays; the server forces in-app pay. */
    private Pay3Activity payInApp() throws Exception {
        // The loop drains every queued started activity, so the peek below sees only the screen
        // this pay starts.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // 之前启动的界面（记录是全局的）
        }
        // With in-app pay forced, the pay call is expected to open Pay3Activity, which openStarted
        // checks.
        server.setForceAppPay(true);
        ShunbDySdk.getInstance().pay(game, order);
        waitUntil(() -> shadowOf(game).peekNextStartedActivity() != null);
        return openStarted(game, Pay3Activity.class);
    }

    /** Waits for the buy screen (request code 10000) and returns the Intent it carries. */
    private static Intent buyIntent(Activity activity, ShadowActivity.IntentSenderRequest previous) throws Exception {
        // The comparison is by identity: it waits for a request object different from previous.
        // With null, any request satisfies it.
        waitUntil(() -> shadowOf(activity).getLastIntentSenderRequest() != previous);
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(10000, request.requestCode);
        // send() starts the carried intent, which lands in the application's started-activity
        // queue read on the next line.
        request.send();
        Intent buy = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.vending.billing.PURCHASE", buy.getAction());
        return buy;
    }

    /** The purchase result the Play Store hands back for the buy screen. */
    private static Intent purchase(Intent buy, String signature) throws Exception {
        // The purchase data echoes the buy intent's packageName, sku and developerPayload, so it
        // matches the request it answers. orderId and purchaseToken are fixed.
        String data = new JSONObject().put("orderId", "GPA.1").put("packageName", buy.getStringExtra("packageName"))
                .put("productId", buy.getStringExtra("sku")).put("purchaseToken", "token-1")
                .put("developerPayload", buy.getStringExtra("developerPayload")).toString();
        // A RESPONSE_CODE of 0 marks the result as a purchase. The signature extra may be null.
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    private void assertResult(PayResult.Status status, String message) {
        // Only the latest result is checked, so each call asserts whatever the pay reported last.
        PayResult result = (PayResult) game.results.get(game.results.size() - 1);
        assertEquals(status, result.getStatus());
        assertEquals(message, result.getErrorMsg());
        assertEquals("order-9", result.getExtra());
    }
}
