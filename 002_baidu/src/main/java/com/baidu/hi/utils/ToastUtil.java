/*
 * Every toast passes through showText, which drops empty text or a missing application context. It
 * then shows the toast at once on the main thread, or posts it there through a shared main-looper
 * Handler. The many toast names are aliases that end in showToast or showLongToast, and resource
 * ids are resolved through text(). The remaining helpers keep no state: they cover display
 * metrics, system services, external storage, list differences, little-endian byte conversion and
 * character classes. Only the two public debug flags are shared mutable state.
 */
package com.baidu.hi.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.widget.ToastHelper;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Toasts on the main thread, plus the small screen, byte, number and text helpers the program
 * reaches through this class. Numbers go to and from bytes low byte first, as the image
 * protocol sends them.
 */
public class ToastUtil {
    private static final String TAG = "ToastUtil";

    /** Debug switches: when set, the next eapp fetch and group list query ask for everything. */
    public static boolean forceRefresh = false;
    public static boolean forceFullRefresh = false;

    /**
     * Every member is static, so the instance carries nothing and getInstance only serves callers
     * that want an object.
     */
    private static final ToastUtil INSTANCE = new ToastUtil();
    /**
     * Created when the class loads and bound to the main looper, so a toast posted from any thread
     * runs on the UI thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public static ToastUtil getInstance() {
        return INSTANCE;
    }

    // ---- toasts ----

    private static void showText(final CharSequence text, final int duration) {
        final Context context = HiApplication.context;
        // Null or empty text and a missing context are dropped without a toast, so a failed lookup
        // in text() shows nothing rather than a blank toast.
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The toast is built inside the Runnable, so creating it and showing it both happen on the
        // main thread.
        Runnable show = new Runnable() {
            @Override
            public void run() {
                ToastHelper.makeToast(context, text, duration, false).show();
            }
        };
        // On the main thread the toast shows immediately, in order with the caller's work. From
        // any other thread it is queued and appears after the main thread reaches it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN_HANDLER.post(show);
        }
    }

    /**
     * Returns null when there is no context or no string for the id, and showText treats that as
     * nothing to show.
     */
    private static CharSequence text(int resId) {
        Context context = HiApplication.context;
        if (context == null) {
            return null;
        }
        try {
            return context.getText(resId);
        } catch (Resources.NotFoundException e) {
            LogUtil.e(TAG, "no string " + resId, e);
            return null;
        }
    }

