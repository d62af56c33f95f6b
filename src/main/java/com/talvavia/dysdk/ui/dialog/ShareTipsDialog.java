/*
 * Share tips dialog with a title, a content text and a close icon. The texts may be set before or
 * after creation, and placeholders are used if none are set. Closing dismisses the dialog and then
 * notifies an optional OnCloseClickListener. Its width is 62% of the screen's shorter side and its
 * height 73% of that width.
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
 * 分享提示对话框
 */
@LayoutInject(name = "shunbdy_sdk_dialog_share_tips")
public class ShareTipsDialog extends BaseDialog implements View.OnClickListener {

    /**
     * Placeholder values shown when the caller sets nothing before onCreate.
     */
    private String content = "内容";
    private String title = "标题";

    @ViewInject(name = "shunbdy_sdk_sharetips_tview_title", type = ResInjectType.VIEW)
    private TextView titleView;
    @ViewInject(name = "shunbdy_sdk_sharetips_tview_content", type = ResInjectType.VIEW)
    private TextView contentView;

    private OnCloseClickListener closeListener;

    public ShareTipsDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText(title);
        contentView.setText(content);

        findView("shunbdy_sdk_sharetips_iview_close").setOnClickListener(this);


        int w = Math.min(context.getResources().getDisplayMetrics().widthPixels,
                context.getResources().getDisplayMetrics().heightPixels);
        rootView.getLayoutParams().width = (int) (w * 0.62f);
        // Example: a 1080-pixel shorter side gives width 669 (1080*0.62=669.6, truncated) and
        // height 488 (669*0.73=488.37).
        rootView.getLayoutParams().height = (int) (rootView.getLayoutParams().width * 0.73f);
        rootView.requestLayout();

    }

    /**
     * Before onCreate only the field is stored; onCreate copies it into the view.
     */
    public void setContent(String content) {
        this.content = content;
        if (contentView != null) {
            contentView.setText(content);
        }
    }

    public void setContentResId(int resId) {
        content = context.getString(resId);
        setContent(content);
    }

    public void setTitleText(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int resId) {
        this.title = context.getString(resId);
        setTitleText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getResId("shunbdy_sdk_sharetips_iview_close")) {
            dismiss();
            if (closeListener != null) {
                closeListener.onClose(v);
            }
        }
    }

    public void setOnCloseClickListener(OnCloseClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface OnCloseClickListener {
        void onClose(View v);
    }
}
