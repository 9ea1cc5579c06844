/*
 * Stateless static helpers shared across the app: logging under one tag, turning milliseconds into
 * clock text, listing a folder's files newest first, converting dp to pixels and Celsius to
 * Fahrenheit, decoding little-endian floats and shorts from byte buffers, and loading and scaling
 * bitmaps. No method keeps state between calls, so they can be called in any order.
 */
package com.ir.camera.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * Static helpers shared by the activities, the adapters and the tools.
 */
public class XTools {
    private static final String TAG = "IRCamera";

    /**
     * 调试日志
     */
    public static void say(String msg) {
        // Log.d throws on a null message, so null is logged as "null".
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * 毫秒转为 HH:mm:ss
     * Computed from the number, so no time zone is involved: 3723000 gives "01:02:03".
     */
    public static String longTime2HHmmss(long milliseconds) {
        // Integer division drops the leftover milliseconds, so 1999 ms shows as 00:00:01.
        long totalSeconds = milliseconds / 1000;
        // Hours are not wrapped at 24: 90000000 ms gives 25:00:00, and more than two hour digits
        // print in full.
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        // Locale.US keeps ASCII digits whatever the device language is.
        return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
    }

    /**
     * 按修改时间排序的文件列表（最新的在前）
     */
    public static File[] getFilesByModified(File dir) {
        // The filter keeps plain files only, so subdirectories never appear in the result.
        File[] files = dir.listFiles(File::isFile);
        // listFiles gives null when dir is not a readable directory; callers get an empty array
        // instead.
        if (files == null) return new File[0];
        // Comparing b before a gives descending order: a file modified at 2000000 ms comes before
        // one modified at 1000000 ms.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        return files;
    }

    /**
     * dp转px（四舍五入）
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Math.round rounds half up: 10.3 dp at density 2.0 is 20.6, giving 21 px.
        return Math.round(dp * density);
    }

    /**
     * 摄氏度转华氏度
     */
    public static float celsius2Fahrenheit(float celsius) {
        // Worked through: 36.6 * 9 = 329.4, / 5 = 65.88, + 32 = 97.88 °F.
        return celsius * 9 / 5 + 32;
    }

    /**
     * 读取4字节float（低位在前）
     * The order SendRunnable sends in: data[offset] holds the lowest 8 bits of the float's bits.
     */
    public static float getFloat(byte[] data, int offset) {
        // Each byte is masked with 0xff so sign extension cannot fill the higher bits with ones;
        // bytes 00 00 80 3F give bits 0x3F800000, which is 1.0f. offset + 3 must lie inside the
        // array.
        int bits = (data[offset] & 0xff)
                | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16
                | (data[offset + 3] & 0xff) << 24;
        return Float.intBitsToFloat(bits);
    }

    /**
     * 读取2字节short（低位在前）
     */
    public static short getShort(byte[] data, int offset) {
        // Bytes 34 12 give 0x1234; the cast to short makes FF FF read as -1.
        return (short) ((data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8);
    }

    /**
     * 读取assets中的图片，不存在时返回null
     */
    public static Bitmap getAssetsBitmap(Context context, String name) {
        try (InputStream in = context.getAssets().open(name)) {
            // decodeStream also returns null for data that is not an image, so null can mean a
            // missing asset or undecodable content; the stream is closed either way.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            say("assets图片读取失败：" + name);
            return null;
        }
    }

    /**
     * 缩放图片
     */
    public static Bitmap bitmapScale(Bitmap bitmap, int width, int height) {
        // Passing true asks for filtered scaling, which smooths the result when the size changes.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * 获取系统语言（读系统资源：应用自身资源的语言会被修改）
     */
    public static Locale getSystemLocale() {
        return Resources.getSystem().getConfiguration().locale;
    }
}
