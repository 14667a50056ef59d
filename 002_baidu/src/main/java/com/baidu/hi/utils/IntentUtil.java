/*
 * Builds and starts intents for the app's screens and for the phone's dialer, messaging and mail
 * apps, and reads extras back from a screen's intent. Every start goes through start, which adds
 * FLAG_ACTIVITY_NEW_TASK when the context is not an activity. Starts that go to outside apps pass
 * through startOutside, which also absorbs a missing handler. putExtras turns a flat key/value
 * list into the matching putExtra calls, and the many aliases all end in one of the two
 * startActivity methods. IntentBuilder fills the contact select screen's intent field by field and
 * starts it for a result when it can.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import com.baidu.hi.activities.ContactsSelect;
import com.baidu.hi.entity.SelectParameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Map;

/**
 * Starting screens with their extras, reading a screen's extras, and handing a phone number,
 * mail address or text to the phone's own apps. The screens of the contact select and validate
 * flows go through ActivityLauncher.
 */
public class IntentUtil {
    private static final String TAG = "IntentUtil";

    /** Broadcast of a code that casts the screen to a meeting room device. */
    public static final String TOUP_SCREEN_CODE = "com.baidu.hi.action.TOUP_SCREEN_CODE";
    public static final String TOUP_SCREEN_CODE_CODE = "code";
    public static final String TOUP_SCREEN_CODE_CORP_NAME = "corp_name";

    // ---- starting screens ----

