/*
 * Holds one confirmed upcoming booking as a value object filled by a single constructor call.
 * Besides trip times and places, it carries mobile, license, imageURL and rating, but only one
 * estimate and no tax breakdown. Setters exist for some fields, including id. Name, code, start
 * coordinates, dates, times, duration and estimate stay fixed after construction. getBookingType
 * tags the object with its own constant, and getStartIST and getEndIST build UTC Date instants
 * from the stored strings each time they are called.
 */
package com.garnevio;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * All fields are primitives or Strings, so default serialization works as-is. With no declared
 * serialVersionUID, any field change alters the computed one and breaks reading older serialized
 * copies.
 */
class DriverUpcomingConfirmed implements Serializable, DriverBookingType {
    private String name;
    private int carType;
    private int tripType;
    private int days;
    private int duration;
    private double estimate;
    private double rating;
    private int payment;
    private boolean insurance;
    private String mobile;

    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;
    private String location;
    private String dest_location;
    private String id, code, latitude, longitude, license, imageURL;
    private String dest_latitude;
    private String dest_longitude;

    /**
     * The argument order differs from DriverPastCompleted: id and code come first, and carType
     * comes after location. Strings dominate the list, so misplacing one, such as latitude and
     * longitude, compiles without complaint.
     */
    DriverUpcomingConfirmed(String id, String code, String name, String startDate, String endDate, String startTime, String endTime, int duration, double estimate, String location, int carType, String latitude, String longitude, String mobile, String license, String imageURL, double rating, int tripType, int days, String dest_latitude, String dest_longitude, String dest_location, int payment, boolean insurance) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.estimate = estimate;
        this.location = location;
        this.carType = carType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.mobile = mobile;
        this.license = license;
        this.imageURL = imageURL;
        this.rating = rating;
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

    double getRating() {
        return rating;
    }

    void setRating(double rating) {
        this.rating = rating;
    }

    String getLicense() {
        return license;
    }

    void setLicense(String license) {
        this.license = license;
    }

    String getImageURL() {
        return imageURL;
    }

    void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    String getMobile() {
        return mobile;
    }

    void setMobile(String mobile) {
        this.mobile = mobile;
    }

    String getId() {
        return id;
    }

    String getCode() {
        return code;
    }

    /**
     * Replacing id leaves code untouched, so after this call the two no longer need to come from
     * the same source record.
     */
    void setId(String id) {
        this.id = id;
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
     * The constant identifies this class among the DriverBookingType implementations.
     */
    @Override
    public int getBookingType() {
        return DriverBookingType.TYPE_UPCOMING_CONFIRMED;
    }

    /**
     * The literal +0000 makes the combined "date time" text parse as UTC regardless of the default
     * zone; a stored time of "09:00:00" gives 09:00 UTC. Each call creates its own formatter, so
     * no SimpleDateFormat instance is shared between threads.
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
     * Mirrors getStartIST for the end fields; callers must null-check this result on its own.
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
