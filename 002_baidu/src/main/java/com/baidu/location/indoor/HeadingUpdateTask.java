/*
 * Timer task that calls HeadingSensor.updateHeading on each tick and catches exceptions so that
 * one failure does not end the Timer.
 */
package com.baidu.location.indoor;

import java.util.TimerTask;

class HeadingUpdateTask extends TimerTask {
	final HeadingSensor owner;

	HeadingUpdateTask(HeadingSensor sensor) {
		this.owner = sensor;
	}

	@Override
	public void run() {
		try{
			owner.updateHeading();
		}catch (Exception e){
			e.printStackTrace();
		}

	}
}
