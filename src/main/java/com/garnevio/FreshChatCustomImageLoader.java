/*
 * Lets the Freshchat SDK load its images through Picasso. load puts an image straight into a view,
 * get downloads it synchronously and returns the bitmap, and fetch only warms Picasso's cache.
 */
package com.garnevio;

import android.graphics.Bitmap;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.freshchat.consumer.sdk.FreshchatImageLoader;
import com.freshchat.consumer.sdk.FreshchatImageLoaderRequest;
import com.squareup.picasso.Picasso;

import java.io.IOException;

public class FreshChatCustomImageLoader implements FreshchatImageLoader {

    @Override
    public void load(@NonNull FreshchatImageLoaderRequest imageLoaderRequest, @NonNull ImageView imageView) {
        Picasso.get().load(imageLoaderRequest.getUri()).into(imageView);
    }

    @Override
    public Bitmap get(@NonNull FreshchatImageLoaderRequest imageLoaderRequest) {
        // A failed download is logged and null is returned to the SDK instead of throwing.
        try {
            return Picasso.get().load(imageLoaderRequest.getUri()).get();
        }catch (IOException e){ Log.e("FreshchatImage", e.toString()); }
        return null;
    }

    @Override
    public void fetch(@NonNull FreshchatImageLoaderRequest imageLoaderRequest) {
        Picasso.get().load(imageLoaderRequest.getUri()).fetch();
    }
}
