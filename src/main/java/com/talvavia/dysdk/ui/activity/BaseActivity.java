/*
 * Base for the SDK's activities. onCreate fetches the shared singletons for resource names,
 * preferences, local data and the server API. The helpers turn resource keys into ids, strings and
 * toasts, and manage a single loading dialog. Subclasses must call super.onCreate before using
 * these fields, which stay null until then.
 */
package com.talvavia.dysdk.ui.activity;

import android.os.Bundle;

import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.business.ServerApi;
import com.talvavia.dysdk.common.model.ResNames;
import com.talvavia.dysdk.common.ui.activity.InjectActivity;
import com.talvavia.dysdk.common.ui.dialog.LoadingDialog;
import com.talvavia.dysdk.common.utils.ToastUtils;
import com.talvavia.dysdk.data.DataManager;
import com.talvavia.dysdk.entity.LoginResult;
import com.talvavia.dysdk.model.SharedPre;

public class BaseActivity extends InjectActivity {
    protected DataManager dataManager;
    protected ServerApi serverApi;
    protected SharedPre sharedPre;
    protected LoadingDialog progressDialog;
    protected ResNames resNames;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resNames=ResNames.getInstance(this);
        sharedPre=SharedPre.getInstance(this);
        dataManager=DataManager.getInstance(this);
        serverApi=ServerApi.getInstance(this);
    }

    protected int getResId(String name){
        return resNames.getId(name);
    }
    protected void showToast(String tips){
        ToastUtils.show(this,tips);
    }
    /**
     * Takes a ResNames key and resolves it to text, whereas showResIdToast takes a compiled
     * resource id and uses Activity.getString.
     */
    protected void showResToast(String key){
        showToast(resNames.getString(key));
    }
    protected String getResString(String key){
        return resNames.getString(key);
    }
    protected void showResIdToast(int id){
        showToast(getString(id));
    }

    /**
     * msg here is a resource key that is resolved first; showNewLoading takes literal display text
     * instead.
     */
    protected LoadingDialog showLoading(String msg) {
        return showNewLoading(getResString(msg));
    }

    protected LoadingDialog showNewLoading(String msg) {

        // Only one dialog is kept: an earlier one is dismissed before the field is replaced, so it
        // is not left on screen.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new LoadingDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.show();
        return progressDialog;
    }
    protected LoadingDialog updateLoading(String msg) {
        // Returns null rather than creating a dialog when none has been shown yet.
        if (progressDialog == null) return null;
        progressDialog.setMessage(msg);
        return progressDialog;
    }

    protected void dismissLoading() {
        // The field is not cleared, so a later updateLoading still finds and changes this
        // dismissed dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected LoginResult getLoginResult() {
        return ShunbDySdkImp.getInstance().getLoginResult();
    }

}
