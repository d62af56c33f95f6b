/*
 * Non-cancelable dialog shown while a payment starts. When created it asks the server for pay
 * configuration for the logged-in uid and dismisses itself on the reply. It then either reports a
 * failed PayResult to the SDK singleton or opens one of two payment activities carrying the
 * PayParams. The "forceapppay" field of the response data selects the activity, and a JSON parse
 * failure is also reported as a failed payment. The message text can be set before or after the
 * view exists.
 */
package com.talvavia.dysdk.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.business.ResultCallback;
import com.talvavia.dysdk.business.ServerApi;
import com.talvavia.dysdk.business.http.response.PurchaseVerifyResponse;
import com.talvavia.dysdk.common.annotation.LayoutInject;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.model.ResNames;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.ui.activity.Pay3Activity;
import com.talvavia.dysdk.ui.activity.PayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付处理中对话框
 */

@LayoutInject(name = "shunbdysdk_dialog_pprocess")
public class PayProcessDialog extends BaseDialog {

    @ViewInject(name = "shunbdy_sdk_dialog_pprocess_tview_msg", type = ResInjectType.VIEW)
    private TextView messageView;

    /**
     * Required for any work; without it onCreate dismisses at once and no request is sent.
     */
    private PayParams payParams;
    private String message = "";

    public PayProcessDialog(Activity activity, PayParams params) {
        this(activity);
        payParams = params;
    }

    /**
     * Private so every dialog gets its PayParams through the public constructor; back key and
     * outside taps are blocked so the user cannot leave while the request is pending.
     */
    private PayProcessDialog(Activity activity) {
        super(activity);
        //点击返回键，对话框无法消失
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
        serverApi = ServerApi.getInstance(getContext());
        resNames = ResNames.getInstance(getContext());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The message is applied but the view is then hidden, so text set through setMessage is
        // not visible while the view stays GONE.
        messageView.setText(message);
        messageView.setVisibility(View.GONE);

        if (payParams == null) {
            dismiss();
            return;
        }

        Map<String, String> params = new HashMap<>();
        // Only the uid is sent; the server reply decides which payment screen follows.
        params.put("uid", getLoginResult().getUid());
        serverApi.queryPayConfig(params, new ResultCallback<PurchaseVerifyResponse>() {
            @Override
            public void onResult(PurchaseVerifyResponse response) {
                LogHelper.e("", response.toString());
                // Dismissed first on every reply, so the dialog is gone before the result callback
                // runs or the next activity starts.
                dismiss();
                if (!response.isSuccess()) {//网络请求错误
                    PayResult res = new PayResult();
                    // The order's ext value from PayParams is carried back with the failure.
                    res.setFail().setErrorMsg(response.getMessage()).setExtra(payParams.getExt());
                    ShunbDySdkImp.getInstance().onPayResult(res);
                } else {//网络请求正常
                    try {
                        JSONObject json = new JSONObject(response.getData());
                        String forceAppPay = json.optString("forceapppay");
                        // Only the exact string "1" forces Pay3Activity; a missing field yields ""
                        // from optString and falls through to PayActivity.
                        if ("1".equals(forceAppPay)) { // 强制游戏内支付
                            Intent intent = new Intent(context, Pay3Activity.class);
                            // The context is cast to Activity because it is the Activity passed to
                            // the public constructor.
                            intent.putExtra("payParams", payParams);
                            ((Activity) context).startActivity(intent);
                        } else { // 未强制游戏内支付
                            Intent intent = new Intent(context, PayActivity.class);
                            intent.putExtra("payParams", payParams);
                            ((Activity) context).startActivity(intent);
                        }
                    } catch (Exception e) {
                        // Malformed response data lands here and is reported as a failed payment
                        // with a localized JSON-error message.
                        e.printStackTrace();
                        PayResult res = new PayResult();
                        res.setFail().setErrorMsg(resNames.getString("shunbdy_sdk_msg_json_exception")).setExtra(payParams.getExt());
                        ShunbDySdkImp.getInstance().onPayResult(res);
                    }
                }
            }
        });
    }

    /**
     * Resolves the string resource and delegates to setMessage so the stored text and the view
     * stay in step.
     */
    public PayProcessDialog setMessageResId(int resId) {
        message = context.getString(resId);
        return setMessage(message);
    }

    /**
     * Before onCreate the view is null, so only the field is stored and onCreate applies it later.
     */
    public PayProcessDialog setMessage(String msg) {
        message = msg;
        if (messageView != null) {
            messageView.setText(msg);
        }
        return this;
    }

}
