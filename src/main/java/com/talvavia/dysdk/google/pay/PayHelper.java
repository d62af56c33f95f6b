/*
 * Drives one in-app purchase at a time against the Google Play billing service, bound through the
 * IInAppBillingService AIDL interface. toPay stores the product, item type, payload and callback
 * in fields, checks that the store service can be resolved, and binds; onServiceConnected probes
 * support for "inapp" and "subs", sets serviceStatus and calls the stored connect callback.
 * startPurchase then chains a details query, an owned-purchases query and an optional consume
 * before launchBuyIntent opens the purchase screen with request code 10000, whose result must be
 * forwarded by the host Activity to onActivityResult. Blocking billing calls run on a five-thread
 * pool, and their results are posted back through a main-looper Handler. The pay-outcome helpers
 * clear payCallback after reporting, so each toPay gets at most one final outcome.
 */
package com.talvavia.dysdk.google.pay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.talvavia.dysdk.common.callback.PayCallback;
import com.talvavia.dysdk.common.entity.ApiResult;
import com.talvavia.dysdk.common.model.ResNames;
import com.talvavia.dysdk.common.utils.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 谷歌支付逻辑的Helper封装工具类
 *
 */

public final class PayHelper {

    /**
     * Success
     */
    public static final int RESPONSE_OK = 0;
    /**
     * User canceled
     */
    private static final int RESPONSE_USER_CANCELED = 1;

    /**
     * Codes 2 to 6 and the two around them are compared with RESPONSE_CODE values returned by the
     * billing service, and are mainly used as keys into resMaps to pick a message.
     */
    private static final int RESPONSE_SERVICE_UNAVAILABLE = 2;

    private static final int RESPONSE_BILLING_UNAVAILABLE = 3;

    private static final int RESPONSE_ITEM_UNAVAILABLE = 4;

    private static final int RESPONSE_DEVELOPER_ERROR = 5;

    private static final int RESPONSE_ERROR = 6;

    private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    /**
     * Failure to consume since item is not owned
     */
    private static final int RESPONSE_ITEM_NOT_OWNED = 8;

    /**
     * Maps a billing response code to a resource key name, not to display text; getErrorMessage
     * resolves the key through ResNames, and codes not in the map give "unknown error".
     */
    private static final HashMap<Integer, String> resMaps = new HashMap<>();

