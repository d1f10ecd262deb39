/*
 * Wraps one private SharedPreferences file behind static getters and setters: the access token,
 * the signed-in author's fields, display flags and per-user check-in data. init must run first. It
 * keeps the application context so prefs can fall back to it when a caller passes null, and it
 * copies the stored Wi-Fi image flag into the static field. Writes use apply, so they reach disk
 * asynchronously but later reads in the same process see them at once. The class also derives the
 * external save directories and an image cache directory.
 */
package com.meizu.flyme.flymebbs.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import com.meizu.flyme.flymebbs.bean.Author;

import java.io.File;

/**
 * App settings and the signed-in user's data, kept in SharedPreferences.
 */
public class AppConfig {

    private static final String PREFS_NAME = "flymebbs_config";

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_AUTHOR_UID = "author_uid";
    private static final String KEY_AUTHOR_NAME = "author_name";
    private static final String KEY_AUTHOR_IMG = "author_img";
    private static final String KEY_AUTHOR_ACCOUNT = "author_account";
    private static final String KEY_WIFI_IMAGE_MODE = "wifi_image_mode";
    private static final String KEY_GREEN_HAND_INTRODUCE = "green_hand_introduce";
    private static final String KEY_INPUT_METHOD_HEIGHT = "input_method_height";
    private static final String KEY_USER_GROUP = "user_group";
    private static final String KEY_USER_GOLD_COINS = "user_gold_coins";
    private static final String KEY_USER_IS_CHECK_IN = "user_is_check_in";
    private static final String KEY_USER_REGISTER_DAYS = "user_register_days";
    private static final String KEY_USER_REGISTER_SUCCESSED = "user_register_successed";

    /**
     * Computed once when the class loads. For example, an external root of /sdcard gives
     * /sdcard/Forum, and the two public directories below append Download and Pictures to it.
     */
    private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "Forum";
    /** Where attachments of posts are downloaded to. */
    public static final String ATTACHMENT_SAVE_DIR = ROOT_DIR + File.separator + "Download";
    /** Where pictures saved from the gallery go. */
    public static final String PICTURE_SAVE_DIR = ROOT_DIR + File.separator + "Pictures";

    /** Load images only on Wi-Fi; read into memory at start from the stored setting. */
    public static boolean wifiImageMode = false;

    private static Context sContext;

    public static void init(Context context) {
        // Prefers the application context so the static field does not hold an activity. It falls
        // back to the given context when getApplicationContext returns null.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Read only here. setWifiImageMode writes just the stored value, so this field changes
        // only when something assigns it or init runs again.
        wifiImageMode = getWifiImageMode(sContext);
    }

    private static SharedPreferences prefs(Context context) {
        // A null context uses the one saved by init. If init never ran either, c is null and
        // getSharedPreferences throws a NullPointerException.
        Context c = context != null ? context : sContext;
        return c.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** The forum token of the signed-in user, or null when signed out. */
    public static String getAccessToken(Context context) {
        String token = prefs(context).getString(KEY_ACCESS_TOKEN, null);
        // An empty stored string counts as missing, so callers need only a null check.
        return TextUtils.isEmpty(token) ? null : token;
    }

    public static void setAccessToken(String token, Context context) {
        prefs(context).edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }

    /** The uid of the signed-in user; "0" when nobody is signed in. */
    public static String getAuthorUid(Context context) {
        String uid = prefs(context).getString(KEY_AUTHOR_UID, null);
        // A missing or empty uid maps to "0", for example after setAuthor(null) has removed the
        // key.
        return TextUtils.isEmpty(uid) ? "0" : uid;
    }

    public static String getAuthorImg(Context context) {
        return prefs(context).getString(KEY_AUTHOR_IMG, "");
    }

    public static Author getAuthor(Context context) {
        SharedPreferences sp = prefs(context);
        Author author = new Author();
        // Unlike getAuthorUid, missing fields come back as empty strings, so the signed-out state
        // gives an Author with blank fields rather than null.
        author.setUid(sp.getString(KEY_AUTHOR_UID, ""));
        author.setAuthorname(sp.getString(KEY_AUTHOR_NAME, ""));
        author.setAuthorimgurl(sp.getString(KEY_AUTHOR_IMG, ""));
        author.setAuthoraccount(sp.getString(KEY_AUTHOR_ACCOUNT, ""));
        return author;
    }

    /** Stores the signed-in user; null clears it. */
    public static void setAuthor(Context context, Author author) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (author == null) {
            // Removes only the four author keys. The token, group, coins and register data are
            // cleared by their own methods.
            editor.remove(KEY_AUTHOR_UID).remove(KEY_AUTHOR_NAME).remove(KEY_AUTHOR_IMG).remove(KEY_AUTHOR_ACCOUNT);
        } else {
            editor.putString(KEY_AUTHOR_UID, author.getUid())
                    .putString(KEY_AUTHOR_NAME, author.getAuthorname())
                    .putString(KEY_AUTHOR_IMG, author.getAuthorimgurl())
                    .putString(KEY_AUTHOR_ACCOUNT, author.getAuthoraccount());
        }
        // Every put or remove on this one editor is committed together, so a reader never sees a
        // half-written author.
        editor.apply();
    }

