/*
 * Listens to the default accelerometer and tells one listener, at most every 100 ms, whether the
 * device is moving. start looks up the sensor and registers this object, and stop unregisters it.
 * Each accepted reading is compared with the previous one, which is kept in the last* fields.
 */
package com.baidu.hi.voice.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * 侦测移动状态
 */
public class MoveDetector implements SensorEventListener {
    private float lastX;
    private float lastY;
    private float lastZ;
    private Sensor sensor;
    private SensorManager sensorManager;
    private long lastUpdateTime;
    private MoveStatusListener moveListener;

    private final Context mContext;

    public MoveDetector(Context context) {
        this.mContext = context;
    }

    /**
     * 设置move status 侦听器
     */
    public void setMoveListener(MoveStatusListener moveListener) {
        this.moveListener = moveListener;
    }

    /**
     * 运动状态侦听器
     */
    public interface MoveStatusListener {
        void notifyMoveStatus(boolean isMoving);
    }

    /**
     * 启动
     */
    public void start() {
        sensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        // Without an accelerometer nothing is registered, so the listener is never called.
        if (sensor != null && sensorManager != null) {
            //注册加速计传感器
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * 停止
     */
    public void stop() {
       if (null != sensorManager) {
           sensorManager.unregisterListener(this);
       }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long curTime = System.currentTimeMillis();
        long diffTime = curTime - lastUpdateTime;
        // Readings that arrive less than 100 ms after the last accepted one are dropped.
        // lastUpdateTime starts at 0, so the very first reading is accepted and compared against
        // zeros.
        if (diffTime < 100) {
            return;
        }

        lastUpdateTime = curTime;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        // The size of the change between two readings is divided by the elapsed milliseconds.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / diffTime;
        if (null == moveListener) {
            return;
        }
        // Moving means a change rate of at least 0.01 per ms: a change of 1.0 over 100 ms gives
        // 0.01, and times 10000 that is 100, so true. The listener hears on every accepted
        // reading, not only when the answer flips.
        if (speed * 10000 >= 100.0) {
            moveListener.notifyMoveStatus(true);
        } else {
            moveListener.notifyMoveStatus(false);
        }
    }
}
