/*
 * Detects steps from the accelerometer and reports a heading for each step. HeadingSensorListener
 * writes raw acceleration, orientation values, counters and motionState into package-private
 * fields here. A Timer created by start runs HeadingUpdateTask every 30 ms, which calls
 * updateHeading to read those fields, track acceleration magnitude and, on each step, pass a
 * heading and smoothing factor to the HeadingListener. When IndoorSensorFusion is enabled and
 * isActive holds, data also goes to fusion, and its orientation can replace the sensor azimuth.
 * These fields are shared between the sensor callback thread and the timer thread.
 */
package com.baidu.location.indoor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.location.indoor.mapversion.IndoorSensorFusion;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A Sensor class to interpret Sensor info.
 * 
 */

public class HeadingSensor {

	SensorManager sensorManager;
	private Sensor accelerometer;
	Sensor orientationSensor;
	private Sensor gyroscope;
	boolean isActive = true;
	private boolean isForced = false;
	private boolean headingLocked = false;
	private final long sampleIntervalMs = 30;
	/**
	 * Volatile because the listener writes it on the sensor thread while updateHeading reads and
	 * writes it on the timer thread; the listener sets 0 for near-zero linear acceleration and 1
	 * for strong motion.
	 */
	volatile int motionState = 1;
	/**
	 * Bits OR-ed in by setStatusFlag, cleared by resetStatus and read through getStatus.
	 */
	private int statusFlags = 1;

	/**
	 * The listener that listens to the core Sensors
	 */
	public SensorEventListener sensorListener;

	/** Low-pass filtered gravity estimate */
	private float[] gravity = new float[3];

	float[] accelValues = { 0, 0, 0 };
	/**
	 * Smoothed azimuth plus the latest pitch and roll from the orientation sensor, written in
	 * place by the listener.
	 */
	double[] smoothedValues = { 0, 0, 0 };

	private static final float alpha = 0.8f;

	/**
	 * Ring of acceleration magnitudes; each time it fills, its variance decides motionState.
	 */
	private int historySize = 31;
	private double[] magHistory = new double[historySize];
	private int historyIndex = 0;

	/**
	 * The last six magnitudes, which hasRecentSwing scans for a drop that marks a step.
	 */
	private double[] varianceWindow = new double[6];
	private int varianceIndex = 0;

	private long lastStepTime = 0;
	private int stepCount = 0;
	/**
	 * Timer ticks since the last step; maxAccel and minAccel hold the magnitude range over the
	 * same span.
	 */
	private int sampleCount = 0;
	private double accelBaseline = 0.0D;
	private double maxAccel = 0.0D;
	private double minAccel = 100.0D;
	private double minSmoothing = 0.5D;
	private double smoothingFactor = minSmoothing;
	private double maxSmoothing = 0.85D;
	private double smoothingScale = 0.42D;
	private int sensorDelay;
	/**
	 * A step needs a magnitude drop greater than stepThreshold within the swing window and more
	 * than minStepInterval ms since the previous step.
	 */
	private double stepThreshold;
	private int lastState = -1;
	private float headingOffset = 0.0F;
	private int minStepInterval;
	int bufferSize = 20;
	int bufferIndex = 0;
	double[] orientationBuffer = new double[bufferSize];
	/** 
	 * Whether the orientation sensor has delivered non-zero azimuth values.
	 */
	boolean headingReady = false;

	/**
	 * Count of accelerometer events; most outputs keep their defaults until it reaches 20.
	 */
	int sampleCounter;
	int orientationCounter;
	/**
	 * Heading of the latest step in degrees, -1 before any step.
	 */
	private double heading = -1.0D;

	private String sensorMask = null;

	private HeadingListener listener;

	/**
	 * The HeadingSensor object constructor
	 */
	private HeadingSensor(Context context, int sensorDelay) {
		sensorListener = new HeadingSensorListener(this);

		stepThreshold = 1.6D;
		minStepInterval = 440;

        // Any exception here is swallowed and can leave sensors null; start checks accelerometer
        // and orientationSensor for null.
        try{
            sensorManager = (SensorManager) context
                    .getSystemService(Context.SENSOR_SERVICE);
            this.sensorDelay = sensorDelay;
            this.accelerometer = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            this.orientationSensor = sensorManager
                    .getDefaultSensor(Sensor.TYPE_ORIENTATION);
            if (IndoorSensorFusion.isEnabled())
                this.gyroscope = sensorManager
                        .getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            initSensorMask();
        }catch (Exception e){
        }
	}

	public HeadingSensor(Context context, HeadingListener updateListener) {
		this(context, 1);
		this.listener = updateListener;
	}

    /**
     * Moves start toward end by fraction along the shorter arc: 350 to 10 at 0.7 gives 350 +
     * 20*0.7 = 364, which is not wrapped again.
     */
    double interpolateAngle(double start, double end, double fraction) {
        double x = end - start;
        if (x < -180.0D) {
            x += 360.0D;
        } else if (x > 180.0D) {
            x -= 360.0D;
        }

        return start + x * fraction;
    }

