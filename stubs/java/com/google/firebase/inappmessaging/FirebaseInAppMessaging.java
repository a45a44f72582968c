// Stand-in for Firebase In-App Messaging, which no registry here serves: keeps the app's listeners
// and calls them when a message is shown (display) or clicked (click).
package com.google.firebase.inappmessaging;

import com.google.firebase.inappmessaging.model.Action;
import com.google.firebase.inappmessaging.model.InAppMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The display and click methods are not part of Firebase's class: here they call the stored
 * listeners directly, on the caller's thread.
 */
public class FirebaseInAppMessaging {

    private static FirebaseInAppMessaging instance;

    private final List<FirebaseInAppMessagingClickListener> clickListeners = new ArrayList<>();
    private final List<FirebaseInAppMessagingImpressionListener> impressionListeners = new ArrayList<>();

    public static synchronized FirebaseInAppMessaging getInstance() {
        if (instance == null)
            instance = new FirebaseInAppMessaging();
        return instance;
    }

    public void addClickListener(FirebaseInAppMessagingClickListener listener) {
        clickListeners.add(listener);
    }

    public void addImpressionListener(FirebaseInAppMessagingImpressionListener listener) {
        impressionListeners.add(listener);
    }

    public void display(InAppMessage message) {
        for (FirebaseInAppMessagingImpressionListener listener : impressionListeners)
            listener.impressionDetected(message);
    }

    public void click(InAppMessage message, Action action) {
        for (FirebaseInAppMessagingClickListener listener : clickListeners)
            listener.messageClicked(message, action);
    }
}
