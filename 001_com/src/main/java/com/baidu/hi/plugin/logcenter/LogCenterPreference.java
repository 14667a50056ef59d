/*
 * Gives typed access to one SharedPreferences file, keyed by PreferenceKey names, holding the log
 * center's counters, durations, levels and upload parameters. initialize must succeed before any
 * get, save, remove or clear takes effect; until then, getters return their defaults and writers
 * do nothing. The store is kept in a static field, so all instances share whichever file was
 * initialized last, while the initialized flag belongs to each instance. Every write uses apply,
 * which updates the in-memory values at once and writes to disk in the background.
 */
package com.baidu.hi.plugin.logcenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

public class LogCenterPreference {
    /**
     * Returned by the one-argument getters when a key is absent or the store is not initialized.
     */
    static final int DEFAULT_INT = 0;
    static final boolean DEFAULT_BOOLEAN = false;
    static final long DEFAULT_LONG = 0L;
    static final String DEFAULT_STRING = "";

    /**
     * Each constant's name() is the stored key, so renaming a constant leaves any value stored
     * under the old name unreachable.
     */
    public enum PreferenceKey{
        DEFAULT_FILELOG_LEVEL,
        DEFAULT_LOGCAT_LEVEL,
        LOGCAT_LEVEL_RESCHEDULE_ALARM_DURATION,
        LOGCAT_LEVEL_RESCHEDULE_ALARM_COUNT,
        FILELOG_LEVEL_RESCHEDULE_ALARM_DURATION,
        FILELOG_LEVEL_RESCHEDULE_ALARM_COUNT,
        FILELOG_LEVEL_RESCHEDULE_ALARM_URL,
        FILELOG_LEVEL_RESCHEDULE_ALARM_START,
        FILELOG_LEVEL_RESCHEDULE_ALARM_END,
        FILELOG_PERIODIC_UPLOAD_ALARM_COUNT,
        FILELOG_PERIODIC_UPLOAD_DURATION,
        FILELOG_PERIODIC_UPLOAD_URL,
        FILELOG_PERIODIC_UPLOAD_START,
        FILELOG_SPECIFIC_UPLOAD_IS_FORCE,
        FILELOG_SPECIFIC_UPLOAD_START,
        FILELOG_SPECIFIC_UPLOAD_END,
        FILELOG_SPECIFIC_UPLOAD_URL,
        FILELOG_SPECIFIC_UPLOAD_KEY,
        FILELOG_CLEAR_ALARM_COUNT
    }
    
    /**
     * Static, so it is shared by all instances; a later initialize with another file name
     * redirects every instance that is already initialized.
     */
    private static SharedPreferences logCenterPreference;
    /**
     * Per-instance guard: an instance that was never initialized ignores the shared store
     * entirely.
     */
    private boolean initialized = false;


    /**
     * Removes every key in the file, not only PreferenceKey entries.
     */
    public void clear(){
        if( initialized){
            SharedPreferences.Editor editor = logCenterPreference.edit();
            editor.clear();
            editor.apply();
            DebugLogUtil.i("LogPreference cleared.");
        }
    }

    /**
     * Every getter logs each read. SharedPreferences throws ClassCastException when a key holds a
     * value of another type.
     */
    public boolean getBoolean(LogCenterPreference.PreferenceKey preferenceKey){
        boolean value = DEFAULT_BOOLEAN;
        if(initialized){
            value = logCenterPreference.getBoolean(preferenceKey.name(), value);
            DebugLogUtil.i("LogPreference get " + preferenceKey.name() + " value " + value);
        }
        return value;
    }

    public boolean getBoolean(LogCenterPreference.PreferenceKey preferenceKey, boolean defaultValue){
        boolean value = defaultValue;
        if(initialized){
            value = logCenterPreference.getBoolean(preferenceKey.name(), value);
            DebugLogUtil.i("LogPreference get " + preferenceKey.name() + " value " + value);
        }
        return value;
    }

    /**
     * Returns 0 for a missing key; the receiver relies on this so that counters start at 0.
     */
    public int getInt(LogCenterPreference.PreferenceKey preferenceKey){
        int value = DEFAULT_INT;
        if(initialized){
            value = logCenterPreference.getInt(preferenceKey.name(), value);
            DebugLogUtil.i("LogPreference get " + preferenceKey.name() + " value " + value);
        }
        return value;
    }

    public int getInt(LogCenterPreference.PreferenceKey preferenceKey, int defaultValue){
        int value = defaultValue;
        if(initialized){
            value = logCenterPreference.getInt(preferenceKey.name(), value);
            DebugLogUtil.i("LogPreference get " + preferenceKey.name() + " value " + value);
        }
        return value;
    }

