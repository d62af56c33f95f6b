/*
 * Hosts a native payment flow. onCreate reads PayParams from the "payParams" extra and picks a
 * handler by which plugin classes are present, checking Google first and then ONESTORE. The
 * handler then receives creation, back presses, activity results and resume, pause and destroy.
 * When neither plugin is present, a cancelled payment with "not found pay plugin" is reported to
 * the SDK and every later forward is skipped.
 */
package com.talvavia.dysdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.entity.PayResult;
import com.talvavia.dysdk.model.BasePayHandler;
import com.talvavia.dysdk.model.GooglePayActivity;
import com.talvavia.dysdk.model.PayPluginEnum;
import com.talvavia.dysdk.model.PluginPayActivity;

public class Pay3Activity extends BaseActivity {
    private PayParams payParams;
    private BasePayHandler payPlugin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        payParams = getIntent().getParcelableExtra("payParams");
        // Google is chosen when both plugin classes are present.
        if(PayPluginEnum.GOOGLE.isHasClass()){
            payPlugin=new GooglePayActivity(this,payParams);
        }else if(PayPluginEnum.ONESTORE.isHasClass()){
            payPlugin=new PluginPayActivity(this,payParams);
        }
        if(payPlugin!=null){
            payPlugin.onCreate(savedInstanceState);
        }else {
            // A missing plugin is reported as a cancel, not a failure.
            PayResult payResult = new PayResult().setCancel().setErrorMsg("not found pay plugin");
            ShunbDySdkImp.getInstance().onPayResult(this, payResult, true);
        }
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back never closes the activity here; with no handler the key
        // does nothing.
        if(payPlugin!=null){
            payPlugin.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the handler and are dropped when there is none.
        if(payPlugin!=null){
            payPlugin.onActivityResult(requestCode,resultCode,data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(payPlugin!=null){
            payPlugin.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(payPlugin!=null){
            payPlugin.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(payPlugin!=null){
            payPlugin.onDestroy();
        }
    }

}
