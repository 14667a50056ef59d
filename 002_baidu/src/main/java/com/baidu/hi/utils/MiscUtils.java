/*
 * Static helpers the screens call from any place: most toast, screen-size, byte and system methods
 * hand straight on to ToastUtil, while the others work directly with Android APIs. The state they
 * share is a Handler on the main thread for delayed toasts and one SharedPreferences file holding
 * the last version code isNotSupported saw. The screen helpers start other activities.
 * startImageEdit first adds an ImageEditResult fragment with no view, so the editor's result can
 * reach the caller's callback. importContact and showPhoneContactMenu build their intents with one
 * shared builder, and showVerifyCodeDialog builds its own dialog and passes the typed code to a
 * listener.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.hi.HiApplication;
import com.baidu.hi.bean.command.VerifyCodeType;
import com.baidu.hi.listener.VerifyCodeListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Toasts, screen sizes, the attachment protocol's numbers (low byte first, as ToastUtil writes
 * them) and a few small jobs the screens share: adding a person to the phone's contacts, opening
 * a url, the app's version and language.
 */
public class MiscUtils {
    private static final String TAG = "MiscUtils";
    /**
     * Bound to the main looper, so anything posted runs on the UI thread, whatever thread called
     * showToastResourceDelayed.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /** A delayed toast waits this long, so it shows after the screen's own hint. */
    private static final long TOAST_DELAY_MS = 1000L;
    /**
     * The private preferences file, and the key in it for the version code that isNotSupported
     * last stored.
     */
    private static final String PREFS = "misc_utils";
    private static final String KEY_GUIDE_VERSION = "guide_version_code";
    /**
     * Used with find() in containsCjk, so one such character anywhere is enough: "abc中" gives
     * true, while "abc" and characters outside this range, such as kana, give false.
     */
    private static final Pattern CJK = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * Used with matches(), so the whole string must fit. "1" and "123456789012" pass, while
     * "0123", "" and any 13-digit string fail.
     */
    private static final Pattern GROUP_ID = Pattern.compile("[1-9]\\d{0,11}");

    // ---- toasts ----

    public static void showToast(int resId) {
        ToastUtil.showToast(resId);
    }

    public static void showToast(String msg) {
        ToastUtil.showToast(msg);
    }

    public static void showSimpleToastRes(int resId) {
        ToastUtil.showToast(resId);
    }

    public static void showToastAsync(String msg) {
        ToastUtil.showToast(msg);
    }

    public static void showToastResourceAsync(int resId) {
        ToastUtil.showToast(resId);
    }

