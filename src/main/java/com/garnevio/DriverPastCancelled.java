/*
 * Holds one cancelled booking as plain fields set through the constructor, with dates and times
 * kept as strings and turned into Date values on request. It is Serializable so the adapter can
 * put it in an Intent extra. Its getBookingType code routes it to the cancelled row layout and
 * holder.
 */
package com.garnevio;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class DriverPastCancelled implements Serializable, DriverBookingType {
    private int carType, tripType, days;
    /**
     * Dates, times and coordinates stay as the strings given; only getStartIST and getEndIST
     * interpret the date and time strings.
     */
    private String name, startDate, endDate, startTime, endTime, location, id, code, latitude, longitude, dest_latitude, dest_longitude, dest_location, imageURL;
    /**
     * The adapter formats duration as minutes beside the separate days count; payment is kept as
     * an int code.
     */
    private int duration, payment;
    private double estimate, cancelCharge;
    private boolean insurance;

    /**
     * Parameters are positional and many share the String type, so arguments in the wrong order
     * still compile; their order also differs from the field declarations.
     */
    DriverPastCancelled(int carType, String name, String startDate, String endDate, String startTime, String endTime, int duration, double estimate, String location, String id, String code, String latitude, String longitude, int tripType, int days, String dest_latitude, String dest_longitude, String dest_location, int payment, String imageURL, double cancelCharge, boolean insurance) {
        this.carType = carType;
        this.name = name;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.estimate = estimate;
        this.location = location;
        this.id = id;
        this.code = code;
        this.latitude = latitude;
        this.longitude = longitude;
        this.tripType = tripType;
        this.days = days;
        this.dest_latitude = dest_latitude;
        this.dest_longitude = dest_longitude;
        this.dest_location = dest_location;
        this.payment = payment;
        this.imageURL = imageURL;
        this.cancelCharge = cancelCharge;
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

    int getCarType() {
        return carType;
    }

    void setCarType(int carType) {
        this.carType = carType;
    }

    String getId() {
        return id;
    }

    String getCode() {
        return code;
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

    String getImageURL() {
        return imageURL;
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

    // Stored date and time are UTC; returns null if they can't be parsed
    Date getStartIST() {
        // Expects startDate as year-month-day with dashes and startTime as 24-hour time with
        // seconds. The appended " +0000" fills the Z field, so the result is that wall time in
        // UTC: 09:30:00 here shows as 3:00 PM on a device set to UTC+05:30.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
        Date d = null;
        // The format is lenient by default, so out-of-range fields such as minute 75 roll over
        // into the next hour instead of failing.
        try {
            d = sdf.parse(startDate + " " + startTime + " +0000");
        } catch (ParseException ignored) {}
        return d;
    }

    Date getEndIST() {
        // Same parse as getStartIST applied to the end date and time, with null on a
        // ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
        Date d = null;
        try {
            d = sdf.parse(endDate + " " + endTime + " +0000");
        } catch (ParseException ignored) {}
        return d;
    }

    /**
     * Kept apart from the estimate; the list row shows only the estimate.
     */
    double getCancelCharge() {
        return cancelCharge;
    }

    void setCancelCharge(double cancelCharge) {
        this.cancelCharge = cancelCharge;
    }

    boolean getInsurance() {
        return insurance;
    }

    void setInsurance(boolean insurance) {
        this.insurance = insurance;
    }

    /**
     * The adapter uses this code as the view type, which picks the past_cancelled layout and
     * DriverPastCancelledViewHolder.
     */
    @Override
    public int getBookingType() {
        return DriverBookingType.TYPE_PAST_CANCELLED;
    }
}
