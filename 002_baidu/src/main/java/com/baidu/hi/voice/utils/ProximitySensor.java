/*
 * Feeds proximity readings to the InCallActivity attached to it and tells it whether the phone is
 * held near, except while VoiceModeManager reports the loudspeaker mode. The sensor listener is
 * registered only between attachActivity and detachActivity, and readings that arrive with no
 * attached activity are dropped.
 */
package com.baidu.hi.voice.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.hi.voice.view.InCallActivity;

/**
 * 接近传感器：通话界面显示时监听，贴近耳朵时告诉通话界面，扬声器模式下不算贴近
 */
public class ProximitySensor implements SensorEventListener {

    /**
     * The mode VoiceModeManager reports while the loudspeaker is on.
     */
    private static final int MODE_SPEAKER = 4;

    private final SensorManager sensorManager;

    private final Sensor sensor;

    private final VoiceModeManager modeManager;

    private InCallActivity activity;

    public ProximitySensor(Context context, VoiceModeManager modeManager) {
        this.modeManager = modeManager;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // On a device without a proximity sensor, attaching and detaching only set the activity,
        // and near is never reported.
        sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
    }

    public void attachActivity(InCallActivity inCallActivity) {
        activity = inCallActivity;
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void detachActivity(InCallActivity inCallActivity) {
        // A detach from a screen other than the attached one is ignored, so an older screen
        // closing cannot unregister a newer one.
        if (activity != inCallActivity) {
            return;
        }
        if (sensor != null) {
            sensorManager.unregisterListener(this);
        }
        // Near is cleared before the activity is released, so the screen is left uncovered.
        activity.setProximitySensorNearby(false);
        activity = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (activity == null) {
            return;
        }
        // Anything closer than the sensor's full range counts as near.
        boolean near = event.values[0] < sensor.getMaximumRange();
        activity.setProximitySensorNearby(near && modeManager.getMode() != MODE_SPEAKER);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
