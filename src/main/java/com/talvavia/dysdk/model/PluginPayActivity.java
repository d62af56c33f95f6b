package com.talvavia.dysdk.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.http.response.PurchaseVerifyResponse;
import com.talvavia.dysdk.business.http.response.PayParamsResponseV2;
import com.talvavia.dysdk.common.callback.PayCallback;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.plugins.onestore.OneStorePlugin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PluginPayActivity extends BasePayHandler {

    private OneStorePlugin pluginPayHelper;

    public PluginPayActivity(Activity activity, PayParams payParams) {
        super(activity, payParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(ResourceUtil.getLayoutId("shunbdysdk_activity_pay3"));
        Window window = activity.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);
        PayRequests.requestPluginPayParams(payParams.toMap(), new ResultCallback<PayParamsResponseV2>() {
            @Override
            public void onResult(PayParamsResponseV2 response) {
                logError("getPayParams " + response.toString());
                if (!response.isSuccess()) {
                    onPayFail(response.getMessage());
                } else {
                    pluginPayHelper = new OneStorePlugin(activity, response.getAppId(), response.getLicenseKey());
                    pluginPayHelper.toPay(response.getProductId(),response.getProductName(), response.getOrderId(), response.getPayload(), new PayCallback() {
                        @Override
                        public void onPayStarted() {
                            //上报上游渠道信息
                            ShunbDySdkImp.getInstance().trackPayStart(payParams.getCurrency(), payParams.getFee());
                        }

                        @Override
                        public void onPaySucceeded(String purchase) {
                            //purchase信息数据是json格式
                            try {
                                JSONObject jsonObject = new JSONObject(purchase);
                                String purchaseData = jsonObject.optString("purchaseData");
                                String dataSignature = jsonObject.optString("dataSignature");
                                submitPurchase(purchaseData, dataSignature);
                            } catch (Exception e) {
                                e.printStackTrace();
                                reportPaySuccess();
                            }
                        }

                        @Override
                        public void onPayFailed(String error) {
                            onPayFail(error);
                        }

                        @Override
                        public void onPayCancelled() {
                            onPayCancel();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pluginPayHelper != null){
            pluginPayHelper.restartPlugin();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (pluginPayHelper != null) {
            pluginPayHelper.terminate();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        onPayCancel();
    }

    private void submitPurchase(final String purchaseData, final String purchaseSignature) {
        Map<String, String> params = new HashMap<>();
        params.put("purchaseData", purchaseData);
        params.put("purchaseSignature", purchaseSignature);
        PayRequests.verifyPluginPurchase(params, new ResultCallback<PurchaseVerifyResponse>() {
            @Override
            public void onResult(PurchaseVerifyResponse response) {
                if (response.isSuccess()){
                    status = 0;
                    reportPaySuccess();
                }else {
                    if (status <= 5){
                        status++;
                        submitPurchase(purchaseData,purchaseSignature);
                    }else {
                        status = 0;
                        reportPaySuccess();
                    }
                }
            }
        });
    }

}
