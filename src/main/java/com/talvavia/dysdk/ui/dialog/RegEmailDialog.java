/*
 * Dialog with two buttons, one to enter the mailbox and one to register. Each click dismisses the
 * dialog and then runs the matching listener if one was set. Its width is fixed at creation to 80%
 * of the screen's shorter side.
 */
package com.talvavia.dysdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.talvavia.dysdk.common.annotation.LayoutInject;

/**
 * 注册进入邮箱对话框
 */

@LayoutInject(name = "shunbdysdk_dialog_reg_email")
public class RegEmailDialog extends BaseDialog implements View.OnClickListener {
    private View.OnClickListener enterListener;//进入邮箱
    private View.OnClickListener registerListener;//注册按钮

    public RegEmailDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView("shunbdy_sdk_reg_email_btn_enter").setOnClickListener(this);
        findView("shunbdy_sdk_reg_email_btn_reg").setOnClickListener(this);


        //宽度设为短边长度的80%
        int w = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        // Example: on a 1080x1920 screen the shorter side is 1080, so the width becomes 864
        // pixels; using the shorter side keeps the size the same in portrait and landscape.
        rootView.getLayoutParams().width = (int) (w * 0.8);
        rootView.requestLayout();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Button ids are resolved from resource names, matching how findView located the buttons
        // in onCreate.
        if (id == getResId("shunbdy_sdk_reg_email_btn_enter")) {
            dismiss();
            if (enterListener != null) {
                enterListener.onClick(view);
            }
        } else if (id == getResId("shunbdy_sdk_reg_email_btn_reg")) {
            dismiss();
            if (registerListener != null) {
                registerListener.onClick(view);
            }
        }
    }


    public RegEmailDialog setEnterListener(View.OnClickListener enterListener) {
        this.enterListener = enterListener;
        return this;
    }

    public RegEmailDialog setRegisterListener(View.OnClickListener registerListener) {
        this.registerListener = registerListener;
        return this;
    }
}
