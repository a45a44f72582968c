// Stand-in for the Freshchat SDK, which no registry here serves: keeps what it is given and records
// the screen asked for.
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class Freshchat {

    private static Freshchat instance;

    public static FreshchatImageLoader imageLoader;
    // "conversations" or "faqs", the last screen asked for.
    public static String lastScreen;
    public static FaqOptions lastFaqOptions;
    public static RemoteMessage lastMessage;

    public final Map<String, String> userProperties = new HashMap<>();
    public String pushToken;
    public FreshchatNotificationConfig notificationConfig;

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null)
            instance = new Freshchat();
        return instance;
    }

    public static void setImageLoader(FreshchatImageLoader loader) {
        imageLoader = loader;
    }

    public void setPushRegistrationToken(String token) {
        pushToken = token;
    }

    public void setUserProperties(Map<String, String> properties) throws MethodNotAllowedException {
        userProperties.putAll(properties);
    }

    public void setNotificationConfig(FreshchatNotificationConfig config) {
        notificationConfig = config;
    }

    /**
     * Only records the screen name, here and in showFAQs; the real Freshchat opens that screen.
     */
    public static void showConversations(Context context) {
        lastScreen = "conversations";
    }

    public static void showFAQs(Context context, FaqOptions options) {
        lastScreen = "faqs";
        lastFaqOptions = options;
    }

    // A message is Freshchat's when its data has source=freshchat.
    public static boolean isFreshchatNotification(RemoteMessage message) {
        return "freshchat".equals(message.getData().get("source"));
    }

    public static void handleFcmMessage(Context context, RemoteMessage message) {
        lastMessage = message;
    }
}