    /**
     * Safe to call off the main thread because the toast is posted to MAIN_HANDLER. resId is final
     * so the Runnable can capture it.
     */
    public static void showToastResourceDelayed(final int resId) {
        MAIN_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(resId);
            }
        }, TOAST_DELAY_MS);
    }

    /**
     * args fill the resource's format placeholders through getString(resId, args). If
     * HiApplication.context is not set yet, no toast appears and no error is raised.
     */
    public static void showFormattedToast(int resId, Object... args) {
        Context context = HiApplication.context;
        if (context != null) {
            ToastUtil.showToast(context.getString(resId, args));
        }
    }

    public static void postToastLong(String msg) {
        ToastUtil.showLongToast(msg);
    }

    // ---- screen ----

    public static int dpToPx(float dp) {
        return ToastUtil.dip2px(dp);
    }

    public static int dip2px(Context context, float dp) {
        return ToastUtil.dip2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void setViewsVisible(boolean visible, View... views) {
        ToastUtil.setVisible(visible, views);
    }

    /** Puts the app's chosen locale on the activity's resources. */
    public static void applyLanguageConfig(Activity activity) {
        Locale locale = HiApplication.getLocale();
        // Returns without change when either the activity or the app locale is null.
        if (activity == null || locale == null) {
            return;
        }
        Resources resources = activity.getResources();
        Configuration config = resources.getConfiguration();
        // The configuration is written only when the locales differ. For example, with the app on
        // English and the resources on Chinese the locale is set; when they already match, nothing
        // is written.
        if (!locale.equals(config.locale)) {
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /** Whether the activity named by componentName (ComponentName.toString()) is on top. */
    public static boolean isTopActivity(String componentName, Context context) {
        // Returns false when there is no ActivityManager, no running task, no top activity, or
        // when the system throws SecurityException. getRunningTasks(1) asks for the front task
        // only.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        try {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            return tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null
                    && tasks.get(0).topActivity.toString().equals(componentName);
        } catch (SecurityException e) {
            return false;
        }
    }

    /** A grey copy of the drawable, for heads of people who are offline. */
    public static android.graphics.drawable.Drawable toGrayscale(android.graphics.drawable.Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // mutate() gives the copy its own state, so the filter does not grey other drawables built
        // from the same constant state. When there is no constant state, the drawable passed in is
        // itself mutated and greyed.
        android.graphics.drawable.Drawable grey = drawable.getConstantState() == null
                ? drawable.mutate() : drawable.getConstantState().newDrawable().mutate();
        android.graphics.ColorMatrix matrix = new android.graphics.ColorMatrix();
        // Saturation 0 removes the colour and keeps the brightness.
        matrix.setSaturation(0f);
        grey.setColorFilter(new android.graphics.ColorMatrixColorFilter(matrix));
        return grey;
    }

    // ---- numbers ----

    public static int compare(int lhs, int rhs) {
        return ToastUtil.compare(lhs, rhs);
    }

    public static int compare(long lhs, long rhs) {
        return ToastUtil.compare(lhs, rhs);
    }

    public static byte[] concatBytes(byte[] first, byte[] second) {
        return ToastUtil.concat(first, second);
    }

    public static byte[] intToBytes(int value) {
        return ToastUtil.intToBytes(value);
    }

    public static byte[] longToBytes(long value) {
        return ToastUtil.longToBytes(value);
    }

    public static short readShort(DataInputStream in) throws IOException {
        return ToastUtil.readShort(in);
    }

    public static int readInt(DataInputStream in) throws IOException {
        return ToastUtil.readInt(in);
    }

    public static long readLong(DataInputStream in) throws IOException {
        return ToastUtil.readLong(in);
    }

    public static short readShortFromStream(DataInputStream in) throws IOException {
        return ToastUtil.readShort(in);
    }

    public static int readIntFromStream(DataInputStream in) throws IOException {
        return ToastUtil.readInt(in);
    }

    public static long readLongFromStream(DataInputStream in) throws IOException {
        return ToastUtil.readLong(in);
    }

    public static long[] toLongArray(Long[] values) {
        // A null array gives an empty array, and null elements become 0: {5L, null} gives {5, 0}.
        if (values == null) {
            return new long[0];
        }
        long[] result = new long[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] == null ? 0L : values[i];
        }
        return result;
    }

    // ---- text ----

    public static boolean containsCjk(String text) {
        return text != null && CJK.matcher(text).find();
    }

    /** A group number: digits only, no leading zero, at most 12 digits. */
    public static boolean isValidGroupId(String value) {
        return value != null && GROUP_ID.matcher(value).matches();
    }

    /**
     * The longest start of text whose bytes in charsetName (UTF-8 when empty) fit in maxBytes;
     * a character is never split.
     */
    public static String truncateByBytes(String text, int maxBytes, String charsetName)
            throws UnsupportedEncodingException {
        // Null text gives null back, whatever the limit.
        if (text == null) {
            return null;
        }
        // An unknown charset name makes getBytes throw UnsupportedEncodingException, which goes to
        // the caller.
        String charset = TextUtils.isEmpty(charsetName) ? "UTF-8" : charsetName;
        int bytes = 0;
        int i = 0;
        while (i < text.length()) {
            // Walks one code point at a time and measures each alone, so the byte count matches
            // how that character encodes.
            int cp = text.codePointAt(i);
            int len = new String(Character.toChars(cp)).getBytes(charset).length;
            // Stops at the first character that would overflow. In UTF-8 with maxBytes 3, "a中b"
            // counts 'a' (1 byte), then '中' would make 4 > 3, so the result is "a"; with maxBytes
            // 4 it is "a中". A limit of 0 or less gives "".
            if (bytes + len > maxBytes) {
                break;
            }
            bytes += len;
            // Steps by charCount, so a surrogate pair such as an emoji is counted and kept as one
            // unit.
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }

    // ---- system ----

    public static void tryGc() {
        ToastUtil.freeMemory();
    }

    public static boolean checkSdCardSpace(long needBytes) {
        return ToastUtil.hasEnoughStorage(needBytes);
    }

    public static String getProcessName(Context context) {
        return ToastUtil.getProcessName(context);
    }

    /** Number of CPU cores, from /sys/devices/system/cpu/cpuN; 1 when that can't be read. */
    public static int getNumCores() {
        try {
            File[] files = new File("/sys/devices/system/cpu/").listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Counts cpu0, cpu1 and so on, but not entries such as cpufreq or cpuidle.
                    return Pattern.matches("cpu[0-9]+", pathname.getName());
                }
            });
            // listFiles returns null when the directory can't be listed; that case and an empty
            // result both count as 1.
            return files == null || files.length == 0 ? 1 : files.length;
        } catch (SecurityException e) {
            return 1;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package gives "" rather than an exception.
            return "";
        }
    }

    /**
     * True once after each install or upgrade: the version code differs from the one stored the
     * last time this was asked, so the guide is shown again and old web caches are dropped.
     */
    public static boolean isNotSupported(Context context) {
        int versionCode;
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info can't be read, the method returns false and stores nothing.
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The default is -1, so the first call after install returns true. For example, with 100
        // stored and the app now at 101, it stores 101 and returns true, and the next call returns
        // false.
        if (prefs.getInt(KEY_GUIDE_VERSION, -1) == versionCode) {
            return false;
        }
        // apply() writes to disk in the background, but the new value is visible at once, so a
        // second call in the same process already returns false.
        prefs.edit().putInt(KEY_GUIDE_VERSION, versionCode).apply();
        return true;
    }

    public static JSONObject getJsonObjectFromFile(String filename) {
        if (TextUtils.isEmpty(filename)) {
            return null;
        }
        InputStream in = null;
        try {
            File file = new File(filename);
            // The buffer is sized from file.length(). A missing file gives 0, and then
            // FileInputStream throws FileNotFoundException, which is caught and gives null.
            byte[] data = new byte[(int) file.length()];
            in = new FileInputStream(file);
            int read = 0;
            // read may return fewer bytes than asked, so the loop repeats. It stops early at end
            // of file, and only the bytes actually read are decoded as UTF-8.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new JSONObject(new String(data, 0, read, "UTF-8"));
        } catch (IOException | JSONException e) {
            LogUtil.e(TAG, "read json " + filename, e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static void openUrl(Context context, String url, Bundle data) {
        ToastUtil.openUrl(context, url, data);
    }

    // ---- screens ----

    /**
     * Opens the system editor on the image, through the program's file provider; given a callback,
     * it hears the edited image (the same file) when the editor saves.
     */
    public static void startImageEdit(Activity activity, String path, BooleanCallback<String> callback,
                                      Object... args) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The authority must match the provider declared by the app. getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths, and only
        // ActivityNotFoundException is caught below.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                new File(path)), "image/*");
        // The grants let the editor read and write the file in place, which is why the callback
        // gets the same path back.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            if (callback == null) {
                // Without a callback the editor is simply started, and its result goes to no one.
                activity.startActivity(intent);
            } else {
                ImageEditResult result = new ImageEditResult();
                result.path = path;
                result.callback = callback;
                activity.getFragmentManager().beginTransaction().add(result, TAG).commit();
                // executePendingTransactions attaches the fragment right away; a fragment that
                // isn't attached yet can't call startActivityForResult. Request code 1 is not
                // checked in onActivityResult.
                activity.getFragmentManager().executePendingTransactions();
                result.startActivityForResult(intent, 1);
            }
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no image editor", e);
        }
    }

    /** Waits, with no view, for the editor started by startImageEdit to close. */
    public static class ImageEditResult extends android.app.Fragment {
        String path;
        BooleanCallback<String> callback;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The fragment removes itself whatever the result. commitAllowingStateLoss is used
            // because the result can arrive after the activity has saved its state.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // A cancelled or failed edit reaches no callback.
            if (resultCode == Activity.RESULT_OK && callback != null) {
                callback.onResult(path);
            }
        }
    }

    /** Opens the phone's "new contact" screen filled with the person's details. */
    public static void importContact(Context context, String name, String displayName, String phoneType,
                                     String email, String phone, String organization) {
        Intent intent = insertContactIntent(name, displayName, email, phone, organization);
        // The phone type is added only when given, next to the phone set by insertContactIntent.
        if (!TextUtils.isEmpty(phoneType)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, phoneType);
        }
        context.startActivity(intent);
    }

    /** Same screen as importContact, with a second (office) number. */
    public static void showPhoneContactMenu(Context context, String name, String displayName,
                                            String organization, String email, String phone,
                                            String secondPhone) {
        Intent intent = insertContactIntent(name, displayName, email, phone, organization);
        if (!TextUtils.isEmpty(secondPhone)) {
            intent.putExtra(ContactsContract.Intents.Insert.SECONDARY_PHONE, secondPhone);
        }
        context.startActivity(intent);
    }

    private static Intent insertContactIntent(String name, String displayName, String email,
                                              String phone, String organization) {
        // Opens the contacts app's new-contact editor already filled in; the user still has to
        // save.
        Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
        // Falls back to displayName when name is empty. Empty phone, email or organization fields
        // are left out, not sent as blanks.
        intent.putExtra(ContactsContract.Intents.Insert.NAME, TextUtils.isEmpty(name) ? displayName : name);
        if (!TextUtils.isEmpty(phone)) {
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
        }
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
        }
        if (!TextUtils.isEmpty(organization)) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, organization);
        }
        return intent;
    }

    /**
     * Shows the verify code image with a field for the code; the typed code goes to the group
     * screen's listener, which sends it for the request of that type.
     */
    public static void showVerifyCodeDialog(Bitmap bitmap, Context context, VerifyCodeListener listener,
                                            VerifyCodeType type) {
        // Returns without showing anything when any of these is missing. type is not checked, and
        // it must not be null because getValue() is called before the dialog is built.
        if (bitmap == null || context == null || listener == null) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(context);
        image.setImageBitmap(bitmap);
        layout.addView(image);
        final EditText input = new EditText(context);
        layout.addView(input);
        final VerifyCodeListener target = listener;
        final int typeValue = type.getValue();
        new android.app.AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // The typed code is trimmed before it is passed on. The cancel button only
                        // closes the dialog and never calls the listener.
                        target.onVerification(input.getText().toString().trim(), typeValue);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