    /**
     * Short toast from a resource. showToastSafe, showToastRes, toast, show, showHint,
     * showMessage, showShortToast and showTipRes all end here and behave the same.
     */
    public static void showToast(int resId) {
        showText(text(resId), Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg) {
        showText(msg, Toast.LENGTH_SHORT);
    }

    public static void showToastSafe(int resId) {
        showToast(resId);
    }

    public static void showToastRes(int resId) {
        showToast(resId);
    }

    public static void toast(int resId) {
        showToast(resId);
    }

    public static void show(int resId) {
        showToast(resId);
    }

    public static void showHint(int resId) {
        showToast(resId);
    }

    public static void showMessage(int resId) {
        showToast(resId);
    }

    public static void showShortToast(int resId) {
        showToast(resId);
    }

    public static void showTipRes(int resId) {
        showToast(resId);
    }

    public static void showTip(String msg) {
        showToast(msg);
    }

    public static void showTextToast(String msg) {
        showToast(msg);
    }

    public static void showLongToast(int resId) {
        showText(text(resId), Toast.LENGTH_LONG);
    }

    public static void showLongToast(String msg) {
        showText(msg, Toast.LENGTH_LONG);
    }

    /** Shown only in a debuggable build. */
    public static void showDebugToast(String msg) {
        Context context = HiApplication.context;
        // The debuggable flag is read from the installed application info, so a build without it
        // drops the message silently.
        if (context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            showToast(msg);
        }
    }

    /**
     * Unlike text(), these two use the caller's context and let Resources.NotFoundException
     * through, and a null context throws.
     */
    public static CharSequence getText(Context context, int resId) {
        return context.getText(resId);
    }

    public static CharSequence getSpannable(Context context, int resId) {
        return context.getText(resId);
    }

    // ---- screen ----

    private static DisplayMetrics metrics() {
        // Before the application context is set, this falls back to the system resources' metrics,
        // so conversions still return a number early in startup.
        Context context = HiApplication.context;
        return context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static float applyDimension(int unit, float value) {
        return TypedValue.applyDimension(unit, value, metrics());
    }

    public static int dip2px(float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel for positive values. For
        // example, 1 dp at density 1.5 is 1.5 px, plus 0.5 gives 2.0, so 2, where truncation alone
        // would give 1.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float px2dip(Context context, float px) {
        // No rounding is done, so the fraction is kept.
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * dpToPx, dipToPx and dp2px are aliases of dip2px(float), so they use the application-context
     * metrics rather than a passed context.
     */
    public static int dpToPx(float dp) {
        return dip2px(dp);
    }

    public static int dipToPx(float dp) {
        return dip2px(dp);
    }

    public static int dp2px(float dp) {
        return dip2px(dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isTablet(Context context) {
        // The mask isolates the size bits. The size constants rise with screen size, so >= LARGE
        // counts both large and xlarge layouts.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad(Context context) {
        return isTablet(context);
    }

    /**
     * Hiding uses GONE, so hidden views also give up their layout space. Null entries are skipped.
     */
    public static void setVisible(boolean visible, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    public static boolean isTouchInside(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        // The view's location and the event's raw coordinates are both in screen space, so the
        // test holds whichever parent received the event.
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Rect.contains includes the left and top edges but excludes the right and bottom ones,
        // and the raw coordinates are truncated to ints first.
        Rect rect = new Rect(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
        return rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * A WebView resets the locale of the resources it is created with from Android N on; this
     * puts the app's locale back.
     */
    public static void resetContext(Context context) {
        if (context == null) {
            return;
        }
        // The configuration object is changed in place and applied only when its locale differs
        // from Locale.getDefault, so repeated calls do no work once they match.
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = Locale.getDefault();
        if (!locale.equals(configuration.locale)) {
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /** Heads-up (full screen intent) notifications show from Lollipop on. */
    public static boolean isFullScreenEnabled() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean shouldUseFullScreenIntent() {
        return isFullScreenEnabled();
    }

    /** Whether the activity on top of the app's task is a dialog or popup screen. */
    public static boolean isPopupShowing(Context context) {
        if (context == null) {
            return false;
        }
        // Only the top task is requested. On newer Android, getRunningTasks reports just the
        // caller's own tasks, and a SecurityException is read as no popup.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        try {
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
                return false;
            }
            String top = tasks.get(0).topActivity.getClassName();
            // The test is by class name: the top activity must sit under the app's package name
            // and contain "Dialog" or "Popup" anywhere in its class name.
            return top.startsWith(context.getPackageName())
                    && (top.contains("Dialog") || top.contains("Popup"));
        } catch (SecurityException e) {
            return false;
        }
    }

    public static boolean isInCall(Context context) {
        return SystemStatus.isInCall(context);
    }

    public static boolean isVoipActive(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // MODE_IN_COMMUNICATION is the system-wide audio mode for VoIP calls, so this reports true
        // whichever app has set it.
        return am != null && am.getMode() == AudioManager.MODE_IN_COMMUNICATION;
    }

    public static void openUrl(Context context, String url, Bundle data) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // NEW_TASK lets a non-Activity context, such as the application context, start the viewer.
        // When no app handles the URL, the failure is only logged.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (data != null) {
            intent.putExtras(data);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LogUtil.e(TAG, "no activity for " + url, e);
        }
    }

    public static String getProcessName(Context context) {
        // Matches this process's pid against the running app processes. Returns null when the list
        // is unavailable or the pid is absent.
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static String getUserAgent() {
        // The runtime's default HTTP user agent property, which is null when unset.
        return System.getProperty("http.agent");
    }

    // ---- memory and storage ----

    public static void freeMemory() {
        // System.gc is only a request, and the runtime may ignore it.
        System.gc();
    }

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Bytes free on the external storage, 0 when it is not mounted. */
    public static long getSdcardAvailableSize() {
        if (!isSdcardAvailable()) {
            return 0;
        }
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The long getters keep large storage from overflowing int. Free bytes are available
        // blocks times block size.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    public static boolean hasEnoughStorage(long needBytes) {
        // An unmounted card reports 0, so any positive need fails and a need of 0 or less passes.
        return getSdcardAvailableSize() >= needBytes;
    }

    // ---- comparing ----

    public static int compare(int lhs, int rhs) {
        // Written with comparisons rather than subtraction, so extreme values such as
        // Integer.MIN_VALUE against 1 cannot overflow into the wrong sign.
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    public static int compare(long lhs, long rhs) {
        return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
    }

    /**
     * "max": the ids in the first list the second lacks; "min": the ids in the second list the
     * first lacks.
     */
    public static Map<String, List<Long>> compareLists(List<Long> first, List<Long> second) {
        // Both inputs become sets first, so duplicates collapse and a null list counts as empty.
        // For example, first [1, 2, 2, 3] and second [2, 4] give max [1, 3] and min [4], in
        // HashSet order, not list order.
        Set<Long> firstSet = first == null ? new HashSet<Long>() : new HashSet<>(first);
        Set<Long> secondSet = second == null ? new HashSet<Long>() : new HashSet<>(second);
        List<Long> max = new ArrayList<>();
        for (Long id : firstSet) {
            if (!secondSet.contains(id)) {
                max.add(id);
            }
        }
        List<Long> min = new ArrayList<>();
        for (Long id : secondSet) {
            if (!firstSet.contains(id)) {
                min.add(id);
            }
        }
        // Callers read the two results by the keys "max" and "min", so those strings must stay as
        // they are.
        Map<String, List<Long>> result = new HashMap<>();
        result.put("max", max);
        result.put("min", min);
        return result;
    }

    // ---- bytes ----

    public static byte[] merge(byte[] first, byte[] second) {
        return concat(first, second);
    }

    public static byte[] concatBytes(byte[] first, byte[] second) {
        return concat(first, second);
    }

    /**
     * When one side is null, the other array itself is returned, not a copy, and two nulls give
     * null.
     */
    public static byte[] concat(byte[] first, byte[] second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * Keeps only the low 8 bits, so 300 becomes 44.
     */
    public static byte[] toSingleByte(int value) {
        return new byte[]{(byte) value};
    }

    /**
     * Low byte first: 0x1234 gives {0x34, 0x12}, and bits above 16 are dropped.
     */
    public static byte[] shortToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            // Byte i holds bits 8i to 8i+7, so the least significant byte lands at index 0.
            bytes[i] = (byte) (value >> (8 * i));
        }
        return bytes;
    }

    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        // Walks from the highest index down, shifting left each step, so index 0 ends as the low
        // byte: {0x34, 0x12} gives 0x1234. The & 0xFF stops negative bytes from sign-extending.
        // Bytes past index 3 are ignored, and a shorter array reads as a smaller value.
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static long bytesToLong(byte[] bytes) {
        long value = 0;
        // The same decoding as bytesToInt, over up to 8 bytes.
        for (int i = Math.min(bytes.length, 8) - 1; i >= 0; i--) {
            value = (value << 8) | (bytes[i] & 0xFF);
        }
        return value;
    }

    public static short readShort(DataInputStream in) throws IOException {
        byte[] bytes = new byte[2];
        in.readFully(bytes);
        // Built low byte first, the reverse of DataInputStream.readShort. readFully throws
        // EOFException if fewer than 2 bytes remain.
        return (short) ((bytes[0] & 0xFF) | (bytes[1] & 0xFF) << 8);
    }

    /**
     * readInt and readLong read fixed-size blocks with readFully and decode them with bytesToInt
     * and bytesToLong, so they share the low-byte-first order.
     */
    public static int readInt(DataInputStream in) throws IOException {
        byte[] bytes = new byte[4];
        in.readFully(bytes);
        return bytesToInt(bytes);
    }

    public static long readLong(DataInputStream in) throws IOException {
        byte[] bytes = new byte[8];
        in.readFully(bytes);
        return bytesToLong(bytes);
    }

    // ---- text ----

    public static boolean isNumeric(String text) {
        // Null and empty are rejected before the regex runs. By default, \d covers only ASCII 0 to
        // 9, so full-width digits fail.
        return !TextUtils.isEmpty(text) && text.matches("\\d+");
    }

    public static boolean isAllDigits(String text) {
        return isNumeric(text);
    }

    public static boolean isChineseChar(char c) {
        // Characters outside this range, such as Chinese punctuation or full-width letters, return
        // false.
        return c >= 0x4E00 && c <= 0x9FA5;
    }

    public static boolean isChinese(String text) {
        // Empty or null text gives false rather than a vacuous true, and isChineseOrLetter does
        // the same.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            if (!isChineseChar(text.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isLetterChar(char c) {
        // ASCII letters only, so accented letters return false.
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    public static boolean isAlphabetic(char c) {
        return isLetterChar(c);
    }

    /** Whether every character is a Chinese character or a Latin letter. */
    public static boolean isChineseOrLetter(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (!isChineseChar(c) && !isLetterChar(c)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isValidInput(String text) {
        return isChineseOrLetter(text);
    }

    /**
     * The head file name from a "head" attribute: "h;m;ext" gives "h.ext", "h;m" and "h;" give
     * "h.jpg", "h.ext" stays, a bare "h" gives "h.jpg".
     */
    public static String parseHeadMd5(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        // String.split drops trailing empty pieces, so "h;" splits into one piece and is caught
        // only by the endsWith test. "h;;ext" keeps its empty middle piece and gives "h.ext".
        String[] parts = value.split(";");
        if (parts.length == 3) {
            return parts[0] + "." + parts[2];
        } else if (parts.length == 2 || value.endsWith(";")) {
            return parts[0] + ".jpg";
        } else if (value.split("\\.").length == 2) {
            return value;
        }
        return value + ".jpg";
    }
}