	/**
	 * Sample variance with divisor n - 1; here it is called with the 31-entry history.
	 */
	private double computeVariance(double[] vector) {
		double sum = 0.0D;
		int n = vector.length;

		for (int i = 0; i < n; i++)
			sum += vector[i];

		double mean = sum / n;
		double standardDeviationAccumulator = 0.0D;

		for (int i = 0; i < n; i++) {
			standardDeviationAccumulator += (vector[i] - mean)
					* (vector[i] - mean);
		}

		return standardDeviationAccumulator / (n - 1);
	}

	private void recordSample(double value) {
		varianceWindow[(varianceIndex % 6)] = value;
		varianceIndex += 1;
		varianceIndex %= 6;
	}

	private void setStatusFlag(int flag) {
		synchronized (this) {
			statusFlags = (statusFlags | flag);
		}
	}

	/**
	 * Subtracts a low-pass gravity estimate to leave linear acceleration; the estimate starts at
	 * zero and after 20 samples holds 1 - 0.8^20, about 98.8%, of a steady input, which is why the
	 * first 20 samples are ignored.
	 */
	float[] removeGravity(float x, float y, float z) {
		gravity[0] = (alpha * gravity[0] + (1.0F - alpha) * x);
		gravity[1] = (alpha * gravity[1] + (1.0F - alpha) * y);
		gravity[2] = (alpha * gravity[2] + (1.0F - alpha) * z);

		float x1 = x - gravity[0];
		float y1 = y - gravity[1];
		float z1 = z - gravity[2];

		float[] sample = new float[3];
		sample[0] = x1;
		sample[1] = y1;
		sample[2] = z1;
		return sample;
	}

