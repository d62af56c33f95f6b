/*
 * Dialog that lets the user save an image of its own content to the public DCIM folder. A click on
 * the screenshot button checks the storage write permission. With it, the root view is rendered to
 * a bitmap, written as a timestamped PNG, and announced by a notification that opens the file.
 * Without it, the listener is told, or the dialog simply closes if no listener is set. The DCIM
 * folder is resolved and created both in onCreate and in show, and the message text feeds both the
 * dialog and the notification.
 */
package com.talvavia.dysdk.ui.dialog;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.talvavia.dysdk.common.annotation.LayoutInject;
import com.talvavia.dysdk.common.annotation.ResInjectType;
import com.talvavia.dysdk.common.annotation.ViewInject;
import com.talvavia.dysdk.common.utils.PermissionUtils;
import com.talvavia.dysdk.util.BitmapUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 截图对话框
 */

@LayoutInject(name = "shunbdysdk_dialog_onereg_screenshot")
public class ScreenshotDialog extends BaseDialog implements View.OnClickListener {
    @ViewInject(name = "shunbdy_sdk_screenshot_tview_content", type = ResInjectType.VIEW)
    private TextView contentView;

    /**
     * Target folder for saved images; it is set in onCreate or show and must be non-null before
     * saveScreenshot builds the file path.
     */
    private File saveDir;

    /**
     * Shown in the content view and reused as the notification's body text.
     */
    private String message; //提示文字

    private ScreenshotListener listener;


    public ScreenshotDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findView("shunbdy_sdk_screenshot_btn_screenshot").setOnClickListener(this);

        //宽度设为短边长度的80%
        int w = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        rootView.getLayoutParams().width = (int) (w * 0.8);
        rootView.requestLayout();

        contentView.setText(message);

        // The folder is created if absent so the later PNG write has a parent directory.
        saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
    }

    @Override
    public void show() {
        super.show();
        // Resolves the folder if still unset and re-creates it if it no longer exists, so each
        // display starts with the directory in place.
        if (saveDir == null) {
            saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        }
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == getResId("shunbdy_sdk_screenshot_btn_screenshot")) {//截图
            // Only WRITE_EXTERNAL_STORAGE is checked; with no listener, a denied permission just
            // closes the dialog without a message.
            if (PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                saveScreenshot();
            } else if (listener == null) {
                dismiss();
            } else {
                listener.onPermissionDenied();
            }
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (contentView != null) {
            contentView.setText(message);
        }
    }

    public void setListener(ScreenshotListener listener) {
        this.listener = listener;
    }

    /**
     * 保存截屏
     */
    public void saveScreenshot() {
        // The drawing cache is enabled only long enough to copy it; createBitmap makes a separate
        // bitmap that is used after the cache is turned off.
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);

        if (bitmap == null) {
            showResToast("shunbdy_sdk_msg_screenshot_fail");
            dismiss();
            return;
        }

        //文件名称
        String fileName = "screenshot_" + new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss").format(new Date(System.currentTimeMillis())) + ".png";
        File file = new File(saveDir, fileName);

        // Only a successful write shows the toast, closes the dialog and posts the notification;
        // on failure none of these run and the dialog stays open.
        if (BitmapUtils.saveBitmap(getContext(), file, bitmap)) {
            showToast("保存截图成功");
            dismiss();
            showNotification(file);
        }
    }

    /**
     * 显示消息通知
     */
    private void showNotification(File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri;//文件路径
        // From API 23 a content Uri from FileProvider is used with read permission granted, and
        // the authority (package name + ".fileprovider") must match a provider declared for the
        // app; older versions pass a plain file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //API 23及以上使用FileProvider
            uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName() + ".fileprovider", file);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {//低版本直接使用文件Uri
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "image/*");

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification title comes from a string resource looked up by name.
        String name = context.getString(resNames.getStringId("shunbdy_sdk_reg_phone_title"));
        Notification.Builder builder = new Notification.Builder(context);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info);
        builder.setTicker(name);
        builder.setWhen(System.currentTimeMillis());
        builder.setContentTitle(name);
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_ALL);
        Notification notification;
        // getNotification is used below API 16, where build is not available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }
        // Assigning flags replaces any flags set by the builder, leaving only auto-cancel, so
        // tapping the notification clears it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The notification id is fixed at 0, so a newer screenshot notice replaces the previous
        // one.
        manager.notify(0, notification);
    }
}
