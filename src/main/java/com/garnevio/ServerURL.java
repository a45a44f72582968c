package com.garnevio;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

class ServerURL {
    private static final String STATIC_MAP = "https://maps.googleapis.com/maps/api/staticmap?";

    // Static map image of the pickup point at the given size in pixels.
    static String getStaticMapURL(String lat, String lng, int width, int height) {
        // For 22.5, 88.3 at 600x300 this gives center=22.5,88.3&zoom=15&size=600x300 and one green
        // marker. %7C is the encoded "|" that separates marker fields.
        return STATIC_MAP + "center=" + lat + "," + lng + "&zoom=15&size=" + width + "x" + height
                + "&markers=color:green%7C" + lat + "," + lng + "&key=" + Constants.STATIC_MAPS_API_KEY;
    }

    // Static map of pickup and drop with a line between them; the map fits both markers.
    static String getStaticMapURLOutstation(String lat, String lng, String destLat, String destLng, int width, int height) {
        // No center or zoom is passed. Pickup is the green marker A and drop is the red marker B.
        // The path is one straight segment, not a road route.
        return STATIC_MAP + "size=" + width + "x" + height
                + "&markers=color:green%7Clabel:A%7C" + lat + "," + lng
                + "&markers=color:red%7Clabel:B%7C" + destLat + "," + destLng
                + "&path=color:0x2E7D32ff%7Cweight:4%7C" + lat + "," + lng + "%7C" + destLat + "," + destLng
                + "&key=" + Constants.STATIC_MAPS_API_KEY;
    }

    // A link that opens the point in a maps app.
    static String getMapsAppURL(String lat, String lng) {
        // lat and lng are placed into query as given, with no encoding.
        return "https://www.google.com/maps/search/?api=1&query=" + lat + "," + lng;
    }

    static void subscribeToTopic(final String topic) {
        // The subscription completes asynchronously. Nothing waits for it, and the outcome is only
        // logged.
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnCompleteListener(task ->
                Log.e("Topic", topic + (task.isSuccessful() ? " subscribed" : " subscription failed")));
    }
}
