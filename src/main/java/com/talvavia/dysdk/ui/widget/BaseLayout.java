/*
 * Base class for the login-screen panels. The constructor fetches the shared resource-name, server
 * and data singletons and inflates the named layout into this FrameLayout. After that, subclasses
 * find views by id name and show toasts and a loading dialog. The inflation happens inside the
 * constructor, so subclass constructors can call findView only after super returns.
 */
package com.talvavia.dysdk.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talvavia.dysdk.business.ServerApi;
import com.talvavia.dysdk.common.model.ResNames;
import com.talvavia.dysdk.common.ui.dialog.LoadingDialog;
import com.talvavia.dysdk.common.utils.ToastUtils;
import com.talvavia.dysdk.data.DataManager;
import com.talvavia.dysdk.model.ResourceUtil;

/**
 * 登录页各面板的基类：把布局填充到自身，按名称查找控件
 */
public class BaseLayout extends FrameLayout {
    protected ResNames resNames;
    protected ServerApi serverApi;
    protected DataManager dataManager;
    private LoadingDialog loadingDialog;

    public BaseLayout(Context context, AttributeSet attrs, String layoutName) {
        super(context, attrs);
        resNames = ResNames.getInstance(context);
        serverApi = ServerApi.getInstance(context);
        dataManager = DataManager.getInstance(context);
        // attachToRoot true makes the inflated layout a child of this view. An unknown layout name
        // yields id 0, which inflate cannot resolve.
        LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(layoutName), this, true);
    }

    protected <T extends View> T findView(String idName) {
        return findViewById(resNames.getId(idName));
    }

    /**
     * 按名称查找控件并设置点击监听
     */
    protected <T extends View> T findView(String idName, View.OnClickListener listener) {
        // Throws NullPointerException when the inflated layout has no view with that id.
        T view = findView(idName);
        view.setOnClickListener(listener);
        return view;
    }

    protected String getResString(String name) {
        return resNames.getString(name);
    }

    protected void showToast(String msg) {
        ToastUtils.show(getContext(), msg);
    }

    protected void showResToast(String name) {
        showToast(getResString(name));
    }

    protected void showLoading(String name) {
        // Dismisses any current dialog first, so at most one loading dialog is held. The dialog is
        // not cancelable, so only dismissLoading closes it.
        dismissLoading();
        loadingDialog = new LoadingDialog(getContext());
        loadingDialog.setMessage(getResString(name));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * 所在的 Activity（布局由 Activity 填充）
     */
    protected Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity appears. Returns null when the chain
        // ends in a context that is not an Activity.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    protected static String textOf(TextView view) {
        return view.getText().toString().trim();
    }

    protected static boolean isEmpty(String s) {
        // Whitespace-only strings count as empty, which matches textOf trimming its input.
        return s == null || s.trim().length() == 0;
    }
}
