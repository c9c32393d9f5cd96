/*
 * Mutable holder for one map point and its address text, which MessageManager.sendLocation reads
 * into the lat, lon and address keys of its JSON. The field defaults are all overwritten by the
 * only constructor, so nulls passed in stay null.
 */
package com.ca.location;

public class LocationData {
    private Double latitude = 0.0;
    private Double longitude = 0.0;
    private String address = "";

    public LocationData(Double latitude, Double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

}
