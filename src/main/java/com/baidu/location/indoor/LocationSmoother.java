/*
 * Smooths a stream of reported coordinates into a steadier track. updatePosition stores the newest
 * raw fix and, the first time only, seeds smoothedPosition with it. A Handler-posted
 * PeriodicUpdater then repeatedly calls computeCorrection to move smoothedPosition toward the raw
 * fix and reports the result to the listener. The correction mixes the current gap, the
 * accumulated gap and the change in gap. start and stop switch that loop on and off, and stop also
 * clears all filter state through reset.
 */
package com.baidu.location.indoor;

import android.os.Handler;

import com.baidu.location.BDLocation;

public class LocationSmoother {
  private static final double FRICTION = 0.2;
  private static final double INTEGRAL_GAIN = 0.01;
  private static final double JERK_GAIN = -0.02;
  /**
   * PeriodicUpdater skips a report when both parts of a correction are nonzero and smaller than
   * this.
   */
  static final double STATIONARY_THRESHOLD = 0.000002;
  /**
   * Minimum gap between two listener reports; the loop's own re-post delay is set separately in
   * PeriodicUpdater.
   */
  long intervalMs = 450;
  BDLocation lastLocation;
  LocationListener listener;
  long lastReportTime = -1;
  private boolean running = false;
  Handler handler = new Handler();
  Runnable updateTask = new PeriodicUpdater (this);
  /**
   * Null until the first updatePosition; PeriodicUpdater reads this field and advances it on every
   * tick.
   */
  Vector2D smoothedPosition = null;
  private Vector2D position = null;
  /**
   * The filter state below carries from tick to tick and is zeroed again only by reset.
   */
  private Vector2D prevVelocity = new Vector2D ();
  private Vector2D spare = new Vector2D ();
  private Vector2D velocity = new Vector2D ();
  private Vector2D drift = new Vector2D ();

  // Returns the step that moves the smoothed position towards the last reported one
  Vector2D computeCorrection (Vector2D target) {
    // Example with zeroed state, raw fix (1, 0) and target (0, 0): delta and drift are (1, 0),
    // acceleration is (0, 0), so the step is 0.2 + 0.01 = (0.21, 0).
    Vector2D current = position;
    // With no raw fix yet, or no target, there is nothing to move toward; the caller treats null
    // as "skip this tick".
    if (current != null && target != null) {

      Vector2D delta = current.subtract (target);
      drift = drift.add (delta);
      // Uses the two previous deltas, because velocity is replaced only after this line, so the
      // current delta does not affect this term.
      Vector2D acceleration = velocity.subtract (prevVelocity);
      prevVelocity = new Vector2D (velocity);
      velocity = new Vector2D (delta);

      return delta.scale (FRICTION)
          .add (drift.scale (INTEGRAL_GAIN))
          .add (acceleration.scale (JERK_GAIN));
    } else {
      return null;
    }
  }

  public void start (LocationListener listener) {
    // A second start would post another copy of updateTask and make ticks run twice as often, so
    // repeated calls are ignored.
    if (running)
      return;
    this.listener = listener;
    running = true;
    handler.post (updateTask);
  }

  public void stop () {
    if (!running)
      return;
    running = false;
    // Removing the pending callback ends the chain of self re-posts that PeriodicUpdater keeps
    // alive.
    handler.removeCallbacks (updateTask);
    reset ();
  }

  public void setInterval (long interval) {
    intervalMs = interval;
  }

  synchronized public void updatePosition (BDLocation location) {
    double latitude = location.getLatitude ();
    double longitude = location.getLongitude ();
    lastLocation = location;
    // Only the raw target moves here; later ticks pull smoothedPosition toward it.
    position = new Vector2D (latitude, longitude);
    if (smoothedPosition == null) {
      smoothedPosition = new Vector2D (latitude, longitude);
    }
  }

  public void reset () {
    lastReportTime = -1;
    smoothedPosition = null;
    position = null;
    prevVelocity = new Vector2D ();
    spare = new Vector2D ();
    velocity = new Vector2D ();
    drift = new Vector2D ();
  }

  public boolean isRunning () {
    return running;
  }

  public interface LocationListener {
    void onLocation (BDLocation location);
  }

  class Vector2D {

    public double latitude;

    public double longitude;

    public Vector2D () {
      latitude = 0;
      longitude = 0;
    }

    public Vector2D (double latitude, double longitude) {
      this.latitude = latitude;
      this.longitude = longitude;
    }

    public Vector2D (Vector2D other) {
      latitude = other.latitude;
      longitude = other.longitude;
    }

    public Vector2D scale (double scale) {
      return new Vector2D (latitude * scale, longitude * scale);
    }

    public Vector2D subtract (Vector2D other) {
      return new Vector2D (latitude - other.latitude, longitude - other.longitude);
    }

    public Vector2D add (Vector2D other) {
      return new Vector2D (latitude + other.latitude, longitude + other.longitude);
    }

    /**
     * True only when both absolute parts lie strictly between 0 and distance, so a component of
     * exactly 0 makes it false.
     */
    public boolean isWithin (double distance) {
      double latitudeDiff = Math.abs (latitude);
      double longitudeDiff = Math.abs (longitude);
      return latitudeDiff > 0 && latitudeDiff < distance && longitudeDiff > 0 && longitudeDiff < distance;
    }

  }

}