    public long getLong(LogCenterPreference.PreferenceKey preferenceKey){
        long value = DEFAULT_LONG;
        if(initialized){
            value = logCenterPreference.getLong(preferenceKey.name(), value);
            DebugLogUtil.i("LogPreference get " + preferenceKey.name() + " value " + value);
        }
        return value;
    }

    public long getLong(LogCenterPreference.PreferenceKey preferenceKey, long defaultValue){
        long value = defaultValue;
        if(initialized){
            value = logCenterPreference.getLong(preferenceKey.name(), value);
            DebugLogUtil.i("LogPreference get " + preferenceKey.name() + " value " + value);
        }
        return value;
    }


    /**
     * The default is the empty string, not null; the two-argument form can still return null when
     * it is given null as the default.
     */
    public String getString(LogCenterPreference.PreferenceKey preferenceKey){
        String value = DEFAULT_STRING;
        if(initialized){
            value = logCenterPreference.getString(preferenceKey.name(), value);
            DebugLogUtil.i("LogPreference get " + preferenceKey.name() + " value " + value);
        }
        return value;
    }


    public String getString(LogCenterPreference.PreferenceKey preferenceKey, String defaultValue){
        String value = defaultValue;
        if(initialized){
            value = logCenterPreference.getString(preferenceKey.name(), value);
            DebugLogUtil.i("LogPreference get " + preferenceKey.name() + " value " + value);
        }
        return value;
    }

    /**
     * Opens the file through a package context for the app's own package and asks for
     * MODE_MULTI_PROCESS, since the main process writes counters that other processes read. A null
     * or empty name leaves this instance uninitialized. If createPackageContext fails, the
     * instance is also left uninitialized and any earlier static store is kept.
     */
    public void initialize(Context context, String preferenceFileName){
        if( preferenceFileName != null && preferenceFileName.length()>0){
            try {
                DebugLogUtil.i("LogPreference initializing. " + preferenceFileName);
                Context otherAppsContext = context.getApplicationContext().createPackageContext(context.getPackageName(), Context.CONTEXT_IGNORE_SECURITY);
                int prefMode = Context.MODE_MULTI_PROCESS;
                logCenterPreference = otherAppsContext.getSharedPreferences(preferenceFileName, prefMode);
                // Set only after the store is assigned, so this instance never sees initialized as
                // true with an unassigned store.
                initialized = true;
            }catch (PackageManager.NameNotFoundException e){
                DebugLogUtil.e( "", e);
                initialized = false;
            }
        }else{
            initialized = false;
        }
    }

    /**
     * After removal, getters return their defaults; the receiver uses this to reset counters and
     * durations to 0.
     */
    public void remove(LogCenterPreference.PreferenceKey preferenceKey){
        if( initialized){
            DebugLogUtil.i("LogPreference remove " + preferenceKey.name());
            SharedPreferences.Editor editor = logCenterPreference.edit();
            editor.remove(preferenceKey.name());
            editor.apply();
        }
    }

    /**
     * Each save commits one key through its own editor with apply, so consecutive saves are
     * separate background writes, each visible at once in this process.
     */
    public void save(LogCenterPreference.PreferenceKey preferenceKey, int value){
        if( initialized){
            DebugLogUtil.i("LogPreference save " + preferenceKey.name() + " as "+value);
            SharedPreferences.Editor editor = logCenterPreference.edit();
            editor.putInt(preferenceKey.name(), value);
            editor.apply();
        }

    }

    public void save(LogCenterPreference.PreferenceKey preferenceKey, long value){
        if( initialized){
            DebugLogUtil.i("LogPreference save " + preferenceKey.name() + " as "+value);
            SharedPreferences.Editor editor = logCenterPreference.edit();
            editor.putLong(preferenceKey.name(), value);
            editor.apply();
        }

    }

    /**
     * A null value, such as an absent URL extra, makes putString remove the key instead of storing
     * a value.
     */
    public void save(LogCenterPreference.PreferenceKey preferenceKey, String value){
        if( initialized){
            DebugLogUtil.i("LogPreference save " + preferenceKey.name() + " as "+value);
            SharedPreferences.Editor editor = logCenterPreference.edit();
            editor.putString(preferenceKey.name(), value);
            editor.apply();
        }

    }

    /**
     * Used for the force flag of specific uploads; the value is read back with getBoolean.
     */
    public void save(LogCenterPreference.PreferenceKey preferenceKey, boolean value){
        if( initialized){
            DebugLogUtil.i("LogPreference save " + preferenceKey.name() + " as "+value);
            SharedPreferences.Editor editor = logCenterPreference.edit();
            editor.putBoolean(preferenceKey.name(), value);
            editor.apply();
        }

    }
}
