package com.garnevio;

import android.app.Application;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;

/**
 * Registers the image loader and the in-app message listeners once per process, before any
 * activity can open a chat screen.
 */
public class D4MApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Freshchat.setImageLoader(new FreshChatCustomImageLoader());
        FirebaseInAppMessaging.getInstance().addClickListener(new InAppMessageClickListener());
        FirebaseInAppMessaging.getInstance().addImpressionListener(new InAppMessageImpressionListener());
    }

}
