package com.garnevio;

import android.app.Application;

import com.freshchat.consumer.sdk.Freshchat;

/**
 * Registers the image loader once per process, before any activity can open a chat screen.
 */
public class D4MApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Freshchat.setImageLoader(new FreshChatCustomImageLoader());
    }

}
