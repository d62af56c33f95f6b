/*
 * Base for payment handlers tied to one Activity and one PayParams. It resolves views and strings
 * through ResNames and keeps a reference to at most one LoadingDialog. It also offers empty
 * lifecycle hooks for subclasses to override. Success, failure and cancel all end in finishPay,
 * which builds a PayResult and hands it to ShunbDySdkImp.onPayResult; success first sends the fee
 * and currency to three tracking calls.
 */
package com.talvavia.dysdk.model;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.business.ServerApi;
import com.talvavia.dysdk.common.model.ResNames;
import com.talvavia.dysdk.common.ui.dialog.LoadingDialog;
import com.talvavia.dysdk.common.utils.LogHelper;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;

public class BasePayHandler
{
    protected ResNames resNames;

    protected Activity activity;
    protected PayParams payParams;
    protected LoadingDialog progressDialog;

    protected ServerApi serverApi;

    protected final int defaultTimeout = 10000;

    protected int status = 0;

    /**
     * The no-arg form leaves activity, payParams, resNames and serverApi null, so helpers that use
     * them throw until a subclass sets them.
     */
    protected BasePayHandler()
    {
    }

    public BasePayHandler(Activity activity, PayParams payParams)
    {
        // Both checks run before any field is assigned, so a rejected call leaves no partly built
        // handler.
        if (null == activity)
        {
            throw new NullPointerException("activity is null");
        }

        if (null == payParams)
        {
            throw new NullPointerException("payParams is null");
        }

        this.activity = activity;
        this.payParams = payParams;

        resNames = ResNames.getInstance(activity);

        serverApi = ServerApi.getInstance(activity);
    }

    /**
     * The id is looked up by name through ResNames; the generic return is unchecked, so a wrong
     * target type fails with ClassCastException at the caller's assignment.
     */
    protected <T extends View> T findView(String idName)
    {
        return activity.findViewById(resNames.getId(idName));
    }

    protected String getString(String idName)
    {
        return resNames.getString(idName);
    }

    protected LoadingDialog showProgress(String message) {
        // Dismisses the earlier dialog before the reference is replaced; otherwise it would stay
        // on screen with nothing left to close it.
        if (null != progressDialog)
        {
            progressDialog.dismiss();
        }

        progressDialog = new LoadingDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.show();
        return progressDialog;
    }

    protected LoadingDialog updateProgress(String message) {
        // Returns null when showProgress has not run yet, rather than creating a dialog.
        if (null == progressDialog)
        {
            return null;
        }

        progressDialog.setMessage(message);
        return progressDialog;
    }

    protected void dismissProgress() {
        if (null != progressDialog)
        {
            progressDialog.dismiss();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onBackPressed() {
    }

    protected void logError(String value) {
        LogHelper.e(getClass().getSimpleName(), value);
    }

    /**
     * 成功支付
     */
    protected void reportPaySuccess() {
        ShunbDySdkImp.getInstance().trackPurchase(payParams.getFee(), payParams.getCurrency());
        ShunbDySdkImp.getInstance().trackPayment(payParams.getFee(), payParams.getCurrency());
        ShunbDySdkImp.getInstance().trackRevenue(payParams.getFee(), payParams.getCurrency());

        finishPay(0, resNames.getString("shunbdy_sdk_msg_succ_pay"));
    }

    protected void onPayFail(String message)
    {
        finishPay(-1, message);
    }

    protected void onPayCancel()
    {
        finishPay(-2, resNames.getString("shunbdy_sdk_msg_fail_pay_cancel"));
    }

    protected void finishPay(int status, String message)
    {
        // Starts as a failure, so any status other than 0, -1 or -2 (for example 5) still reports
        // fail with the given message and the order's ext data.
        PayResult payResult = new PayResult().setFail().setErrorMsg(message).setExtra(payParams.getExt());
        switch (status)
        {
            case 0:
            {
                payResult.setSeccuss();
                break;
            }
            case -1:
            {
                payResult.setFail();
                break;
            }
            case -2:
            {
                payResult.setCancel();
                break;
            }
            default:break;
        }

        ShunbDySdkImp.getInstance().onPayResult(activity, payResult, true);
    }
}
