/*
 * Holds one pending upcoming booking as a value object, carrying a price range (estimate and
 * estimateMax) instead of a single figure. It has no license, imageURL, rating or mobile fields. A
 * few fields, such as id, payment, days and destination, can be changed; times, start place and
 * both estimates cannot. getBookingType returns this class's constant, and getStartIST and
 * getEndIST parse the stored strings as UTC on demand.
 */
package com.garnevio;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Only primitives and Strings are stored, so default serialization applies. Because no
 * serialVersionUID is declared, changing the fields invalidates previously serialized copies.
 */
class DriverUpcomingPending implements Serializable, DriverBookingType {
    private String name;
    private int carType;
    private int tripType;
    private int days;
    private int payment;
    private int duration;
    private double estimate;
    /**
     * Paired with estimate. Both are stored as given, and nothing checks that estimateMax is at
     * least estimate.
     */
    private double estimateMax;
    private boolean insurance;
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;
    private String location;
    private String dest_location;
    private String id, code, latitude, longitude;
    private String dest_latitude, dest_longitude;

    /**
     * estimate and estimateMax are adjacent doubles, so passing them in the wrong order compiles
     * and silently inverts the range.
     */
    DriverUpcomingPending(String id, String code, String name, String startDate, String endDate, String startTime, String endTime, int duration, double estimate, double estimateMax, String location, int carType, String latitude, String longitude, int tripType, int days, String dest_latitude, String dest_longitude, String dest_location, int payment, boolean insurance) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.estimate = estimate;
        this.estimateMax = estimateMax;
        this.location = location;
        this.carType = carType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.tripType = tripType;
        this.days = days;
        this.dest_latitude = dest_latitude;
        this.dest_longitude = dest_longitude;
        this.dest_location = dest_location;
        this.payment = payment;
        this.insurance = insurance;
    }

    int getPayment() {
        return payment;
    }

    void setPayment(int payment) {
        this.payment = payment;
    }

    String getDest_latitude() {
        return dest_latitude;
    }

    void setDest_latitude(String dest_latitude) {
        this.dest_latitude = dest_latitude;
    }

    String getDest_longitude() {
        return dest_longitude;
    }

    void setDest_longitude(String dest_longitude) {
        this.dest_longitude = dest_longitude;
    }

    String getDest_location() {
        return dest_location;
    }

    void setDest_location(String dest_location) {
        this.dest_location = dest_location;
    }

    int getDays() {
        return days;
    }

    void setDays(int days) {
        this.days = days;
    }

    int getTripType() {
        return tripType;
    }

    void setTripType(int tripType) {
        this.tripType = tripType;
    }

    String getId() {
        return id;
    }

    /**
     * Changes only id; code keeps its constructed value.
     */
    void setId(String id) {
        this.id = id;
    }

    String getCode() {
        return code;
    }

    int getCarType() {
        return carType;
    }


    String getLatitude() {
        return latitude;
    }

    String getLongitude() {
        return longitude;
    }


    String getName() {
        return name;
    }


    String getStartDate() {
        return startDate;
    }

    String getStartTime() {
        return startTime;
    }

    String getEndTime() {
        return endTime;
    }


    String getEndDate() {
        return endDate;
    }

    int getDuration() {
        return duration;
    }

    double getEstimate() {
        return estimate;
    }

    double getEstimateMax() {
        return estimateMax;
    }

    String getLocation() {
        return location;
    }

    boolean getInsurance() {
        return insurance;
    }

    void setInsurance(boolean insurance) {
        this.insurance = insurance;
    }

    /**
     * Returns this class's own constant, distinct from the completed and confirmed classes.
     */
    @Override
    public int getBookingType() {
        return DriverBookingType.TYPE_UPCOMING_PENDING;
    }

    /**
     * The appended +0000 forces a UTC reading, e.g. "18:00:00" becomes 18:00 UTC on startDate. A
     * formatter created per call is never shared.
     */
    Date getStartIST() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
        Date startDateD = null;
        try {
            startDateD = sdf.parse(startDate + " " + startTime + " +0000");
        } catch (ParseException ignored) { }
        return startDateD;
    }

    /**
     * Same approach for the end fields; its null result is independent of the start.
     */
    Date getEndIST() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
        Date endDateD = null;
        try {
            endDateD = sdf.parse(endDate + " " + endTime + " +0000");
        } catch (ParseException ignored) { }
        return endDateD;
    }
}