    public static boolean getWifiImageMode(Context context) {
        return prefs(context).getBoolean(KEY_WIFI_IMAGE_MODE, false);
    }

    public static void setWifiImageMode(Context context, boolean on) {
        prefs(context).edit().putBoolean(KEY_WIFI_IMAGE_MODE, on).apply();
    }

    /** Whether the fast-flip guide was already shown. */
    public static boolean getGreenHandIntroduce(Context context) {
        return prefs(context).getBoolean(KEY_GREEN_HAND_INTRODUCE, false);
    }

    public static void setGreenHandIntroduce(Context context, boolean shown) {
        prefs(context).edit().putBoolean(KEY_GREEN_HAND_INTRODUCE, shown).apply();
    }

    /** Last measured soft keyboard height in px, 0 when never measured. */
    public static int getInputMethodHeight(Context context) {
        // 0 means both "never measured" and a stored zero; callers cannot tell the two apart.
        return prefs(context).getInt(KEY_INPUT_METHOD_HEIGHT, 0);
    }

    public static void setInputMethodHeight(Context context, int height) {
        prefs(context).edit().putInt(KEY_INPUT_METHOD_HEIGHT, height).apply();
    }

    public static void setUserGroupAndGoldCoins(Context context, String group, String goldCoins) {
        prefs(context).edit().putString(KEY_USER_GROUP, group).putString(KEY_USER_GOLD_COINS, goldCoins).apply();
    }

    public static void setUserIsCheckIn(Context context, boolean checkedIn) {
        prefs(context).edit().putBoolean(KEY_USER_IS_CHECK_IN, checkedIn).apply();
    }

    public static String getUserRegisterDays(Context context) {
        // Days are kept as the string that was stored, with "0" when none was.
        return prefs(context).getString(KEY_USER_REGISTER_DAYS, "0");
    }

    public static void setUserRegisterDays(Context context, String days) {
        prefs(context).edit().putString(KEY_USER_REGISTER_DAYS, days).apply();
    }

    public static void setUserRegisterSuccessed(Context context, boolean successed) {
        prefs(context).edit().putBoolean(KEY_USER_REGISTER_SUCCESSED, successed).apply();
    }

    /** Drops the group, coins and check-in state of the signed-out user. */
    public static void clearUserGroupAndGoldCoins(Context context) {
        prefs(context).edit().remove(KEY_USER_GROUP).remove(KEY_USER_GOLD_COINS).remove(KEY_USER_IS_CHECK_IN).apply();
    }

    public static void clearUserRegister(Context context) {
        // After this, getUserRegisterDays returns "0" again.
        prefs(context).edit().remove(KEY_USER_REGISTER_DAYS).remove(KEY_USER_REGISTER_SUCCESSED).apply();
    }

    /** Cache directory of downloaded images (see Constants.getUrlCacheFilePath). */
    public static File getImageCacheDir() {
        // Tries the external cache directory, then the internal one. Only when init never ran, or
        // both are null, does it fall back to a cache folder under the Forum root. For example, an
        // external cache of /x/cache gives /x/cache/images.
        File base = sContext == null ? null : sContext.getExternalCacheDir();
        if (base == null && sContext != null) {
            base = sContext.getCacheDir();
        }
        File dir = base == null ? new File(ROOT_DIR, "cache") : new File(base, "images");
        if (!dir.exists()) {
            // The result of mkdirs is not checked; the path is returned even if it could not be
            // created.
            dir.mkdirs();
        }
        return dir;
    }
}
