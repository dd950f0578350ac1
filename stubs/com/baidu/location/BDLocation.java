package com.baidu.location;

/**
 * Stand-in for the location SDK's fix (no registry serves that SDK here): latitude and
 * longitude, and a copy constructor, which is all LocationSmoother and PeriodicUpdater use.
 */
public class BDLocation {
    private double latitude;
    private double longitude;

    public BDLocation() {
    }

    public BDLocation(BDLocation other) {
        latitude = other.latitude;
        longitude = other.longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
