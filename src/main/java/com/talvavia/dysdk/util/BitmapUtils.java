/*
 * Writes a Bitmap to a file as PNG and, once the file is written, asks the media scanner to index
 * it so gallery apps can list it. Failure is reported as false rather than thrown.
 */
package com.talvavia.dysdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /**
     * 保存为 PNG 并通知媒体库
     *
     * @return 是否保存成功
     */
    public static boolean saveBitmap(Context context, File file, Bitmap bitmap) {
        // try-with-resources closes the stream before the scan below, so the scanner sees the
        // finished file.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Runs only after a successful write. The listener is null, so the scan result is not
        // awaited.
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
        return true;
    }
}
