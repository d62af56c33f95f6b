/*
 * Base for the SDK's dialogs: each constructor forwards to CommonDialog and then fetches the
 * shared ServerApi for the given context, and getLoginResult reads the current login from the SDK
 * singleton so subclasses can use it.
 */
package com.talvavia.dysdk.ui.dialog;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talvavia.dysdk.ShunbDySdkImp;
import com.talvavia.dysdk.business.ServerApi;
import com.talvavia.dysdk.common.ui.dialog.CommonDialog;
import com.talvavia.dysdk.entity.LoginResult;

/**
 * 对话框基类
 */

public class BaseDialog extends CommonDialog {
    protected ServerApi serverApi;

    public BaseDialog(Context context) {
        super(context);
        serverApi = ServerApi.getInstance(context);
    }

    public BaseDialog(@NonNull Context context, String style) {
        super(context, style);
        serverApi = ServerApi.getInstance(context);
    }

    public LoginResult getLoginResult() {
        return ShunbDySdkImp.getInstance().getLoginResult();
    }
}