    /**
     * Puts each key/value pair of keyValues (key, value, key, value, ...) on the intent by the
     * value's type.
     */
    private static void putExtras(Intent intent, Object[] keyValues) {
        if (keyValues == null) {
            return;
        }
        // Walks the list in pairs, and a trailing key without a value is skipped: {"a", 1L, "b"}
        // puts only "a". Keys go through String.valueOf, so a null key becomes "null".
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            String key = String.valueOf(keyValues[i]);
            Object value = keyValues[i + 1];
            // The order of checks matters. Boxed values and arrays are Serializable too, so Long,
            // Integer, Boolean and long[] are matched first. String comes before CharSequence so a
            // plain string extra is written. Parcelable comes before Serializable, so an object
            // that is both is sent as a Parcelable.
            if (value instanceof Long) {
                intent.putExtra(key, (Long) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (Boolean) value);
            } else if (value instanceof String) {
                intent.putExtra(key, (String) value);
            } else if (value instanceof CharSequence) {
                intent.putExtra(key, (CharSequence) value);
            } else if (value instanceof long[]) {
                intent.putExtra(key, (long[]) value);
            } else if (value instanceof Parcelable) {
                intent.putExtra(key, (Parcelable) value);
            } else if (value instanceof Serializable) {
                intent.putExtra(key, (Serializable) value);
            } else if (value == null) {
                // A null value removes any extra of that key set earlier in the same list.
                intent.removeExtra(key);
            } else {
                // A value of any other type is sent as its toString().
                intent.putExtra(key, value.toString());
            }
        }
    }

    private static void start(Context context, Intent intent) {
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // isn't one, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Starts target with the extras given as key, value, key, value, ... */
    public static void startActivity(Context context, Class<?> target, Object... keyValues) {
        // A null context or target does nothing; with no key/values, the screen starts without
        // extras.
        if (context == null || target == null) {
            return;
        }
        Intent intent = new Intent(context, target);
        putExtras(intent, keyValues);
        start(context, intent);
    }

    /** Starts target with every entry of extras as a string extra. */
    public static void startActivity(Context context, Class<?> target, Map<String, ?> extras) {
        if (context == null || target == null) {
            return;
        }
        Intent intent = new Intent(context, target);
        if (extras != null) {
            for (Map.Entry<String, ?> entry : extras.entrySet()) {
                // Each entry goes through putExtras as a one-pair list, so values keep their types
                // and a null value removes its key.
                putExtras(intent, new Object[]{entry.getKey(), entry.getValue()});
            }
        }
        start(context, intent);
    }

    public static void start(Context context, Class<?> target) {
        // Calls the varargs form with an empty list, so no extras are put.
        startActivity(context, target);
    }

    public static void openActivity(Context context, Class<?> target) {
        startActivity(context, target);
    }

    public static void startIntent(Context context, Class<?> target, Object... keyValues) {
        startActivity(context, target, keyValues);
    }

    public static void startActivityWithExtra(Context context, Class<?> target, Object... keyValues) {
        startActivity(context, target, keyValues);
    }

    public static void startActivityWithExtras(Context context, Class<?> target, Object... keyValues) {
        startActivity(context, target, keyValues);
    }

    public static void startActivityWithExtras(Context context, Class<?> target, Map<String, ?> extras) {
        startActivity(context, target, extras);
    }

    public static void startActivityWithParams(Context context, Class<?> target, Map<String, ?> extras) {
        startActivity(context, target, extras);
    }

    public static void startActivityWithType(Context context, Class<?> target, Object... keyValues) {
        startActivity(context, target, keyValues);
    }

    public static void startActivityWithEntity(Context context, Class<?> target, String key, Serializable entity) {
        // A single pair through putExtras, so an entity that is also Parcelable is sent as a
        // Parcelable.
        startActivity(context, target, key, entity);
    }

    public static void startActivityWithSerializable(Context context, Class<?> target, String key,
                                                     Serializable value) {
        startActivity(context, target, key, value);
    }

    public static void startSendValidateMsg(Context context, String name, long imId) {
        ActivityLauncher.startSendValidateMsg(context, name, imId);
    }

    /** The screen that asks to join the group, for a result. */
    public static void startJoinGroup(Activity activity, String groupName, long gid) {
        ActivityLauncher.startGroupValidateMsg(activity, groupName, gid);
    }

    /**
     * startSelectActivity, openSelectAll and returnToCaller open the multi-target select screen;
     * startSelect and openSelect open the single-target one.
     */
    public static void startSelectActivity(Context context, SelectParameters parameters, Bundle bundle) {
        ActivityLauncher.startShareMultiTargetSelect(context, parameters, bundle);
    }

    public static void startSelect(Context context, SelectParameters parameters, Bundle bundle) {
        ActivityLauncher.startShareTargetSelect(context, parameters, bundle);
    }

    public static void openSelect(Context context, SelectParameters parameters, Bundle bundle) {
        ActivityLauncher.startShareTargetSelect(context, parameters, bundle);
    }

    public static void openSelectAll(Context context, SelectParameters parameters, Bundle bundle) {
        ActivityLauncher.startShareMultiTargetSelect(context, parameters, bundle);
    }

    /** Goes back to the select screen that started this one, with the selection in bundle. */
    public static void returnToCaller(Activity activity, SelectParameters parameters, Bundle bundle) {
        ActivityLauncher.startShareMultiTargetSelect(activity, parameters, bundle);
    }

    // ---- reading extras ----

    private static Intent intentOf(Activity activity) {
        // A null activity gives a null intent, and each reader below then returns its default:
        // null, 0 or defaultValue.
        return activity == null ? null : activity.getIntent();
    }

    public static String getStringExtra(Activity activity, String key) {
        Intent intent = intentOf(activity);
        return intent == null ? null : intent.getStringExtra(key);
    }

    public static String getString(Activity activity, String key) {
        return getStringExtra(activity, key);
    }

    public static long getLongExtra(Activity activity, String key) {
        Intent intent = intentOf(activity);
        // A missing extra also reads as 0, so it can't be told apart from a stored 0.
        return intent == null ? 0L : intent.getLongExtra(key, 0L);
    }

    public static long getLong(Activity activity, String key) {
        return getLongExtra(activity, key);
    }

    public static int getIntExtra(Activity activity, String key, int defaultValue) {
        Intent intent = intentOf(activity);
        return intent == null ? defaultValue : intent.getIntExtra(key, defaultValue);
    }

    public static ArrayList<String> getListExtra(Activity activity, String key) {
        Intent intent = intentOf(activity);
        return intent == null ? null : intent.getStringArrayListExtra(key);
    }

    // ---- the phone's own apps ----

    private static String strip(String value, String scheme) {
        // The scheme match ignores case, so "TEL:123" with "tel:" gives "123". Values without the
        // scheme, and null, come back unchanged.
        return value != null && value.toLowerCase().startsWith(scheme) ? value.substring(scheme.length()) : value;
    }

    private static void startOutside(Context context, Intent intent) {
        try {
            // Goes through start, so the new-task flag is added for non-activity contexts. When no
            // installed app handles the intent, the error is logged and nothing else happens.
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.e(TAG, "no app for " + intent, e);
        }
    }

    /** Opens the dialer with the number filled in. */
    public static void dial(Context context, String number) {
        // ACTION_DIAL only fills in the number, and the user still places the call.
        startOutside(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + strip(number, "tel:"))));
    }

    public static void sendSms(Context context, String number, String body) {
        // A "tel:" prefix is removed before "smsto:" is added, so "tel:123" becomes "smsto:123";
        // the text goes in the sms_body extra.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + strip(number, "tel:")));
        intent.putExtra("sms_body", body);
        startOutside(context, intent);
    }

    public static void sendMail(Context context, String address) {
        // Strips "mailto:" first, so an address given with or without the scheme ends up with a
        // single "mailto:" prefix.
        startOutside(context, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + strip(address, "mailto:"))));
    }

    /**
     * Builds the start of the contact select screen: who starts it, which people are chosen
     * already, and the group or topic they go to.
     */
    public static class IntentBuilder {
        private final Context context;
        private final Intent intent;
        /**
         * -1 means no request code, and start then opens the screen without waiting for a result.
         */
        private int requestCode = -1;

        public IntentBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(context, ContactsSelect.class);
        }

        public IntentBuilder setStartFrom(String startFrom) {
            intent.putExtra("start_from_key", startFrom);
            return this;
        }

        public IntentBuilder setImids(long[] imids) {
            // setImids and setMemberIds write the same extra, so whichever is called last wins.
            intent.putExtra("key_default_select_friends", imids);
            return this;
        }

        public IntentBuilder setMemberIds(long[] memberIds) {
            intent.putExtra("key_default_select_friends", memberIds);
            return this;
        }

        public IntentBuilder setMemberCount(int count) {
            intent.putExtra("key_select_member_num", count);
            return this;
        }

        public IntentBuilder setGroupId(long gid) {
            // setGroupId and setTopicId share key_imid, so the later call replaces the earlier
            // one.
            intent.putExtra("key_imid", gid);
            return this;
        }

        public IntentBuilder setTopicId(long topicId) {
            intent.putExtra("key_imid", topicId);
            return this;
        }

        public IntentBuilder setSelectType(int selectType) {
            intent.putExtra("select_type", selectType);
            return this;
        }

        public IntentBuilder putExtra(String key, CharSequence value) {
            // Stored as a String; a null value is stored as a null string extra.
            intent.putExtra(key, value == null ? null : value.toString());
            return this;
        }

        public IntentBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /** For a result when a request code is set and an activity starts it. */
        public void start() {
            if (context == null) {
                return;
            }
            // A result comes back only when the code is 0 or more and the context is an activity.
            // With any other context the code is ignored, and the screen starts in a new task.
            if (requestCode >= 0 && context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                IntentUtil.start(context, intent);
            }
        }

        public void startForResult(int requestCode) {
            // Replaces any code set earlier; a negative code starts the screen without a result.
            this.requestCode = requestCode;
            start();
        }
    }
}
