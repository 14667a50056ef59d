/*
 * Lets the plugin engine move values across a Binder call and back, and track plugin activities
 * running in the host. Conversion is split between fixed rules here and abstract hooks the host
 * implements. serializeObject asks isSerializableInHost before falling back to isSerializable.
 * deserializeObject sends binder interfaces and other objects to separate hooks. The activity side
 * is a list guarded by its own lock: addLiveActivity fills it, removeLiveActivity takes single
 * entries out, and clearActivityTaskInHost empties it at once.
 */
package com.baidu.searchbox.aps.base.callback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the host tells the plugin engine about crossing processes: how its own objects are turned
 * into something a Binder call can carry and back, and what it does when a plugin's activities
 * start and stop. The engine keeps the plugin activities alive in the host as a task it can count
 * and clear.
 */
public abstract class ProcessCallback {

    /**
     * Activities are kept in the order they were added, and every access locks on the list itself,
     * so adds and removes may come from any thread. Adding the same activity twice keeps two
     * entries, and one remove drops only one of them.
     */
    private final List<Activity> liveActivities = new ArrayList<Activity>();

    protected abstract Object deserializeIBinderInHost(IInterface iBinder);

    protected abstract Object deserializeNotIBinderInHost(Object object);

    protected abstract Intent getRestartAppIntentInHost(String pkg);

    public abstract boolean isIBinderDeserializableInHost(IInterface iBinder);

    public abstract boolean isNotIBinderDeserializableInHost(Object object);

    public abstract boolean isSerializableInHost(Object object);

    public abstract void onHandleCompatibleInHost(int objectIndex, String methodName, Class<?>[] types,
            Object[] values, String invokeIndex);

    public abstract void onPluginActivityCreated(Activity activity, Bundle savedInstanceState, boolean isPlugin);

    public abstract void onPluginActivityDestroyed(Activity activity, boolean isPlugin);

    public abstract void onPluginActivityPaused(Activity activity, boolean isPlugin);

    public abstract void onPluginActivityResumed(Activity activity, boolean isPlugin);

    public abstract void onPluginActivitySaveInstanceState(Activity activity, Bundle bundle, boolean isPlugin);

    public abstract void onPluginActivityStarted(Activity activity, boolean isPlugin);

    public abstract void onPluginActivityStopped(Activity activity, boolean isPlugin);

    public abstract void onRestartAppBefore(String pkg);

    public abstract void onStartHandleExceptionInOtherProcess();

    protected abstract Object serializeObjectInHost(Object obj);

    /**
     * Whether a Binder call carries the object as it is: null, boxed primitives, strings,
     * parcelables, serializables, bundles and binders.
     */
    public boolean isSerializable(Object object) {
        return object == null || object instanceof String || object instanceof Number
                || object instanceof Boolean || object instanceof Character || object instanceof Parcelable
                || object instanceof Serializable || object instanceof Bundle || object instanceof IBinder
                || object instanceof IInterface;
    }

    /**
     * Turns an object into one a Binder call can carry: the host's own form first, else the object
     * itself when it can go as it is; null when neither serves.
     */
    public Object serializeObject(Object obj) {
        // The host's form wins even for objects isSerializable would pass, such as a Parcelable
        // the host converts itself. A null never reaches the host hook and comes back as null from
        // the check below.
        if (obj != null && isSerializableInHost(obj)) {
            return serializeObjectInHost(obj);
        }
        return isSerializable(obj) ? obj : null;
    }

    public Object[] serializeObjectArray(Object[] objects) {
        if (objects == null) {
            return null;
        }
        // The result keeps the input's length and order, so an element that cannot be carried
        // leaves a null at its index rather than shifting the rest.
        Object[] result = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            result[i] = serializeObject(objects[i]);
        }
        return result;
    }

    /**
     * Turns what a Binder call carried back into the host's object; what the host does not know is
     * returned as it came.
     */
    public Object deserializeObject(Object obj) {
        // Binder interfaces are checked first, so they only ever reach the IInterface hooks and
        // never isNotIBinderDeserializableInHost.
        if (obj instanceof IInterface) {
            IInterface iBinder = (IInterface) obj;
            return isIBinderDeserializableInHost(iBinder) ? deserializeIBinderInHost(iBinder) : obj;
        }
        if (obj != null && isNotIBinderDeserializableInHost(obj)) {
            return deserializeNotIBinderInHost(obj);
        }
        return obj;
    }

    public Object[] deserializeObjectArray(Object[] objects) {
        // A null array stays null; otherwise each element is converted in order, as in
        // serializeObjectArray.
        if (objects == null) {
            return null;
        }
        Object[] result = new Object[objects.length];
        for (int i = 0; i < objects.length; i++) {
            result[i] = deserializeObject(objects[i]);
        }
        return result;
    }

    /**
     * Records a plugin activity running in the host, for getLiveActivityNumInHost and
     * clearActivityTaskInHost.
     */
    public void addLiveActivity(Activity activity) {
        synchronized (liveActivities) {
            liveActivities.add(activity);
        }
    }

    public void removeLiveActivity(Activity activity) {
        synchronized (liveActivities) {
            liveActivities.remove(activity);
        }
    }

    public int getLiveActivityNumInHost() {
        synchronized (liveActivities) {
            return liveActivities.size();
        }
    }

    /**
     * Finishes every plugin activity still running in the host.
     */
    public void clearActivityTaskInHost() {
        List<Activity> activities;
        synchronized (liveActivities) {
            // The list is copied and cleared under the lock and the activities are finished
            // outside it, so the loop never walks the shared list. A removeLiveActivity that runs
            // while activities finish cannot change what is being iterated.
            activities = new ArrayList<Activity>(liveActivities);
            liveActivities.clear();
        }
        for (Activity activity : activities) {
            // Activities that are already finishing are skipped, so finish is not asked for twice.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
