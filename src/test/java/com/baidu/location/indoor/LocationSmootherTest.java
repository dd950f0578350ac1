/*
 * Drives LocationSmoother on Robolectric's paused main looper. Fixes go in through updatePosition,
 * start hands over a listener that records each reported location with the clock time, and idleFor
 * moves the looper clock so the smoother's posted work runs. One test follows a smoothed walk from
 * the first fix toward the second, the spacing of reports, stop and a restart; the other shows
 * that a step too small on both axes yields no report at all.
 */
package com.baidu.location.indoor;

import android.os.Looper;

import com.baidu.location.BDLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The package is instrumented so that PeriodicUpdater's System.currentTimeMillis follows the
 * main looper's clock, as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.location.indoor")
public class LocationSmootherTest {
    /**
     * reports and times grow together, so index i of both lists belongs to the same report.
     */
    private final List<BDLocation> reports = new ArrayList<BDLocation>();
    private final List<Long> times = new ArrayList<Long>();
    private final LocationSmoother.LocationListener listener = new LocationSmoother.LocationListener() {
        @Override
        public void onLocation(BDLocation location) {
            reports.add(location);
            times.add(System.currentTimeMillis());
        }
    };

    private static BDLocation fix(double latitude, double longitude) {
        BDLocation location = new BDLocation();
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void fixesComeOutSmoothedNoOftenerThanTheIntervalUntilStop() {
        // The looper's clock starts near 0; a device's wall clock is far past the first interval.
        idleFor(1000);
        LocationSmoother smoother = new LocationSmoother();
        smoother.updatePosition(fix(30.0, 120.0));
        smoother.updatePosition(fix(30.0001, 120.0));
        smoother.start(listener);
        assertTrue(smoother.isRunning());
        // idle runs what start posted without moving the clock, so the single report here is the
        // first smoothed value.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, reports.size());
        // 30.000021 lies 0.21 of the way along the 0.0001 step from 30.0 to 30.0001; longitude,
        // equal in both fixes, stays at 120.0.
        assertEquals(30.000021, reports.get(0).getLatitude(), 1e-12);
        assertEquals(120.0, reports.get(0).getLongitude(), 0);

        idleFor(4000);
        assertTrue(reports.size() >= 4);
        for (int i = 1; i < reports.size(); i++) {
            // Neighbouring reports are more than 450 ms apart, and latitude rises each time toward
            // the second fix.
            assertTrue(times.get(i) - times.get(i - 1) > 450);
            assertTrue(reports.get(i).getLatitude() > reports.get(i - 1).getLatitude());
        }
        // After about five seconds the last report is within 0.00002 of the second fix.
        assertEquals(30.0001, reports.get(reports.size() - 1).getLatitude(), 0.00002);

        smoother.stop();
        assertFalse(smoother.isRunning());
        int count = reports.size();
        idleFor(4000);
        assertEquals(count, reports.size());

        // Reset: a start after stop knows no fix, and the next one seeds afresh and comes out as is.
        smoother.start(listener);
        idleFor(1000);
        assertEquals(count, reports.size());
        smoother.updatePosition(fix(31.0, 121.0));
        idleFor(500);
        assertEquals(31.0, reports.get(count).getLatitude(), 0);
        assertEquals(121.0, reports.get(count).getLongitude(), 0);
    }

    @Test
    public void stepsUnderTheThresholdOnBothAxesAreNotReported() {
        idleFor(1000);
        LocationSmoother smoother = new LocationSmoother();
        smoother.updatePosition(fix(30.0, 120.0));
        smoother.updatePosition(fix(30.000005, 120.000005));
        smoother.start(listener);
        // Both axes move by 0.000005, and five seconds pass without a single report, not even the
        // first value that the other test gets at once.
        idleFor(5000);
        assertTrue(reports.isEmpty());
    }
}
