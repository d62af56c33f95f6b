/*
 * Progress dialog that does not close when the user taps outside it.
 */
package com.talvavia.dysdk.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中对话框
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }
}
