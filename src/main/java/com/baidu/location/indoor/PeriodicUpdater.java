/*
 * Drives the LocationSmoother loop. Each run advances the smoothed point by one correction and, if
 * it moved enough and enough time has passed, reports a copy of the last raw location that carries
 * the smoothed coordinates. It then posts itself again.
 */
package com.baidu.location.indoor;

import com.baidu.location.BDLocation;

class PeriodicUpdater implements Runnable {

	final LocationSmoother owner;

	PeriodicUpdater(LocationSmoother owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// A null correction means no raw fix yet; nothing changes, but the task still posts itself
		// again below.
		LocationSmoother.Vector2D correction = owner.computeCorrection(owner.smoothedPosition);
		if (correction != null && owner.listener != null) {

			owner.smoothedPosition = owner.smoothedPosition.add(correction);

			long now = System.currentTimeMillis();
			if (!correction.isWithin(LocationSmoother.STATIONARY_THRESHOLD) && (now - owner.lastReportTime > owner.intervalMs)) {
				// Copying keeps every other field of the last raw fix; only the coordinates are
				// replaced.
				BDLocation location = new BDLocation(owner.lastLocation);
				location
						.setLatitude(owner.smoothedPosition.latitude);
				location
						.setLongitude(owner.smoothedPosition.longitude);

				owner.listener.onLocation(location);
				owner.lastReportTime = now;
			}
		}

		// The fixed 450 ms re-post keeps ticking until stop removes the callback.
		owner.handler.postDelayed(owner.updateTask, 450);
	}
}
