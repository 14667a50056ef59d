/*
 * Static helpers that build explicit Intents, store extras under fixed or caller-chosen keys and
 * start a target screen, plus null-tolerant readers that pull typed extras back out of an
 * Activity's launching Intent. The task, group-validation and contacts-select launchers use
 * startActivityForResult, so their results reach the calling Activity's onActivityResult under the
 * request codes set here; the rest call startActivity on the passed Context. ContactsSelectBuilder
 * gathers extras on one Intent across chained calls and sends it only when one of its start
 * methods runs.
 */
package com.baidu.hi.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.baidu.hi.activities.ContactsSelect;
import com.baidu.hi.activities.SendGroupValidateMsg;
import com.baidu.hi.activities.SendValidateMsg;
import com.baidu.hi.activities.ShareMultiTargetSelect;
import com.baidu.hi.activities.ShareTargetSelect;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.SelectParameters;
import com.baidu.hi.qr.R;
import com.baidu.hi.receipt.MsgLocationInfo;
import com.baidu.hi.task.views.TaskSelectContactsActivity_;

import java.util.ArrayList;
import java.util.Map;

public class ActivityLauncher {
    /**
     * Opens the task contact picker for a result under request code 12; the organizer goes under
     * the key "orgnizer" and the contact list as a Parcelable ArrayList, so the receiving screen
     * must read these exact keys.
     */
    public static void startTaskContactsSelect(Activity activity,
                                               long chatId,
                                               int chattype,
                                               int selectType,
                                               long taskId,
                                               ArrayList<ContactsSelectSort> contacts,
                                               ContactsSelectSort organizerContact) {
        Intent intent = new Intent(activity, TaskSelectContactsActivity_.class);
        intent.putExtra("chatid", chatId);
        intent.putExtra("chattype", chattype);
        intent.putExtra("orgnizer", organizerContact);
        intent.putExtra("select", selectType);
        intent.putExtra("taskId", taskId);
        intent.putParcelableArrayListExtra("contacts", contacts);
        activity.startActivityForResult(intent, 12);
    }

    /**
     * Starts the group validation screen for a result under request code 0, passing the sender
     * name and imId under "name" and "imId".
     */
    public static void startGroupValidateMsg(Activity activity, String senderName, long imId) {
        Intent intent = new Intent(activity, SendGroupValidateMsg.class);
        intent.putExtra("name", senderName);
        intent.putExtra("imId", imId);
        activity.startActivityForResult(intent, 0);
    }

    public static void startCreateTodoContactsSelect(Activity activity,
            ArrayList<ContactsSelectSort> selectedFriends) {
        // Copies each preselected contact's imid into a primitive array in list order; e.g. three
        // contacts give a three-element array and a selected count of 3, while an empty list gives
        // an empty array and a count of 0.
        long[] selectedFriendIds = new long[selectedFriends.size()];
        for (int i = 0; i < selectedFriends.size(); i++) {
            long sortId = selectedFriends.get(i).getImid();
            selectedFriendIds[i] = sortId;
        }
        new ContactsSelectBuilder(activity).setStartFrom("start_from_create_todo")
                .setSelectMemberNum(selectedFriendIds.length)
                .setSelectMemberMaxNum(100)
                .setDefaultSelectFriends(selectedFriendIds)
                .startContactsSelectForResult(12);
    }

    /**
     * Fluent wrapper around one Intent aimed at ContactsSelect: each setter stores one extra (or
     * the flags) and returns this, and nothing is launched until startContactsSelect or
     * startContactsSelectForResult is called. Setting the same key twice keeps the last value.
     */
    public static class ContactsSelectBuilder {
        private final Intent intent;

        private final Context context;

        public ContactsSelectBuilder(Context context) {
            this.context = context;
            this.intent = new Intent(this.context, ContactsSelect.class);
        }

        /**
         * Plain launch with no result; a null context makes it a no-op.
         */
        public void startContactsSelect() {
            if (null == context) {
                return;
            }

            context.startActivity(intent);
        }

        public ContactsSelectBuilder addStringExtra(String key, String value) {
            intent.putExtra(key, value);
            return this;
        }

        public ContactsSelectBuilder setImId(long imid) {
            intent.putExtra("key_imid", imid);
            return this;
        }

        public ContactsSelectBuilder setSelectMemberNum(int num) {
            intent.putExtra("key_select_member_num", num);
            return this;
        }

