/*
 * Moves a smoothed position toward the latest location fix in small steps. update stores the fix
 * as the target and seeds smoothedPos from the first fix. SmoothingTask, posted on the Handler,
 * calls smoothStep, adds the result to smoothedPos and reposts itself every 450 ms. reset clears
 * all state, so the next fix seeds it again. The Handler is bound to the Looper of the thread that
 * constructs this object.
 */
package com.baidu.location.indoor;

import android.os.Handler;

import com.baidu.location.BDLocation;

/**
 * Class for smoothing locations to minimize jitter
 */

public class LocationSmoother {
	BDLocation lastLocation;
	Vec2 smoothedPos = null;
	private Vec2 currentPos = null;
	private Vec2 previousPos = new Vec2();
	private Vec2 offset = new Vec2();
	private Vec2 lastPos = new Vec2();
	private Vec2 velocity = new Vec2();

	LocationListener listener;
	long minIntervalMs = 450;
	long lastEmitTime = -1L;
	Handler handler = null;
	private boolean isRunning = false;
	Runnable smoothTask = new SmoothingTask(this);

	public LocationSmoother() {
		handler = new Handler();
	}

	/**
	 * The step toward the target is 0.2 of the gap, plus 0.01 of all gaps summed so far, minus
	 * 0.02 of the change in gap between the two previous calls; a first call with a gap of 1 gives
	 * 0.2 + 0.01 = 0.21.
	 */
	Vec2 smoothStep(Vec2 prev) {
		if ((currentPos == null) || (prev == null))
			return null;

		Vec2 delta = currentPos.subtract(prev);

		velocity = velocity.add(delta);

		Vec2 dBack = lastPos.subtract(previousPos);

		previousPos = new Vec2(lastPos);

		lastPos = new Vec2(delta);

		return delta.scale(0.2D).add(velocity.scale(0.01D))
				.add(dBack.scale(-0.02D));
	}

	public void stop() {
		isRunning = false;
		handler.removeCallbacks(smoothTask);
		reset();
	}

	public void update(BDLocation location) {
		synchronized (this) {
			double latE6 = location.getLatitude();
			double lonE6 = location.getLongitude();
			lastLocation = location;
			currentPos = new Vec2(latE6, lonE6);
			if (smoothedPos == null)
				smoothedPos = new Vec2(latE6, lonE6);
		}
	}

	public void setMinInterval(long interval) {
		this.minIntervalMs = interval;
	}

	public void reset() {
		lastEmitTime = -1L;
		smoothedPos = null;
		currentPos = null;
		previousPos = new Vec2();
		offset = new Vec2();
		lastPos = new Vec2();
		velocity = new Vec2();
	}

	public boolean isRunning() {
		return isRunning;
	}

	public static abstract interface LocationListener {
		public abstract void onLocation(BDLocation location);
	}

	class Vec2 {
		public double lat;
		public double lng;

		public Vec2() {
			lat = 0.0D;
			lng = 0.0D;
		}

		public Vec2(double lat, double lng) {
			this.lat = lat;
			this.lng = lng;
		}

		public Vec2(Vec2 v) {
			lat = v.lat;
			lng = v.lng;
		}

		public Vec2 scale(double factor) {
			return new Vec2(lat * factor, lng * factor);
		}

		public Vec2 subtract(Vec2 v) {
			return new Vec2(lat - v.lat, lng - v.lng);
		}

		public Vec2 add(Vec2 v) {
			return new Vec2(lat + v.lat, lng + v.lng);
		}

		/**
		 * True only when both components are nonzero and below range in absolute value, so a step
		 * with one zero component counts as large.
		 */
		public boolean isWithin(double range) {
			double x = Math.abs(lat);
			double z = Math.abs(lng);
			return (x > 0.0D) && (x < range) && (z > 0.0D) && (z < range);
		}
	}
}