	/**
	 * True if any of the five entries before the newest exceeds it by more than var; with
	 * varianceIndex 2 the newest is slot 1 and the earlier slots are 0, 5, 4, 3 and 2.
	 */
	private boolean hasRecentSwing(double var) {
		boolean flag = false;
		for (int i = 1; i <= 5; i++) {
			int back_index_u = (varianceIndex - 1 - i + 6 + 6) % 6;
			int back_index = (varianceIndex - 1 + 6) % 6;
			if (varianceWindow[back_index_u] - varianceWindow[back_index] > var) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * False only when every buffered azimuth is at or below zero, that is, when the orientation
	 * sensor gave no usable reading.
	 */
	final boolean hasSignal() {
		boolean flag = false;

		for (int i = 0; i < bufferSize; i++) {
			if (orientationBuffer[i] > 1.0E-007D) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Builds one '0' or '1' per sensor type in the map's index order: 7 characters below API 18
	 * and 9 from API 18 on, so a device with only an accelerometer and gyroscope on API 18 gives
	 * "100100000".
	 */
	private void initSensorMask() {
		try {
			List<Sensor> sensors = sensorManager
					.getSensorList(Sensor.TYPE_ALL);
			Map<Integer, Integer> sensorTypes = new HashMap<Integer, Integer>();

			sensorTypes.put(Sensor.TYPE_ACCELEROMETER, 0);
			sensorTypes.put(Sensor.TYPE_LINEAR_ACCELERATION, 1);
			sensorTypes.put(Sensor.TYPE_GRAVITY, 2);
			sensorTypes.put(Sensor.TYPE_GYROSCOPE, 3);
			sensorTypes.put(Sensor.TYPE_MAGNETIC_FIELD, 4);
			sensorTypes.put(Sensor.TYPE_ROTATION_VECTOR, 5);
			sensorTypes.put(Sensor.TYPE_PRESSURE, 6);

            if (android.os.Build.VERSION.SDK_INT >= 18){
                sensorTypes.put(Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED, 7);
                sensorTypes.put(Sensor.TYPE_GYROSCOPE_UNCALIBRATED, 8);
            }

            int sensorMaskArrSize = sensorTypes.size();
            char[] sensorMask = new char[sensorMaskArrSize];
            for (int i = 0; i < sensorMaskArrSize; i++) {
                sensorMask[i] = '0';
            }
            for (Sensor sensor : sensors) {
                if (sensorTypes.get(sensor.getType()) == null)
                    continue;
                int index = sensorTypes.get(sensor.getType());
                if (index >= sensorMaskArrSize)
                    continue;
                sensorMask[index] = '1';
            }
            this.sensorMask = new String(sensorMask);
        }catch (Exception exception){
            exception.printStackTrace();
        }

	}

	private void deactivate() {
		isActive = false;
	}

    final void updateHeading() {
        if (sampleCounter < 20)
            return;
        long timestamp = System.currentTimeMillis();

        float[] asampleValues = new float[3];
        double[] aspsampleValues = new double[3];
        System.arraycopy(accelValues, 0, asampleValues, 0, 3);
        System.arraycopy(smoothedValues, 0, aspsampleValues, 0, 3);

        double magnitude = Math.sqrt(
                asampleValues[0] * asampleValues[0] +
                        asampleValues[1] * asampleValues[1] +
                        asampleValues[2] * asampleValues[2]);

        magHistory[historyIndex] = magnitude;
        recordSample(magnitude);
        ++sampleCount;
        if (magnitude > maxAccel) {
            maxAccel = magnitude;
        } else if (magnitude < minAccel) {
            minAccel = magnitude;
        }

        ++historyIndex;
        // Every 31 ticks the window variance is checked: state 0 is kept only if the listener
        // already set 0 and the variance is below 0.3; otherwise the state becomes 1.
        if (historyIndex == historySize) {
            historyIndex = 0;
            double var = computeVariance(magHistory);
            if (motionState == 0 && var < 0.3D) {
                setStatusFlag(0);
                motionState = 0;
            } else {
                setStatusFlag(1);
                motionState = 1;
            }
        }

        if (timestamp - lastStepTime > minStepInterval && hasRecentSwing(stepThreshold)) {
            ++stepCount;
            lastStepTime = timestamp;
            // By default the direction is the smoothed azimuth; the fused orientation replaces it
            // only when fusion is on, forced mode is set, isActive holds and the value is a
            // non-negative number.
            double direction = aspsampleValues[0];
            boolean fusionUsed = false;

            // prefer the fused orientation when it is a valid angle
            if (isActive && isForced && IndoorSensorFusion.isEnabled()) {
                fusionUsed = true;
                double fused = IndoorSensorFusion.getOrientation()[0];
                if (!Double.isNaN(fused) && fused >= 0.0D) {
                    direction = fused;
                }
            }

            double alph;
            // For steps within 40 ticks, the factor is 0.42 times the fourth root of the magnitude
            // range, clamped to 0.5..0.85: a range of 16 gives 0.84, and a range of 1 gives 0.42,
            // raised to 0.5.
            if (sampleCount < 40 && sampleCount > 0) {
                alph = Math.sqrt(maxAccel - minAccel);
                smoothingFactor = Math.sqrt(alph) * smoothingScale;
                if (smoothingFactor > maxSmoothing) {
                    smoothingFactor = maxSmoothing;
                } else if (smoothingFactor < minSmoothing) {
                    smoothingFactor = minSmoothing;
                }
            } else {
                smoothingFactor = minSmoothing;
            }

            // One correction on each side wraps the value: 370 becomes 10 and -5 becomes 355.
            alph = direction + headingOffset;
            if (alph > 360.0D) {
                alph = alph - 360.0D;
            }

            if (alph < 0.0D) {
                alph = alph + 360.0D;
            }

            sampleCount = 1;
            maxAccel = magnitude;
            minAccel = magnitude;
            heading = alph;
            // The listener is told only when the orientation sensor has shown real values or
            // fusion supplied the direction.
            if (headingReady || fusionUsed) {
                this.listener.onHeading(smoothingFactor, alph);
            }
        }
    }

    /**
     * Does nothing while running; the timer and isRunning are set up only when an accelerometer
     * exists, and the first tick comes after 500 ms.
     */
    public void start() {
        if (isRunning)
            return;

        if (accelerometer != null) {
            try {
                sensorManager.registerListener(sensorListener, accelerometer, sensorDelay);
            } catch (Exception e) {
                isActive = false;
            }
            updateTimer = new Timer("UpdateData", false);
            TimerTask updateThread = new HeadingUpdateTask(this);
            updateTimer.schedule(updateThread, 500L, this.sampleIntervalMs);
            isRunning = true;
        }

        if (orientationSensor == null)
            return;
        try {
            sensorManager.registerListener(sensorListener, orientationSensor, sensorDelay);
        } catch (Exception e) {
            isActive = false;
        }
    }

	/**
	 * The first forced call in each start/stop cycle clears isActive, which stops forwarding data
	 * to IndoorSensorFusion; stop clears headingLocked but not isActive.
	 */
	public void setForced(boolean forced) {
		isForced = forced;
		if ((forced) && (!headingLocked)) {
			deactivate();
			headingLocked = true;
		}

	}

	public void stop() {
		if (!isRunning)
			return;

		try {
			sensorManager.unregisterListener(sensorListener);
		} catch (Exception e) {
		}
		if (IndoorSensorFusion.isEnabled())
			IndoorSensorFusion.release();

		updateTimer.cancel();
		updateTimer.purge();
		updateTimer = null;
		isRunning = false;
		headingLocked = false;
	}

	/**
	 * getStatus returns 1 and getStepCount returns -1 until 20 accelerometer samples have arrived.
	 */
	public int getStatus() {
		synchronized (this) {
			if (sampleCounter < 20)
				return 1;
			return statusFlags;
		}
	}

	public int getStepCount() {
		synchronized (this) {
			if (sampleCounter < 20)
				return -1;
			return stepCount;
		}
	}

	public double getHeading() {
		return heading;
	}

	public void resetStatus() {
		synchronized (this) {
			statusFlags = 0;
		}
	}

	public boolean isForced() {
		return isForced;
	}

	protected String getSensorMask(){
		return sensorMask;
	}

	Timer updateTimer;
	private boolean isRunning;

	public static abstract interface HeadingListener {
		public abstract void onHeading(double smoothingFactor, double heading);
	}
}
