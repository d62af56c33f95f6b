/*
 * Tips dialog with a title, a content text and an OK button, sized to 80% of the screen's shorter
 * side. The title falls back to a localized default when blank. The OK button either hands the
 * click to a confirm listener or, if none is set, dismisses the dialog.
 */
package com.talvavia.dysdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.common.annotation.LayoutInject;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;

/**
 * 提示消息对话框
 */

@LayoutInject(name = "shunbdysdk_dialog_tips")
public class TipsDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Null, empty or whitespace-only means the default tip title is shown.
     */
    private String title;//标题
    private String content = ""; //提示内容

    @ViewInject(name = "shunbdy_sdk_tips_tview_title", type = ResInjectType.VIEW)
    private TextView titleView;

    @ViewInject(name = "shunbdy_sdk_tips_tview_content", type = ResInjectType.VIEW)
    private TextView contentView;

    private View.OnClickListener confirmListener;

    public TipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView("shunbdy_sdk_tips_btn_ok").setOnClickListener(this);


        //宽度设为短边长度的80%
        int w = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        rootView.getLayoutParams().width = (int) (w * 0.8);
        rootView.requestLayout();

        // Example: a title of "   " trims to empty, so the shunbdy_sdk_title_tip string is shown
        // instead; null content becomes an empty string.
        titleView.setText((title == null || title.trim().isEmpty()) ? context.getText(resNames.getStringId("shunbdy_sdk_title_tip")) : title);
        contentView.setText(content == null ? "" : content);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getResId("shunbdy_sdk_tips_btn_ok")) {
            // With a confirm listener set, the dialog is not dismissed here; the listener has to
            // close it if it should go away.
            if (confirmListener != null) {
                confirmListener.onClick(v);
            } else {
                dismiss();
            }
        }
    }

    public TipsDialog setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText((title == null || title.trim().isEmpty()) ? context.getText(resNames.getStringId("shunbdy_sdk_title_tip")) : title);
        }
        return this;
    }

    public TipsDialog setContentText(String content) {
        this.content = content;
        if (contentView != null) {
            // Unlike onCreate, null is passed straight to the view here.
            contentView.setText(this.content);
        }
        return this;
    }

    public TipsDialog setConfirmListener(View.OnClickListener listener) {
        confirmListener = listener;
        return this;
    }
}
