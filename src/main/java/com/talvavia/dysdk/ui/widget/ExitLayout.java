/*
 * Exit panel with a quit button and a continue button. Both clicks go to onClick, which forwards
 * quit to onExit and continue to onCancel on the registered callback.
 */
package com.talvavia.dysdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 退出面板
 */
public class ExitLayout extends BaseLayout implements View.OnClickListener {

    public interface ExitCallback {
        void onExit(View exit);

        void onCancel(View cancel);
    }

    private ExitCallback callback;

    public ExitLayout(Context context, AttributeSet attrs) {
        super(context, attrs, "shunbdysdk_layout_exit");
        findView("shunbdy_sdk_user_exit_btn_quit", this);
        findView("shunbdy_sdk_user_exit_btn_continue_game", this);
    }

    public void setCallBack(ExitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before setCallBack is called are ignored.
        if (callback == null) {
            return;
        }
        // The button ids are looked up by name on each click and compared with the id of the
        // clicked view.
        if (v.getId() == resNames.getId("shunbdy_sdk_user_exit_btn_quit")) {
            callback.onExit(v);
        } else if (v.getId() == resNames.getId("shunbdy_sdk_user_exit_btn_continue_game")) {
            callback.onCancel(v);
        }
    }
}
