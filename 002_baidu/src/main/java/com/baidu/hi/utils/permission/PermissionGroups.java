package com.baidu.hi.utils.permission;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

/**
 * Predefined permission groups.
 */
public class PermissionGroups {

    /**
     * These arrays are shared: the add* methods in PermissionHelper hand them out directly, so
     * changing an element affects every later request.
     */
    public static String[] STORAGE;
    public static String[] PHONE_STATE;
    public static String[] CAMERA;
    public static String[] CONTACTS;
    public static String[] LOCATION;
    public static String[] MICROPHONE;
    public static String[] CALL_PHONE;
    public static String[] CALENDAR;
    public static String[] SMS;
    /**
     * What the app asks for before anything else (as the start screens do): storage and phone
     * state together.
     */
    public static String[] REQUIRED_GROUP;

    static {
        // READ_EXTERNAL_STORAGE exists only from API 16; earlier systems check only the write
        // permission.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            STORAGE = new String[]{
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }else{
            STORAGE = new String[]{
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        // Matching either entry counts as phone state, so a denied PROCESS_OUTGOING_CALLS alone
        // also selects a phone dialog type.
        PHONE_STATE = new String[]{
                android.Manifest.permission.PROCESS_OUTGOING_CALLS,
                android.Manifest.permission.READ_PHONE_STATE};
        CAMERA = new String[]{
                android.Manifest.permission.CAMERA};
        CONTACTS = new String[]{
                android.Manifest.permission.READ_CONTACTS};
        LOCATION = new String[]{
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION};
        MICROPHONE = new String[]{
                android.Manifest.permission.RECORD_AUDIO};
        CALL_PHONE = new String[]{
                android.Manifest.permission.CALL_PHONE};
        CALENDAR = new String[]{
                android.Manifest.permission.READ_CALENDAR,
                android.Manifest.permission.WRITE_CALENDAR};
        SMS = new String[]{
                android.Manifest.permission.SEND_SMS,
                android.Manifest.permission.READ_SMS,
                android.Manifest.permission.RECEIVE_SMS};
        REQUIRED_GROUP = new String[STORAGE.length + PHONE_STATE.length];
        System.arraycopy(STORAGE, 0, REQUIRED_GROUP, 0, STORAGE.length);
        System.arraycopy(PHONE_STATE, 0, REQUIRED_GROUP, STORAGE.length, PHONE_STATE.length);
    }

    /**
     * Are all permissions in source collection contained in the target collection?
     *
     * @param permissions  Seek target.
     * @param source Seek source.
     * @return {@code true} if all permissions are contained in the target collection, {@code false} otherwise.
     */
    public static boolean containsAll(List<String> permissions, String[] source) {
        // An empty source returns true.
        for (String permission : source) {
            if (!permissions.contains(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Is any permissions in source collection contained in the target collection?
     *
     * @param permissions  Seek target.
     * @param source Seek source.
     * @return {@code true} if any permissions are contained in the target collection, {@code false} otherwise.
     */
    public static boolean containsAny(List<String> permissions, String[] source) {
        // An empty source returns false. Matching uses List.contains, so strings are compared with
        // equals.
        for (String permission : source) {
            if (permissions.contains(permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Is any permissions in source collection contained in the target collection?
     *
     * @param permissions  Seek target.
     * @param source Seek source.
     * @return {@code true} if any permissions are contained in the target collection, {@code false} otherwise.
     */
    public static boolean containsAny(String[] permissions, String[] source) {
        // Arrays.asList wraps the array without copying it.
        return containsAny(Arrays.asList(permissions), source);
    }
}
