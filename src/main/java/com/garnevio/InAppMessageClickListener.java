/*
 * Receives clicks on Firebase In-App Messaging messages and logs the clicked action's URL,
 * skipping test campaigns.
 */
package com.garnevio;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener;
import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.CampaignMetadata;
import com.google.firebase.inappmessaging.model.InAppMessage;

public class InAppMessageClickListener implements FirebaseInAppMessagingClickListener {
    @Override
    public void messageClicked(@NonNull InAppMessage inAppMessage, @NonNull Action action) {
        CampaignMetadata metadata = inAppMessage.getCampaignMetadata();
        // A message with no campaign metadata is treated as a real message, so its URL is still
        // logged.
        if (metadata != null && metadata.getIsTestMessage()) {
            // Test messages are ignored.
            return;
        }
        // Logged at error level under the tag URL; the action is not otherwise acted on here.
        Log.e("URL",action.getActionUrl());
    }
}
