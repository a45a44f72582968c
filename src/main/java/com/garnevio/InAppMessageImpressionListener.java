/*
 * Logs each detected Firebase in-app message impression at error level under the tag Impression,
 * using the message's toString.
 */
package com.garnevio;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingImpressionListener;
import com.google.firebase.inappmessaging.model.InAppMessage;

class InAppMessageImpressionListener implements FirebaseInAppMessagingImpressionListener {
    @Override
    public void impressionDetected(@NonNull InAppMessage inAppMessage) {
        Log.e("Impression", inAppMessage.toString());
    }
}