        public ContactsSelectBuilder setSelectMemberMaxNum(int maxNum) {
            intent.putExtra("key_select_member_max_num", maxNum);
            return this;
        }

        /**
         * Intent.setFlags replaces all flags rather than adding to them, so a later call discards
         * earlier flags.
         */
        public ContactsSelectBuilder setFlags(int flags) {
            intent.setFlags(flags);
            return this;
        }

        /**
         * Only an Activity can receive a result, so for any other Context, including null, this
         * does nothing.
         */
        public void startContactsSelectForResult(int requestCode) {
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            }
        }

        public ContactsSelectBuilder setDefaultSelectFriends(long[] friendsId) {
            intent.putExtra("key_default_select_friends", friendsId);
            return this;
        }

        /**
         * Stored under its own key, separate from the default selection set by
         * setDefaultSelectFriends.
         */
        public ContactsSelectBuilder setCannotSelectFriends(long[] cannotSelectFriendsIdList) {
            intent.putExtra("key_cannot_select_friends", cannotSelectFriendsIdList);
            return this;
        }

        /**
         * One string extra, e.g. "start_from_create_todo" as set by startCreateTodoContactsSelect.
         */
        public ContactsSelectBuilder setStartFrom(String startFrom) {
            intent.putExtra("start_from_key", startFrom);
            return this;
        }
    }

    /**
     * Launches ShareTargetSelect, adding parameters and bundle only when each is non-null; a null
     * context returns without starting anything.
     */
    public static void startShareTargetSelect(Context context, SelectParameters parameters, Bundle bundle) {
        if (null == context) {
            return;
        }

        Intent intent = new Intent(context, ShareTargetSelect.class);
        if (null != parameters) {
            intent.putExtra("parameters", parameters);
        }
        // The bundle is merged after parameters, so a bundle entry named "parameters" replaces the
        // SelectParameters extra.
        if (null != bundle) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Returns early on a null context or target. Otherwise ctx must be an Activity, because it is
     * cast to one to override the pending transition with the act_finish_in_from_left and
     * act_finish_out_to_right animations.
     */
    public static void startActivityWithTransition(Context ctx, Class<?> target) {
        if (ctx == null || target == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
        ((Activity) ctx).overridePendingTransition(R.anim.act_finish_in_from_left,
                R.anim.act_finish_out_to_right);
    }

    /**
     * Stores value as a primitive long under key. Unlike startActivityWithTransition, this does no
     * null check on ctx or target.
     */
    public static void startActivityWithLongExtra(Context ctx, Class<?> target, String key, long value) {
        Intent intent = new Intent();
        intent.putExtra(key, value);
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }

    public static void startActivityWithLongAndIntExtras(Context ctx,
                                                         Class<?> target,
                                                         String keyLong,
                                                         long valueImid,
                                                         String keyInt,
                                                         int valueInt) {
        Intent intent = new Intent();
        // Boxing the id makes Java choose the putExtra(String, Serializable) overload; the value
        // under keyLong is still a Long object.
        intent.putExtra(keyLong, Long.valueOf(valueImid));
        intent.putExtra(keyInt, valueInt);
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }

    public static void startActivityWithLongAndTwoIntExtras(Context ctx,
                                                         Class<?> target,
                                                         String keyLong,
                                                         long valueImid,
                                                         String keyInt1,
                                                         int valueInt1,
                                                         String keyInt2,
                                                         int valueInt2) {
        Intent intent = new Intent();
        intent.putExtra(keyLong, Long.valueOf(valueImid));
        intent.putExtra(keyInt1, valueInt1);
        intent.putExtra(keyInt2, valueInt2);
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }

    public static void startActivityWithLongAndThreeIntExtras(Context ctx,
                                                            Class<?> target,
                                                            String keyLong,
                                                            long valueImid,
                                                            String keyInt1,
                                                            int valueInt1,
                                                            String keyInt2,
                                                            int valueInt2,
                                                            String keyInt3,
                                                            int valueInt3) {
        Intent intent = new Intent();
        // Here the id is passed as a primitive, so the putExtra(String, long) overload is used.
        intent.putExtra(keyLong, valueImid);
        intent.putExtra(keyInt1, valueInt1);
        intent.putExtra(keyInt2, valueInt2);
        intent.putExtra(keyInt3, valueInt3);
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }


    public static void startActivityWithLocationAndIntExtras(Context ctx,
                                                             Class<?> target,
                                                             String keyLong,
                                                             long valueImid,
                                                             String keyInt1,
                                                             int valueInt1,
                                                             String keyInt2,
                                                             int valueInt2,
                                                             String keyInt3,
                                                             int valueInt3,
                                                             String keyLocation,
                                                             MsgLocationInfo locationValue) {
        Intent intent = new Intent();
        intent.putExtra(keyLong, Long.valueOf(valueImid));
        intent.putExtra(keyInt1, valueInt1);
        intent.putExtra(keyInt2, valueInt2);
        intent.putExtra(keyInt3, valueInt3);
        intent.putExtra(keyLocation, locationValue);
        // Gives the extras the app's class loader so the MsgLocationInfo object can be resolved
        // when these extras are unparcelled through this Intent.
        intent.setExtrasClassLoader(ctx.getClassLoader());
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }

    /**
     * Same as startActivityWithLocationAndIntExtras without the third int extra.
     */
    public static void startActivityWithLocationExtra(
            Context ctx,
            Class<?> target,
            String keyLong,
            long valueImid,
            String keyInt1,
            int valueInt1,
            String keyInt2,
            int valueInt2,
            String keyLocation,
            MsgLocationInfo locationValue) {
        Intent intent = new Intent();
        intent.putExtra(keyLong, Long.valueOf(valueImid));
        intent.putExtra(keyInt1, valueInt1);
        intent.putExtra(keyInt2, valueInt2);
        intent.putExtra(keyLocation, locationValue);
        // Same class-loader step as startActivityWithLocationAndIntExtras, for the same
        // MsgLocationInfo extra.
        intent.setExtrasClassLoader(ctx.getClassLoader());
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }


    public static void startActivityWithLongIntAndStringExtras(Context ctx,
                                                               Class<?> target,
                                                               String keyLong,
                                                               long valueImid,
                                                               String keyInt,
                                                               int valueInt,
                                                               String keyStr,
                                                               String valueStr) {
        Intent intent = new Intent();
        intent.putExtra(keyLong, Long.valueOf(valueImid));
        intent.putExtra(keyInt, valueInt);
        intent.putExtra(keyStr, valueStr);
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }


    public static void startActivityWithTwoLongExtras(Context ctx, Class<?> target,
                String keyImid, long valueImid, String keyGid, long valueGid) {
        Intent intent = new Intent();
        intent.putExtra(keyImid, valueImid);
        intent.putExtra(keyGid, valueGid);
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }


    public static void startActivityWithLongAndStringExtra(Context ctx, Class<?> target,
            String keyImid, long valueImid, String keyStr, String value) {
        Intent intent = new Intent();
        intent.putExtra(keyImid, valueImid);
        intent.putExtra(keyStr, value);
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }


    public static void startActivityWithLongAndTwoStringExtras(Context ctx, Class<?> target,
            String keyImid, long valueImid, String keyOriginalPath,
            String originalPath, String keyThumbnailPath,
            String thumbnailPath) {
        Intent intent = new Intent();
        intent.putExtra(keyImid, valueImid);
        intent.putExtra(keyOriginalPath, originalPath);
        intent.putExtra(keyThumbnailPath, thumbnailPath);
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }


    public static void startActivityWithParcelableExtra(Context ctx, Class<?> target, String parcelableKey, Parcelable parcelable) {
        Intent intent = new Intent();
        intent.putExtra(parcelableKey, parcelable);
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }


    public static void startActivityWithStringExtra(Context ctx, Class<?> target, String keyStr, String valueStr) {
        Intent intent = new Intent();
        intent.putExtra(keyStr, valueStr);
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }


    /**
     * The only launcher here that narrows target to Activity subclasses; both strings are stored
     * under caller-given keys.
     */
    public static void startActivityWithTwoStringExtras(Context ctx, Class<? extends Activity> target,
            String keyQrId, String valueQrId, String keySource, String valueSource) {
        Intent intent = new Intent();
        intent.putExtra(keyQrId, valueQrId);
        intent.putExtra(keySource, valueSource);
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }


    /**
     * Copies every map entry as a String extra, so an empty map starts the target with no extras;
     * map keys are unique, so no entry overwrites another.
     */
    public static void startActivityWithMapExtras(Context ctx, Class<?> target, Map<String, String> extras) {
        Intent intent = new Intent();
        for (Map.Entry<String, String> entry : extras.entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }

    /**
     * Same shape as startShareTargetSelect but opens ShareMultiTargetSelect; bundle entries again
     * override a "parameters" key.
     */
    public static void startShareMultiTargetSelect(Context context, SelectParameters parameters, Bundle bundle) {
        if (null == context) {
            return;
        }

        Intent intent = new Intent(context, ShareMultiTargetSelect.class);
        if (null != parameters) {
            intent.putExtra("parameters", parameters);
        }

        if (null != bundle) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Null-safe like startActivityWithTransition, but it keeps the system's default transition and
     * needs no Activity cast.
     */
    public static void startActivityWithoutTransition(Context ctx, Class<?> target) {
        if (ctx == null || target == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(ctx, target);
        ctx.startActivity(intent);
    }


    /**
     * Returns defaultValue when activity, key or the launch Intent is null, or when the key is
     * absent. A value of another type stored under key also yields defaultValue through
     * getIntExtra.
     */
    public static int getIntExtraOrDefault(Activity activity, String key, int defaultValue) {
        if (activity == null || key == null) {
            return defaultValue;
        }

        Intent intent = activity.getIntent();
        if (intent == null) {
            return defaultValue;
        }

        if (intent.hasExtra(key)) {
            return intent.getIntExtra(key, defaultValue);
        }

        return defaultValue;
    }

    /**
     * Same null and absence rules, returning null; getStringExtra also gives null when the stored
     * value is not a String.
     */
    public static String getStringExtraOrNull(Activity activity, String key) {
        if (activity == null || key == null) {
            return null;
        }

        Intent intent = activity.getIntent();
        if (intent == null) {
            return null;
        }

        if (intent.hasExtra(key)) {
            return intent.getStringExtra(key);
        }
        return null;
    }

    /**
     * Unlike startGroupValidateMsg, this uses startActivity, so no result comes back; it uses the
     * same "name" and "imId" keys.
     */
    public static void startSendValidateMsg(Context activity, String senderName, long imId) {
        Intent intent = new Intent(activity, SendValidateMsg.class);
        intent.putExtra("name", senderName);
        intent.putExtra("imId", imId);
        activity.startActivity(intent);
    }

    @SuppressWarnings("unused")
    public static long getLongExtraOrZero(Activity activity, String imid) {
        if(null == activity || null == imid) {
            return 0;
        }

        Intent intent = activity.getIntent();
        if(null == intent) {
            return 0;
        }

        if(intent.hasExtra(imid)) {
            return intent.getLongExtra(imid, 0);
        }

        return 0;
    }

    /**
     * A stored false and every missing or null case all return false, so callers cannot tell them
     * apart.
     */
    public static boolean getBooleanExtraOrFalse(Activity activity, String key) {
        if(null == activity || null == key) {
            return false;
        }

        Intent intent = activity.getIntent();
        if(null == intent) {
            return false;
        }
        if(intent.hasExtra(key)) {
            return intent.getBooleanExtra(key, false);
        }

        return false;
    }

    /**
     * T is not checked at runtime, so a wrong element type only shows up as a ClassCastException
     * when the caller reads the elements.
     */
    @SuppressWarnings("unused")
    public static <T extends Parcelable> ArrayList<T> getParcelableArrayListExtra(Activity activity,
                                                                           String key) {
        if(null == activity || null == key) {
            return null;
        }

        Intent intent = activity.getIntent();
        if(null == intent) {
            return null;
        }

        if(intent.hasExtra(key)) {
            return intent.getParcelableArrayListExtra(key);
        }

        return null;
    }

    /**
     * Returns the raw Parcelable; callers cast it to the type they expect.
     */
    public static Parcelable getParcelableExtra(Activity activity,
                                                String key) {
        if(null == activity || null == key) {
            return null;
        }

        Intent intent = activity.getIntent();
        if(null == intent) {
            return null;
        }

        if(intent.hasExtra(key)) {
            return intent.getParcelableExtra(key);
        }

        return null;
    }

    /**
     * Alias for startActivityWithLongExtra with the same argument order.
     */
    public static void launch(Context ctx, Class<?> target, String key, long value) {
        startActivityWithLongExtra(ctx, target, key, value);
    }

    /**
     * Delegates to startShareMultiTargetSelect, not startShareTargetSelect, so it opens the
     * multi-target picker.
     */
    public static void startSelectActivity(Context context, SelectParameters parameters, Bundle bundle) {
        startShareMultiTargetSelect(context, parameters, bundle);
    }
}
