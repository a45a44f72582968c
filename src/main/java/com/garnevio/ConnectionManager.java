package com.garnevio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

class ConnectionManager {

    private static RequestQueue requestQueue;

    // Whether the device has a connected network.
    static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service counts the same as having no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // The app's one Volley queue, started on first use and kept for the process's life, so no
    // screen or service starts dispatcher threads of its own.
    static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // Using the application context keeps the queue from holding on to whichever activity
            // asked first.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }
}
