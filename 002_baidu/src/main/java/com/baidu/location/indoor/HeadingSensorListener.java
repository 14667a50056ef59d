/*
 * Routes sensor events into the owning HeadingSensor: accelerometer samples supply raw values,
 * gravity removal and motionState; all three sensor types go to IndoorSensorFusion when it is
 * enabled and isActive holds; orientation samples also fill the azimuth buffer and the smoothed
 * orientation.
 */
package com.baidu.location.indoor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.baidu.location.indoor.mapversion.IndoorSensorFusion;

class HeadingSensorListener implements SensorEventListener {
	HeadingSensorListener(HeadingSensor user){
		owner = user;
	}

	final HeadingSensor owner;

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * The sensors' listener
	 */
	public void onSensorChanged(SensorEvent event) {
		float[] sensorValues = null;
		double signalSum = 0.0D;

		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
            sensorValues = event.values.clone();
            owner.accelValues = sensorValues.clone();

            if (this.owner.isActive && IndoorSensorFusion.isEnabled()) {
                IndoorSensorFusion.addSensorData(1, sensorValues, event.timestamp);
            }

            float[] arrayOfFloat3 =  owner.removeGravity(sensorValues[0], sensorValues[1], sensorValues[2]);
            owner.sampleCounter+= 1;
            // Hysteresis on the squared linear acceleration: from state 0 it takes more than 4 (2
            // m/s²) to switch to 1, and from state 1 less than 0.01 (0.1 m/s²) to switch to 0.
            if (owner.sampleCounter >= 20) {
                float[] linear = arrayOfFloat3;

                signalSum = (linear[0] * linear[0] + linear[1] * linear[1] + linear[2] * linear[2]);
                if (owner.motionState == 0) {
                    if (signalSum > 4.0D)
                        owner.motionState = 1;
                    return;
                }
                if (signalSum < 0.01F)
                    owner.motionState = 0;
            }

			break;
		case Sensor.TYPE_GYROSCOPE:
			sensorValues = event.values.clone();

            if ((owner.isActive) && (IndoorSensorFusion.isEnabled()))
                IndoorSensorFusion.addSensorData(4, sensorValues, event.timestamp);

            break;
		case Sensor.TYPE_ORIENTATION:
			sensorValues = event.values.clone();
            if ((owner.isActive) && (IndoorSensorFusion.isEnabled()))
                IndoorSensorFusion.addSensorData(5, sensorValues, event.timestamp);
			// Twenty-slot ring of raw azimuths that hasSignal reads.
			owner.orientationBuffer[owner.bufferIndex] = sensorValues[0];
			owner.bufferIndex+= 1;
			if (owner.bufferIndex == owner.bufferSize)
				owner.bufferIndex = 0;
			owner.orientationCounter+=1;
			// From the 20th orientation event on, every event rechecks headingReady; if all
			// buffered azimuths are zero, the orientation listener is unregistered.
			if (owner.orientationCounter >= 20) {
				owner.headingReady = owner.hasSignal();

				if (!owner.headingReady) {
					owner.sensorManager.unregisterListener(owner.sensorListener, owner.orientationSensor);
				}

				// The azimuth moves 70% of the way along the shorter arc: 90 followed by 100 gives
				// 97.
				owner.smoothedValues[0] = owner.interpolateAngle(owner.smoothedValues[0], sensorValues[0], 0.7D);
				owner.smoothedValues[1] = sensorValues[1];
				owner.smoothedValues[2] = sensorValues[2];
			}
			break;
		default:
			;
		}
	}
}
