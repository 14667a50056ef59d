/*
 * Starts listening to the accelerometer at game rate as soon as it is constructed. Each event that
 * arrives at least 90 ms after the last handled one is compared with the previous sample. The
 * change in acceleration is scaled by the elapsed time, and the listener fires when the result
 * reaches SHAKE_THRESHOLD. Events before a listener is set are measured but not reported, and stop
 * releases the sensor.
 */
package com.baidu.hi.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 套件摇一摇
 */
public class ShakeDetector implements SensorEventListener {
    // 执行摇一摇的context
    private final Context context;
    // 传感器管理类
    private SensorManager sensorManager;
    // 加速度传感器
    private Sensor sensor;
    // 上一次本机的重力加速度·x
    private float lastAccelX;
    // 上一次本机的重力加速度·y
    private float lastAccelY;
    // 上一次本机的重力加速度·z
    private float lastAccelZ;
    // 上一次处理传感器数据的时间
    private long lastUpdateTime;
    // 摇一摇的判断用的加速度变化值
    final private static float SHAKE_THRESHOLD = 4000;
    // 回调的摇一摇类
    private OnShakeListener onShakeListener;

    public ShakeDetector(final Context context) {
        this.context = context;

        // Registration happens here, so stop must be called to release the sensor.
        start();
    }

    // 开始监听服务
    private void start() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }

        // sensor stays null when there is no sensor service or no accelerometer; then no events
        // ever arrive.
        if (sensor != null) {
            sensorManager.registerListener(ShakeDetector.this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * Sets the OnShakeListener to handle shake events.
     */
    public void setOnShakeListener(final OnShakeListener listener) {
        this.onShakeListener = listener;
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // lastUpdateTime starts at 0, so the first event sees a huge interval, gives a near-zero
        // speed, and only seeds the last sample.
        long timeInterval = (currentTime - lastUpdateTime);

        // This throttles handling to about 11 samples a second and keeps the divisor at least 90.
        if (timeInterval < 90) {
            return;
        }
        lastUpdateTime = currentTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        float deltaX = x - lastAccelX;
        float deltaY = y - lastAccelY;
        float deltaZ = z - lastAccelZ;
        lastAccelX = x;
        lastAccelY = y;
        lastAccelZ = z;

        // For example, a change of (3, 4, 0) over 100 ms gives 5/100*10000 = 500; reaching 4000
        // within 90 ms needs a change of magnitude 36.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / timeInterval * 10000;

        if (speed >= SHAKE_THRESHOLD && onShakeListener != null) {
            onShakeListener.onShake();
        }
    }

    /**
     * Stops detecting shakes.
     */
    public void stop() {
        sensorManager.unregisterListener(this);
    }

    /**
     * Interface definition for a callback to be invoked when a shake event is
     * detected.
     */
    public interface OnShakeListener {
        /**
         * Called when user shake the device.
         */
        void onShake();
    }

}
