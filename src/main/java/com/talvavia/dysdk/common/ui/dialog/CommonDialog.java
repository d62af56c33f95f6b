/*
 * Base dialog that applies a style by name. On creation it inflates the layout named by
 * @LayoutInject and fills @ViewInject fields through InjectActivity.injectViews. The helpers look
 * up id and string names through the shared ResNames and show short toasts.
 */
package com.talvavia.dysdk.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.talvavia.dysdk.common.annotation.LayoutInject;
import com.talvavia.dysdk.common.model.ResNames;
import com.talvavia.dysdk.common.ui.activity.InjectActivity;
import com.talvavia.dysdk.common.utils.ToastUtils;
import com.talvavia.dysdk.model.ResourceUtil;

/**
 * 对话框：onCreate 中设置 @LayoutInject 的布局并填入 @ViewInject 的控件
 */
public class CommonDialog extends Dialog {
    protected Context context;
    protected View rootView;
    protected ResNames resNames;

    public CommonDialog(Context context) {
        this(context, "shunbdy_sdk_dialog_common");
    }

    /**
     * @param style 样式资源名
     */
    public CommonDialog(Context context, String style) {
        // The style is looked up before the dialog exists, because Dialog takes its theme in the
        // constructor.
        super(context, ResourceUtil.getResId("style", style));
        this.context = context;
        resNames = ResNames.getInstance(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInject layout = getClass().getAnnotation(LayoutInject.class);
        if (layout != null) {
            // rootView is set only here, for classes with @LayoutInject; without it findView has
            // no root to search.
            rootView = LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(layout.name()), null);
            setContentView(rootView);
            // Stops at CommonDialog, so only subclass fields are scanned.
            InjectActivity.injectViews(this, CommonDialog.class, rootView, resNames);
        }
    }

    public <T extends View> T findView(String idName) {
        return rootView.findViewById(getResId(idName));
    }

    /**
     * id 资源名到 id
     */
    public int getResId(String idName) {
        return resNames.getId(idName);
    }

    public void showToast(String msg) {
        ToastUtils.show(context, msg);
    }

    public void showResToast(String key) {
        showToast(resNames.getString(key));
    }
}