    static {
        resMaps.put(RESPONSE_OK, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_OK");
        resMaps.put(RESPONSE_USER_CANCELED, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_USER_CANCELED");
        resMaps.put(RESPONSE_SERVICE_UNAVAILABLE, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE");
        resMaps.put(RESPONSE_BILLING_UNAVAILABLE, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
        resMaps.put(RESPONSE_ITEM_UNAVAILABLE, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE");
        resMaps.put(RESPONSE_DEVELOPER_ERROR, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_DEVELOPER_ERROR");
        resMaps.put(RESPONSE_ERROR, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_ERROR");
        resMaps.put(RESPONSE_ITEM_ALREADY_OWNED, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
        resMaps.put(RESPONSE_ITEM_NOT_OWNED, "shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED");
    }

    /**
     * Set in onServiceConnected and nulled in onServiceDisconnected; querySkuDetails,
     * queryPurchases and consumePurchases check it for null before queuing work and fail with
     * serverNullMessage.
     */
    private IInAppBillingService billingService;
    /**
     * 是否支持內購
     */
    private boolean inAppSupported = false;
    /**
     * 是否支持订阅
     */
    private boolean subsSupported = false;
    /**
     * 支持服务的连接状态
     */
    private Status serviceStatus = Status.SERVICE_CONNECT_STATUS_NOT;
    /**
     * Holds the callback from the latest connectPayService call, which is stored before any
     * checks; onServiceConnected reports to whichever callback is stored when the bind completes.
     */
    private ResultCallback<Status> connectCallback;
    /**
     * Fixed pool of five threads created per instance; every getSkuDetails, getPurchases and
     * consumePurchase IPC runs here so the main thread is not blocked.
     */
    private ExecutorService executor;
    /**
     * Bound to the main looper, so results from executor tasks reach their callbacks on the main
     * thread, where launchBuyIntent can start an activity.
     */
    private Handler handler;
    private final String packageName;
    /**
     * Overwritten by the constructor and passed as the API version to every billing call,
     * including the isBillingSupported probes.
     */
    private int apiVersion = 5;

    /**
     * When blank after trimming, signature checks are skipped both in onActivityResult and in
     * queryPurchases.
     */
    private String publicKey = "";
    /**
     * The activity, itemType, productId, developerPayload and payCallback fields hold one
     * purchase's state; a second toPay before the first finishes overwrites them and the pending
     * steps read the new values.
     */
    private Activity activity;
    private ItemType itemType;
    private String productId;
    private String developerPayload;
    private PayCallback payCallback;

    private ResNames resNames;
    /**
     * These three messages are replaced in the constructor with resource strings; only the
     * item-type one has a fallback text here.
     */
    private String itemTypeErrorMessage = "itemType Error";
    private String serverNullMessage = "";
    private String emptyProductMessage = "";

    /**
     * 本地服务
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // This connection object is passed both to bindService and to unbindService.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            logDebug("Billing service disconnected.");
            // Clearing the binder makes later query and consume calls fail fast; the DISCONNECTED
            // status is not handled by the early returns in connectPayService, so the next call
            // binds again.
            billingService = null;
            serviceStatus = Status.SERVICE_CONNECT_STATUS_DISCONNECTED;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            logDebug("Billing service connected.");
            // Wraps the raw binder so that every later billing call goes through this proxy.
            billingService = IInAppBillingService.Stub.asInterface(service);
            try {
                // 测试支持版本
                if (billingService.isBillingSupported(apiVersion, packageName, ItemType.ITEM_TYPE_INAPP.getValue()) == RESPONSE_OK) {
                    inAppSupported = true;
                } else {
                    inAppSupported = false;
                    logDebug("你的google play 服务不支持版本为 " + apiVersion + " 的内支付服务");
                }

                if (billingService.isBillingSupported(apiVersion, packageName, ItemType.ITEM_TYPE_SUBS.getValue()) == RESPONSE_OK) {
                    subsSupported = true;
                } else {
                    subsSupported = false;
                    logDebug("你的google play 服务不支持版本为 " + apiVersion + " 的订阅支付服务");
                }
                // Reached only when both probes returned without throwing, even if neither type is
                // supported.
                serviceStatus = Status.SERVICE_CONNECT_STATUS_SECCUSS;

            } catch (RemoteException e) {
                // A RemoteException during probing marks the connection FAIL, and the stored
                // callback is still notified below.
                serviceStatus = Status.SERVICE_CONNECT_STATUS_FAIL;
                e.printStackTrace();
            }
            // Android delivers this method on the main thread, so the connect callback and the
            // startPurchase chain it starts run there.
            if (connectCallback != null)
                connectCallback.onResult(serviceStatus);
        }
    };

    /**
     * @param activity   --上下文对象
     * @param apiVersion
     */
    public PayHelper(Activity activity, int apiVersion) {
        // Delegates with an empty key, which turns signature verification off.
        this(activity, apiVersion, "");
    }

    /**
     * @param activity
     * @param publicKey  -- 谷歌Console密钥，可为空，为空不进行验证signature
     * @param apiVersion
     */
    public PayHelper(Activity activity, int apiVersion, String publicKey) {

        // Thrown before any field is assigned, so a null activity never leaves a half-built
        // helper.
        if (activity == null) throw new NullPointerException("activity is null");

        this.activity = activity;
        this.apiVersion = apiVersion;
        // Used as the package argument in every billing call.
        packageName = activity.getPackageName();

        // Must run before the message lookups below, because getResString reads resNames.
        resNames = ResNames.getInstance(activity);
        executor = Executors.newFixedThreadPool(5);
        handler = new Handler(Looper.getMainLooper());

        // A null key becomes ""; trimming means a key made only of whitespace also disables
        // verification.
        this.publicKey = (publicKey == null) ? "" : publicKey.trim();
        itemTypeErrorMessage = getResString("shunbdy_sdk_msg_pay3_item_type_error");
        serverNullMessage = resNames.getString("shunbdy_sdk_msg_pay3_server_null");
        emptyProductMessage = resNames.getString("shunbdy_sdk_msg_pay3_empty_product_id");
    }

    /**
     * 使用此帮助工具类必须在不使用时调用该方法；
     * 使用过程中如果Activity有关闭的可能，务必在Activity中不使用时调用该方法
     */
    public void disPayServiceConnection() {
        // Only SECCUSS and CONNECTING lead to an unbind; in every other state the method returns
        // without touching the service.
        if (activity == null) throw new NullPointerException("activity is null");
        if (getServiceStatus() != Status.SERVICE_CONNECT_STATUS_SECCUSS &&
                getServiceStatus() != Status.SERVICE_CONNECT_STATUS_CONNECTING) {
            return;
        }
        if (serviceStatus == Status.SERVICE_CONNECT_STATUS_DISCONNECTED) {
            LogHelper.e("disConnection", "已断开谷歌支付服务");
        } else {
            // Android does not call onServiceDisconnected for an explicit unbind, so serviceStatus
            // and billingService keep their current values after this line.
            this.activity.unbindService(serviceConnection);
        }
    }

    /**
     * @param productId            --商品id
     * @param itemType             --"inapp"(一次性商品)，“subs”（订阅商品）
     * @param developerPayload     --商家开发者指定的字符串
     * @param callback --支付回调
     */
    public void toPay(String productId, String itemType, String developerPayload, PayCallback callback) {
        if (activity == null) throw new NullPointerException("activity is null");

        // The arguments are stored before validation so that failure reports below reach this
        // callback.
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.payCallback = callback;

        // The string comparison is exact and case-sensitive: "inapp" gives ITEM_TYPE_INAPP, "subs"
        // gives ITEM_TYPE_SUBS, and anything else, such as "SUBS" or null, leaves itemType null.
        if (ItemType.ITEM_TYPE_INAPP.getValue().equals(itemType)) {
            this.itemType = ItemType.ITEM_TYPE_INAPP;
        } else {
            this.itemType = null;
        }
        if (this.itemType == null) {
            if (ItemType.ITEM_TYPE_SUBS.getValue().equals(itemType)) {
                this.itemType = ItemType.ITEM_TYPE_SUBS;
            }
        }

        // 判断google支付服务是否可用
        if (!this.isPayServiceAvailable()) {
            // The availability check comes first, so on a device without the store service the
            // item-type error is never reported.
            onPayFailed(getResString("shunbdy_sdk_msg_google_pay_support_not"));
            return;
        }

        if (this.itemType == null) {
            onPayFailed(getResString("shunbdy_sdk_msg_pay3_item_type_error"));
            return;
        }

        // connectPayService may answer synchronously (already connected, still connecting, or
        // unsupported) or later from onServiceConnected.
        connectPayService(new ResultCallback<Status>() {
            @Override
            public void onResult(Status result) {
                logDebug("_payServiceConnected " + result.name());
                // Any status other than SECCUSS fails the purchase; a bind that is still
                // CONNECTING counts as a failure here.
                if (result != Status.SERVICE_CONNECT_STATUS_SECCUSS) {
                    onPayFailed(getResString("shunbdy_sdk_msg_pay3_fail_connect_pay_service"));
                    return;
                }

                // Read again from the field because this callback can run after another toPay has
                // changed it.
                if (PayHelper.this.itemType == null) {
                    onPayFailed(getResString("shunbdy_sdk_msg_pay3_item_type_error"));
                    return;
                }
                startPurchase();

            }
        });
    }

    /**
     * 在Activity的onActivityResult中调用，其中
     * RESULT_OK = -1,
     * RESULT_CANCELED = 0
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 10000 is the request code that launchBuyIntent passes to startIntentSenderForResult;
        // results with other request codes are ignored.
        if (requestCode == 10000) {
            // RESULT_CANCELED (0) reports a cancel, and any result code other than RESULT_OK (-1)
            // reports a plain failure.
            if (resultCode == Activity.RESULT_CANCELED) {
                onPayCancelled();
            } else if (resultCode != Activity.RESULT_OK) {
                onPayFailed(getResString("shunbdy_sdk_msg_fail_pay"));
            } else {
                // A missing RESPONSE_CODE extra defaults to RESPONSE_OK, so the purchase data is
                // read in that case.
                int responseCode = data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);

                if (responseCode != RESPONSE_OK) {
                    onPayFailed(getErrorMessage(responseCode));
                    return;
                }

                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                // 验证签名
                if (!(publicKey == null || publicKey.trim().length() <= 0)) {
                    if (purchaseData == null || dataSignature == null
                            || !SignatureVerifier.verify(publicKey, purchaseData, dataSignature)) {
                        logDebug("Purchase signature verification **FAILED**.");
                        onPayFailed(getResString("shunbdy_sdk_msg_fail_pay"));
                        return;
                    }
                    logDebug("Purchase signature verification true");
                }
                // The success payload is a JSON string with keys purchaseData and dataSignature;
                // org.json's put drops a key whose value is null, so when verification is off and
                // both extras are missing the payload is "{}".
                JSONObject obj = new JSONObject();
                try {
                    obj.put("purchaseData", purchaseData);
                    obj.put("dataSignature", dataSignature);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                onPaySucceeded(obj.toString());
            }
        }
    }

    // 错误消息
    private String getErrorMessage(int responseCode) {
        // For example, code 7 resolves the ITEM_ALREADY_OWNED resource, and -1 (the value
        // querySkuDetails uses when RESPONSE_CODE is missing) gives "unknown error".
        return resMaps.containsKey(responseCode) ? getResString(resMaps.get(responseCode)) : "unknown error";
    }

    // 是否支持内支付
    private boolean isInAppSupported() {
        return inAppSupported;
    }

    // 是否支持订阅支付
    private boolean isSubsSupported() {
        return subsSupported;
    }

    // 当前服务的状态
    private final Status getServiceStatus() {
        return serviceStatus;
    }

    // 是否安装可用的谷歌支付服务
    private boolean isPayServiceAvailable() {
        // Checked again on every call, with no caching.
        if (activity == null) throw new NullPointerException("activity is null");
        boolean result = false;
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // Returns true when at least one service in the store package answers the billing BIND
        // action.
        List<ResolveInfo> intentServices = activity.getPackageManager().queryIntentServices(serviceIntent, 0);
        if (intentServices != null && intentServices.size() != 0)
            result = true;

        return result;
    }

    // 连接谷歌支付服务
    private void connectPayService(ResultCallback<Status> result) {
        if (activity == null) throw new NullPointerException("activity is null");

        // Stored even on the early-return paths, replacing any callback still waiting for a bind.
        connectCallback = result;

        logDebug("currStatus " + getServiceStatus().name());

        if (!isPayServiceAvailable()) {
            // This availability check runs before the status checks, so an unresolvable service
            // always reports SUPPORT_NOT.
            serviceStatus = Status.SERVICE_CONNECT_STATUS_SUPPORT_NOT;
            result.onResult(serviceStatus);
            return;
        }

        // Already connected: the callback runs at once on the caller's thread and nothing is
        // bound.
        if (getServiceStatus() == Status.SERVICE_CONNECT_STATUS_SECCUSS) {//已连接，直接回调
            if (result != null)
                result.onResult(getServiceStatus());
            return;
        } else if (getServiceStatus() == Status.SERVICE_CONNECT_STATUS_CONNECTING) {
            if (result != null)
                result.onResult(getServiceStatus());
            return; // 连接中
        }
        // A SUPPORT_NOT status from an earlier call is kept even after the service has become
        // resolvable, so this branch reports it again without binding.
        if (getServiceStatus() == Status.SERVICE_CONNECT_STATUS_SUPPORT_NOT) {
            result.onResult(getServiceStatus());
            return;// 当前设备或者账号不支持谷歌支付，返回
        }
        // Set before bindService so that a call arriving during the bind takes the CONNECTING
        // branch instead of binding a second time.
        serviceStatus = Status.SERVICE_CONNECT_STATUS_CONNECTING;
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void querySkuDetails(final String skuid, final ItemType type, final ResultCallback<ApiResult<ArrayList<SkuDetails>>> callback) {
        // Wraps the single id in a one-element list; a null id is filtered out later and ends in
        // emptyProductMessage.
        querySkuDetails(Arrays.asList(skuid), type, callback);
    }

    // 查询商品详细信息
    private void querySkuDetails(final List<String> skuIds, final ItemType type,
                                 final ResultCallback<ApiResult<ArrayList<SkuDetails>>> callback) {

        // Used only for the synchronous failures below, which reach the callback on the caller's
        // thread, whereas executor results arrive through the handler.
        final ApiResult<ArrayList<SkuDetails>> result = new ApiResult<>();

        if (billingService == null) {
            if (callback != null) {
                result.fail().setMessage(serverNullMessage);
                callback.onResult(result);
            }
            return;
        }
        //查询类型不支持
        if (!ItemType.ITEM_TYPE_INAPP.equals(type) && !ItemType.ITEM_TYPE_SUBS.equals(type)) {
            if (callback != null) {
                result.fail().setMessage(itemTypeErrorMessage);
                callback.onResult(result);
            }
            return;
        }

        // Null and blank ids are dropped while order and duplicates are kept; for example ["a", "
        // ", null] becomes ["a"].
        final ArrayList<String> ids = new ArrayList<>();
        if (skuIds != null && skuIds.size() > 0) {
            for (String skuId : skuIds) {
                if (skuId != null && !skuId.trim().isEmpty())
                    ids.add(skuId);
            }
        }
        if (ids.size() == 0) {
            if (callback != null) {
                result.fail().setMessage(emptyProductMessage);
                callback.onResult(result);
            }
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResult<ArrayList<SkuDetails>> taskResult = new ApiResult<>();
                final ArrayList<SkuDetails> skuDetailsArrayList = new ArrayList<>();
                // The list is attached before the call, so even a failed result carries a list,
                // which may be empty.
                taskResult.setData(skuDetailsArrayList);
                try {
                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", ids);

                    // A blocking IPC, which is why this runs on an executor thread.
                    Bundle skuDetails = billingService.getSkuDetails(apiVersion, packageName, type.getValue(), querySkus);
                    // A missing RESPONSE_CODE becomes -1, which getErrorMessage turns into
                    // "unknown error".
                    int responseCode = skuDetails.getInt("RESPONSE_CODE", -1);
                    if (responseCode != RESPONSE_OK) {
                        String msg = getErrorMessage(responseCode);
                        taskResult.fail().setMessage(msg);
                    } else {
                        ArrayList<String> list = skuDetails.getStringArrayList("DETAILS_LIST");
                        if (list != null) {
                            for (String data : list) {
                                // Each DETAILS_LIST entry is wrapped in a SkuDetails tagged with
                                // the queried type.
                                skuDetailsArrayList.add(new SkuDetails(type, data));
                            }
                        }

                        // 查询不到商品详情时返回失败，给用户提示
                        if (skuDetailsArrayList.size() == 0) {
                            // An OK response with no details, as for an id the store does not
                            // return for this type, still counts as failure so that startPurchase
                            // stops before buying.
                            taskResult.fail().setMessage(resNames.getString("shunbdy_sdk_msg_pay3_buy_support_not_product"));
                        } else {
                            taskResult.markSuccess();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, from the IPC or from building a SkuDetails, marks the result
                    // failed and attaches the exception.
                    taskResult.fail().setException(e);
                } finally {
                    // Runs on every path, so the callback is always posted exactly once to the
                    // main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(taskResult);
                        }
                    });
                }
            }
        });
    }

    // 通过商品id查询购买信息
    private void queryPurchases(final String skuIds, final ItemType type,
                                final ResultCallback<ApiResult<PurchaseList>> callback) {
        // Single-id convenience overload; it filters ids the same way as querySkuDetails.
        queryPurchases(Arrays.asList(skuIds), type, callback);
    }

    private void queryPurchases(final List<String> skuIds, final ItemType type,
                                final ResultCallback<ApiResult<PurchaseList>> callback) {

        final ApiResult<PurchaseList> result = new ApiResult<>();

        if (billingService == null) {
            if (callback != null) {
                result.fail().setMessage(serverNullMessage);
                callback.onResult(result);
            }
            return;
        }
        //查询类型不支持
        if (!ItemType.ITEM_TYPE_INAPP.equals(type) && !ItemType.ITEM_TYPE_SUBS.equals(type)) {
            if (callback != null) {
                result.fail().setMessage(itemTypeErrorMessage);
                callback.onResult(result);
            }
            return;
        }

        final ArrayList<String> ids = new ArrayList<>();
        if (skuIds != null && skuIds.size() > 0) {
            for (String skuId : skuIds) {
                if (skuId != null && !skuId.trim().isEmpty())
                    ids.add(skuId);
            }
        }
        if (ids.size() == 0) {
            if (callback != null) {
                result.fail().setMessage(emptyProductMessage);
                callback.onResult(result);
            }
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResult<PurchaseList> taskResult = new ApiResult<>();
                final PurchaseList purchaseList = new PurchaseList();
                taskResult.setData(purchaseList);
                // Marked successful up front, so the early returns inside the loop still report
                // whatever was collected, unless a step marks it failed.
                taskResult.markSuccess();

                try {
                    //查询已购买的商品，分页读取直到没有continuation token
                    String token = null;
                    do {
                        // The first page is requested with a null token, and each later page uses
                        // the INAPP_CONTINUATION_TOKEN from the previous one.
                        Bundle ownedItems = billingService.getPurchases(apiVersion, packageName, type.getValue(), token);
                        // Bundle.getInt returns 0 when the key is missing, and 0 equals
                        // RESPONSE_OK.
                        int responseCode = ownedItems.getInt("RESPONSE_CODE");
                        if (responseCode != RESPONSE_OK) {
                            // A return inside try still runs the finally block, so this failure is
                            // posted to the callback.
                            taskResult.setMessage(getErrorMessage(responseCode)).fail();
                            return;
                        }
                        token = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
                        // If any of the three lists is missing, the query stops and keeps its
                        // success status with the items from earlier pages.
                        if (!(ownedItems.containsKey("INAPP_PURCHASE_ITEM_LIST")
                            && ownedItems.containsKey("INAPP_PURCHASE_DATA_LIST")
                            && ownedItems.containsKey("INAPP_DATA_SIGNATURE_LIST"))) {
                            return;
                        }
                        final ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                        final ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                        //循环已购买信息，结构成数组用于详细判断
                        for (int i = 0; i < purchaseDataList.size(); ++i) {
                            String purchaseData = purchaseDataList.get(i);
                            String signature = signatureList.get(i);

                            // Purchases of other products are skipped; for example, querying "x"
                            // while "y" is owned adds nothing.
                            PurchaseData data = new PurchaseData(type.getValue(), purchaseData, signature);
                            // 判断是否为查询的商品
                            if (ids.contains(data.getProductId())) {
                                // 验证签名
                                if (publicKey == null || publicKey.trim().length() <= 0) {
                                    purchaseList.add(data);
                                } else if (SignatureVerifier.verify(publicKey, purchaseData, signature)) {
                                    logDebug("Purchase signature verification true");
                                    purchaseList.add(data);
                                } else {
                                    logDebug("Purchase signature verification **FAILED**. Not adding item.");
                                }
                            }
                        }
                    } while (!TextUtils.isEmpty(token));


                    //不为空的集合表示，当前未消费的商品
                    if (!purchaseList.getItems().isEmpty()) {
                        // An empty list is also reported as success; startPurchase reads an empty
                        // list as nothing to consume.
                        taskResult.markSuccess();
                    } else if ("".equals("")) {
                        taskResult.markSuccess();
                    } else {
                        taskResult.fail().setMessage("");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    taskResult.fail().setException(e);
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null)
                                callback.onResult(taskResult);
                        }
                    });
                }
            }
        });
    }

    // 消耗已购买的商品
    private void consumePurchases(final List<PurchaseData> purchases,
                                  final ResultCallback<ApiResult<ArrayList<PurchaseData>>> callback) {

        final ApiResult<ArrayList<PurchaseData>> result = new ApiResult<>();

        if (billingService == null) {
            if (callback != null) {
                result.fail().setMessage(serverNullMessage);
                callback.onResult(result);
            }
            return;
        }

        // A null or empty purchase list fails at once on the caller's thread, without touching the
        // executor.
        if (purchases == null || purchases.size() == 0) {
            if (callback != null) {
                result.fail().setMessage(resNames.getString("shunbdy_sdk_msg_pay3_empty_product_list"));
                callback.onResult(result);
            }
            return;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                final ApiResult<ArrayList<PurchaseData>> taskResult = new ApiResult<>();
                final ArrayList<PurchaseData> consumes = new ArrayList<>();
                taskResult.setData(consumes);

                try {
                    // Purchases are consumed one after another on a single executor thread; a
                    // refused consume is skipped and the loop continues, so only consumed
                    // purchases end up in consumes.
                    for (PurchaseData purchaseData : purchases) {
                        int responseCode = billingService.consumePurchase(apiVersion, packageName, purchaseData.getToken());
                        if (responseCode == RESPONSE_OK) {
                            consumes.add(purchaseData);
                        } else {
                            System.out.println("=========消耗失败 " + purchaseData.getProductId());
                        }
                    }
                    // Success only means the loop finished; the caller compares sizes, so if two
                    // of three purchases are consumed the data size is 2 instead of 3 and
                    // startPurchase reports fail_consume_product.
                    taskResult.markSuccess();

                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception part-way through keeps the purchases already consumed in the
                    // data but marks the whole result failed.
                    taskResult.fail().setException(e);
                } finally {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onResult(taskResult);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Reached from main-thread callbacks; itemType and productId are checked again here because
     * the fields may have changed since startPurchase checked them.
     */
    private void launchBuyIntent() {
        if (activity == null) throw new NullPointerException("activity is null");

        if (itemType == null) {
            //商品类型错误
            onPayFailed(itemTypeErrorMessage);
            return;
        }

        //validate productId
        if (productId == null || productId.trim().isEmpty()) {
            onPayFailed(emptyProductMessage);
            return;
        }

        try {
            // Uses the current field values, including developerPayload, which the billing service
            // attaches to the purchase.
            Bundle buyIntentBundle = billingService.getBuyIntent(apiVersion, packageName, productId, itemType.getValue(), developerPayload);
            if (buyIntentBundle.getInt("RESPONSE_CODE") == RESPONSE_OK) {
                // onPayStarted fires only after the service accepts the buy request and before the
                // purchase screen opens.
                if (payCallback != null)
                    payCallback.onPayStarted();
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // The outcome arrives in the host Activity's onActivityResult with request code
                // 10000, which must be forwarded to this class.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 10000, new Intent(), 0, 0, 0);
            } else {
                onPayFailed(getErrorMessage(buyIntentBundle.getInt("RESPONSE_CODE")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, such as a failed IPC or a failed intent sender, is reported with its
            // toString text.
            onPayFailed(e == null ? "Exception start pay" : e.toString());
        }
    }

    // 根据商品id开始购买
    private void startPurchase() {
        // Runs the pre-purchase chain: product details, then owned purchases of this product, then
        // an optional consume, then the buy intent.
        if (activity == null) throw new NullPointerException("activity is null");

        if (itemType == null) {
            //商品类型错误
            onPayFailed(itemTypeErrorMessage);
            return;
        }

        // The support flags come from the probes in onServiceConnected, so they are valid only
        // after a completed bind.
        if (ItemType.ITEM_TYPE_INAPP.equals(itemType) && !isInAppSupported()) {
            onPayFailed(getResString("shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE"));
            return;
        }

        if (ItemType.ITEM_TYPE_SUBS.equals(itemType) && !isSubsSupported()) {
            onPayFailed(getResString("shunbdy_sdk_msg_BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE"));
            return;
        }

        //validate productId
        if (productId == null || productId.trim().isEmpty()) {
            onPayFailed(emptyProductMessage);
            return;
        }

        //view details
        querySkuDetails(productId, itemType, new ResultCallback<ApiResult<ArrayList<SkuDetails>>>() {
            // The product must exist for this type before its owned purchases are queried.
            @Override
            public void onResult(ApiResult<ArrayList<SkuDetails>> apiResult) {
                if (!apiResult.isSuccess()) {
                    onPayFailed(apiResult.getMessage());
                    return;
                }
                //query
                queryPurchases(productId, itemType, new ResultCallback<ApiResult<PurchaseList>>() {
                    // An earlier unconsumed purchase of the same product is consumed before buying
                    // again.
                    @Override
                    public void onResult(ApiResult<PurchaseList> result) {
                        if (!result.isSuccess()) {
                            onPayFailed(result.getMessage());
                            return;
                        }
                        final ArrayList<PurchaseData> purchases = result.getData().getItems();
                        // With nothing owned, the purchase screen opens directly.
                        if (purchases.isEmpty()) {
                            //start
                            launchBuyIntent();
                        } else {
                            //consume
                            consumePurchases(purchases, new ResultCallback<ApiResult<ArrayList<PurchaseData>>>() {
                                @Override
                                public void onResult(ApiResult<ArrayList<PurchaseData>> result) {
                                    if (!result.isSuccess()) {
                                        onPayFailed(result.getMessage());
                                        return;
                                    }
                                    // The buy is restarted only when every owned purchase was
                                    // consumed; a partial consume fails the purchase.
                                    if (result.getData().size() == purchases.size()) {
                                        //restart
                                        launchBuyIntent();
                                        return;
                                    }
                                    onPayFailed(getResString("shunbdy_sdk_msg_pay3_fail_consume_product"));
                                }
                            });
                        }
                    }
                });

            }
        });
    }

    // 购买失败
    private void onPayFailed(String err) {
        // Each of the three reporters clears payCallback after use, so later reports for the same
        // toPay are dropped.
        if (payCallback != null)
            payCallback.onPayFailed(err);
        payCallback = null;
    }

    private void onPayCancelled() {
        if (payCallback != null)
            payCallback.onPayCancelled();
        payCallback = null;
    }

    private void onPaySucceeded(String s) {
        if (payCallback != null)
            payCallback.onPaySucceeded(s);
        payCallback = null;
    }

    /**
     * Resolves a resource key name through ResNames; resMaps values and the keys in this class all
     * pass through here.
     */
    private String getResString(String key) {
        return resNames.getString(key);
    }

    private void logDebug(String message) {
        // Logs at error level, tagged with the class's simple name.
        LogHelper.e(getClass().getSimpleName(), "======>>" + message);
    }

    /**
     * 支付服务的连接状态
     */
    public static enum Status {
        /**
         * NOT at start, CONNECTING while binding, SECCUSS or FAIL after onServiceConnected,
         * DISCONNECTED when the connection is lost, and SUPPORT_NOT when the store service cannot
         * be resolved.
         */
        SERVICE_CONNECT_STATUS_NOT,
        SERVICE_CONNECT_STATUS_SECCUSS,
        SERVICE_CONNECT_STATUS_FAIL,
        SERVICE_CONNECT_STATUS_CONNECTING,
        SERVICE_CONNECT_STATUS_DISCONNECTED,
        SERVICE_CONNECT_STATUS_SUPPORT_NOT;
    }

    /**
     * 购买商品类别
     */
    public enum ItemType {
        /**
         * The strings are passed as the type argument to billing calls and are compared with the
         * itemType argument of toPay.
         */
        ITEM_TYPE_INAPP("inapp"),
        ITEM_TYPE_SUBS("subs");

        private String value;

        ItemType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 结果回调接口
     *
     */
    public interface ResultCallback<T> {
        /**
         * Results from the query and consume methods arrive on the main thread when they come from
         * executor tasks, and on the caller's thread for the early failures.
         */
        void onResult(T result);
    }
}
