/*
 * Callback raised by the screenshot dialog when storage permission is denied.
 */
package com.talvavia.dysdk.ui.dialog;

/**
 * 截图对话框监听：没有存储权限时回调
 */
public interface ScreenshotListener {
    void onPermissionDenied();
}
