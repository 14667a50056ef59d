/*
 * Advances smoothedPos by one smoothStep and emits a copy of the last fix at that position when
 * the step is not tiny and more than minIntervalMs has passed since the last emit.
 */
package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

class SmoothingTask implements Runnable {
	final LocationSmoother owner;

	SmoothingTask(LocationSmoother smoother) {
		this.owner = smoother;
	}

	@Override
	public void run() {

		LocationSmoother.Vec2 velocity = owner.smoothStep(owner.smoothedPos);
		if ((velocity != null) && (owner.listener != null)) {
			owner.smoothedPos = owner.smoothedPos.add(velocity);
			long currentTime = System.currentTimeMillis();
			if ((!velocity.isWithin(0.000002D))
					&& (currentTime - owner.lastEmitTime > owner.minIntervalMs)) {
				BDLocation location = new BDLocation(owner.lastLocation);
				location.setLatitude(owner.smoothedPos.lat);
				location.setLongitude(owner.smoothedPos.lng);
				owner.listener.onLocation(location);
				owner.lastEmitTime = currentTime;
			}
		}

		// Reposts itself whether or not a step was made, until stop removes the callback.
		owner.handler.postDelayed(owner.smoothTask, 450L);
	}
}
