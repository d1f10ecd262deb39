/*
 * Static helpers used across the app: notices and tap throttling, display formatting of counts,
 * colours and sizes, device and locale queries, and window flags. For files, getOutputMediaFile
 * picks an unused name, copyFile fills a file through copyStream, and updateSystemPicture
 * announces one to the gallery. The device and file helpers that catch errors return empty
 * strings, false or their input instead of throwing.
 */
package com.meizu.flyme.flymebbs.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.meizu.flyme.flymebbs.R;
import com.meizu.flyme.flymebbs.bean.PictureTextSegment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {

    private static final String TAG = "Utils";

    /** A message dialog with one OK button; a toast when there is no activity to show it in. */
    public static void showNoticeDialog(Context context, String message) {
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // Only an Activity can host the dialog, and only one that is not finishing; any other
        // context gets a short toast instead.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing()) {
                return;
            }
            new AlertDialog.Builder(activity, R.style.Theme_Flyme_AppCompat_Light_Dialog_Alert_Flymebbs)
                    .setMessage(message)
                    .setPositiveButton(R.string.flymebbs_ok, null)
                    .show();
        } else {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** Blocks repeated taps: the view is disabled now and enabled again after interval ms. */
    public static void postClickInterval(final View view, long interval) {
        if (view == null) {
            return;
        }
        // The posted Runnable holds the view until it runs; repeated calls each post their own
        // re-enable, and the first one to fire enables the view.
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, interval);
    }

    /** The read count as shown: as it is below 10000, "1.2万" style above. */
    public static String getViewCount(long count, Context context) {
        if (count < 10000) {
            // Negative counts show as "0".
            return String.valueOf(Math.max(count, 0));
        }
        // 12345 gives 1.2345, which the "0.#" pattern turns into "1.2"; 10000 gives "1" with no
        // decimal. The number is placed into the view_count_ten_thousand string.
        return context.getString(R.string.view_count_ten_thousand,
                new DecimalFormat("0.#").format(count / 10000.0));
    }

    /** "#rrggbb" (or "rrggbb") as a colour, the default when it cannot be read. */
    public static int getHextoColor(String hex, int defaultColor) {
        if (TextUtils.isEmpty(hex)) {
            return defaultColor;
        }
        String value = hex.trim();
        // Accepts "ff8800" as well as "#ff8800", and Color.parseColor also takes eight digits with
        // alpha. A bad value such as "12" throws and yields the default.
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defaultColor;
        }
    }

    public static String formatFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        // Below 1024 the raw count is followed by "B", e.g. "512B". Larger sizes get two decimals
        // in the largest fitting unit: 1536 gives "1.50KB" and 5242880 gives "5.00MB".
        // DecimalFormat follows the default locale, so the separator may be a comma.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }

    /** The text of the text segments, one per line. */
    public static String getSegmentText(List<PictureTextSegment> segments) {
        StringBuilder builder = new StringBuilder();
        if (segments != null) {
            for (PictureTextSegment segment : segments) {
                // Only segments whose itemViewType is 1 and whose content is non-empty are kept.
                // Newlines go between them, never at the end, and a null list gives "".
                if (segment != null && segment.itemViewType == 1 && !TextUtils.isEmpty(segment.content)) {
                    if (builder.length() > 0) {
                        builder.append('\n');
                    }
                    builder.append(segment.content);
                }
            }
        }
        return builder.toString();
    }

    /**
     * For a gif on the image host the size suffix would turn it into a still picture; this suffix
     * asks for the animated form again. Null for anything else.
     */
    public static String checkGif(String url) {
        // Locale.US keeps the lower-casing independent of the device language; "PIC.GIF" matches,
        // but "pic.gif?x=1" does not.
        if (url != null && url.toLowerCase(Locale.US).endsWith(".gif")) {
            return ".gif";
        }
        return null;
    }

    public static String getModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getPhoneIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId can throw without the phone permission, and the manager may be absent
            // where there is no telephony; each such case returns "".
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            // no permission or no telephony
            return "";
        }
    }

    /** True when the IMEI is missing or not a real one (all zeros, wrong length). */
    public static boolean checkImeiIllegal(String imei) {
        if (TextUtils.isEmpty(imei)) {
            return true;
        }
        // Lengths from 14 to 17 pass, but a 15-digit string of zeros still fails the all-zeros
        // check; other characters are not checked.
        if (imei.length() < 14 || imei.length() > 17) {
            return true;
        }
        return imei.matches("0+");
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A failed package lookup or a missing version name both give "", so callers never see
            // null.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isEN(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Compares only the language, so en-US and en-GB both count; Configuration.locale is the
        // primary locale.
        return locale != null && "en".equals(locale.getLanguage());
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= 11;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static boolean hasKitkat() {
        return Build.VERSION.SDK_INT >= 19;
    }

    /** Draws the window under a translucent status bar (or stops doing so). */
    public static void setTranslucentStatus(Activity activity, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        // FLAG_TRANSLUCENT_STATUS exists from API 19 (see hasKitkat). The edited flags only reach
        // the window once setAttributes is called.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            params.flags |= bits;
        } else {
            params.flags &= ~bits;
        }
        win.setAttributes(params);
    }

    /** Decodes the file scaled down so that it has at most maxPixels pixels; null on failure. */
    public static Bitmap getBitmap(String path, int maxPixels) {
        return BitmapUtil.getBitmap(path, maxPixels);
    }

    public static void closeSilently(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Any Throwable from close is swallowed, so this fits finally blocks where a second
            // exception would hide the first.
            closeable.close();
        } catch (Throwable t) {
            // ignored
        }
    }

    public static float clamp(float value, float min, float max) {
        // min is checked first, so when min > max every value below min returns min. For example,
        // clamp(5, 0, 3) is 3 and clamp(-1, 0, 3) is 0.
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    /** A content:// media uri as the file:// uri of its data; other uris as they are. */
    public static Uri getFileUriFromMediaUri(Context context, Uri uri) {
        if (uri == null || !"content".equals(uri.getScheme())) {
            return uri;
        }
        Cursor cursor = null;
        try {
            // Reads the DATA column of the first row; no row, an empty path or any query failure
            // returns the original uri.
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String path = cursor.getString(0);
                if (!TextUtils.isEmpty(path)) {
                    return Uri.fromFile(new File(path));
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getFileUriFromMediaUri " + e);
        } finally {
            if (cursor != null) {
                // Closed in finally so the cursor is released on every path, including the early
                // return.
                cursor.close();
            }
        }
        return uri;
    }

    /** The extension with its dot (".jpg"), or "" when the name has none. */
    public static String getExtFromFileName(String fileName) {
        if (fileName == null) {
            return "";
        }
        int dot = fileName.lastIndexOf('.');
        int slash = fileName.lastIndexOf('/');
        // The last dot must come after the last slash and must not end the name. So "a.b/file" and
        // "photo." give "", "x.tar.gz" gives ".gz", and ".nomedia" gives itself; case is kept.
        if (dot < 0 || dot < slash || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot);
    }

    /** A new file named by the current time in dir (created if needed). */
    public static File getOutputMediaFile(String dir, String ext) {
        File directory = new File(dir);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        // ext may come with or without a dot: "jpg" and ".jpg" both give ".jpg", while null or ""
        // gives no extension.
        String extension = ext == null ? "" : (ext.startsWith(".") || ext.isEmpty() ? ext : "." + ext);
        File file = new File(directory, "IMG_" + time + extension);
        int n = 1;
        // Names have one-second resolution, so files made in the same second get _1, _2 and so on.
        // Only a name is chosen; the file itself is not created.
        while (file.exists()) {
            file = new File(directory, "IMG_" + time + "_" + n++ + extension);
        }
        return file;
    }

    public static boolean copyFile(File source, File dest) {
        if (source == null || dest == null || !source.exists()) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) {
                // Missing parent folders are created so the output stream can open; an existing
                // dest is overwritten from its start.
                parent.mkdirs();
            }
            in = new FileInputStream(source);
            out = new FileOutputStream(dest);
            copyStream(in, out);
            return true;
        } catch (IOException e) {
            // Any IOException, from opening or from copying, is logged and gives false; the
            // finally block closes both streams either way.
            LogUtils.e(TAG, "copyFile " + e);
            return false;
        } finally {
            closeSilently(in);
            closeSilently(out);
        }
    }

    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        // Copies in 8 KB chunks until end of stream, then flushes. Neither stream is closed here:
        // the caller owns both, as copyFile does.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        out.flush();
    }

    /** Tells the media scanner about a saved picture so the gallery shows it. */
    public static void updateSystemPicture(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        context.sendBroadcast(intent);
    }
}
