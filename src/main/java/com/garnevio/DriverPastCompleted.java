/*
 * Holds one completed past booking as a plain value object: the constructor takes every field, the
 * getters expose them, and only some fields have setters, so identity, times, start place and the
 * price breakdown stay as they were built. getBookingType returns a fixed constant, so code
 * holding a DriverBookingType can tell this class apart from the two upcoming-booking classes that
 * implement the same interface. getStartIST and getEndIST turn the stored date and time strings
 * into Date instants only when called. Nothing is parsed or checked at construction.
 */
package com.garnevio;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Every field is a primitive or a String, so default Java serialization covers the whole object.
 * No serialVersionUID is declared, so adding or removing a field changes the computed one, and
 * copies serialized before the change no longer deserialize.
 */
class DriverPastCompleted implements Serializable, DriverBookingType {
    private String name;
    private int carType;
    private int tripType;
    private int days;
    private int duration;
    private int payment;
    private double estimate;
    private double pretax;
    private double insurance_ch;
    private double cgst;
    private double cgst_perc;
    private double sgst;
    private double sgst_perc;
    private double rating;
    private boolean insurance;
    private String startDate;
    private String endDate;
    private String startTime;
    private String endTime;
    private String location;
    private String dest_location;
    /**
     * Coordinates are kept as the strings passed in and are never converted to numbers in this
     * class.
     */
    private String id, code, latitude, longitude,license, imageURL;
    private String dest_latitude, dest_longitude;

    /**
     * Arguments are positional. Seven doubles (estimate through sgst_perc) and then seven Strings
     * (location through imageURL) run in a row, so swapping two of them, such as cgst and
     * cgst_perc, still compiles. The order also differs from the field order: carType comes first,
     * and the tax amounts come before insurance_ch and the percentages.
     */
    DriverPastCompleted(int carType, String name, String startDate, String endDate, String startTime, String endTime, int duration, double estimate, double pretax, double cgst, double sgst, double insurance_ch, double cgst_perc, double sgst_perc, String location, String id, String code, String latitude, String longitude, String license, String imageURL, int tripType, int days, double rating, String dest_latitude, String dest_longitude, String dest_location, int payment, boolean insurance) {
        this.carType = carType;
        this.id = id;
        this.name = name;
        this.code = code;
        this.latitude = latitude;
        this.longitude = longitude;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.estimate = estimate;
        this.pretax = pretax;
        this.cgst = cgst;
        this.sgst = sgst;
        this.cgst_perc = cgst_perc;
        this.sgst_perc = sgst_perc;
        this.insurance_ch = insurance_ch;
        this.location = location;
        this.license = license;
        this.imageURL = imageURL;
        this.tripType = tripType;
        this.days = days;
        this.rating = rating;
        this.dest_latitude = dest_latitude;
        this.dest_longitude = dest_longitude;
        this.dest_location = dest_location;
        this.payment = payment;
        this.insurance = insurance;
    }

    /**
     * The constant is fixed for this class; the other booking classes each return their own.
     */
    @Override
    public int getBookingType() {
        return DriverBookingType.TYPE_PAST_COMPLETED;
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

    double getRating() {
        return rating;
    }

    void setRating(double rating) {
        this.rating = rating;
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

    double getPretax() {
        return pretax;
    }

    double getCgst() {
        return cgst;
    }

    double getSgst() {
        return sgst;
    }

    double getCgst_perc() {
        return cgst_perc;
    }

    double getSgst_perc() {
        return sgst_perc;
    }

    double getInsurance_ch() {
        return insurance_ch;
    }

    boolean getInsurance() {
        return insurance;
    }

    void setInsurance(boolean insurance) {
        this.insurance = insurance;
    }

    String getLocation() {
        return location;
    }


    /**
     * Appends an explicit +0000 offset, so the text is read as UTC whatever the device zone is.
     * For example, a start time of "14:30:00" becomes 14:30 UTC on startDate. The Date is
     * zone-free, so any shift to local time happens only when it is formatted. A new
     * SimpleDateFormat per call means no instance is shared, which matters because that class is
     * not thread-safe.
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
     * Uses the same parsing as getStartIST, on endDate and endTime; a null result here is
     * independent of whether the start parsed.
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
