/*
 * Hosts a web payment. onCreate reads PayParams from the "payParams" extra and wraps this activity
 * and those params in a WebPayActivity handler. The handler then receives creation, back presses,
 * activity results and resume, pause and destroy. Unlike Pay3Activity there is no plugin
 * selection, so a handler always exists once onCreate has run.
 */
package com.talvavia.dysdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.talvavia.dysdk.entity.PayParams;
import com.talvavia.dysdk.model.BasePayHandler;
import com.talvavia.dysdk.model.WebPayActivity;

public class PayActivity extends BaseActivity {
    private PayParams payParams;
    private BasePayHandler payPlugin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setFinishOnTouchOutside(false);
        super.onCreate(savedInstanceState);
        // A missing extra leaves payParams null, and that null is passed to the handler as is.
        payParams = getIntent().getParcelableExtra("payParams");
        payPlugin=new WebPayActivity(this,payParams);
        payPlugin.onCreate(savedInstanceState);
    }
    @Override
    public void onBackPressed() {
        // super is not called, so back is handled by the handler alone and does not close the
        // activity here.
        if(payPlugin!=null){
            payPlugin.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results go straight to the handler.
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
