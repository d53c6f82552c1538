package com.evradex.bean;

/**
 * Holds one latitude and longitude pair, set only by the constructor.
 */
public class LocationBean {
    private double latitude;
    private double longitude;

    public LocationBean(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
