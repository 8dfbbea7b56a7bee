package com.cyrimex.models;

/**
 * Mosque entity; mosques sort nearest first by distance
 */

public class Mosque implements Comparable<Mosque> {
    private String id;
    private String name;
    private String vicinity;
    private double latitude;
    private double longitude;
    private float distance;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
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

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    @Override
    public int compareTo(Mosque other) {
        return Float.compare(distance, other.distance);
    }
}
