/*
 * Tags each booking with one of four codes used as list view types.
 */
package com.garnevio;

interface DriverBookingType {
    int TYPE_PAST_CANCELLED = 1;
    int TYPE_PAST_COMPLETED = 2;
    int TYPE_UPCOMING_PENDING = 3;
    int TYPE_UPCOMING_CONFIRMED = 4;

    int getBookingType();
}
