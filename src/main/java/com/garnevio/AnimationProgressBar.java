/*
 * Lays a full-screen overlay with a centred spinner over the activity's content view, and removes
 * it again. The overlay absorbs clicks while it is shown. Both methods find the overlay by the
 * view tag TAG, so at most one overlay is added per content view, and stopAnim removes the one
 * that startAnim added. Both methods run their view work through runOnUiThread, and a null
 * activity makes either call do nothing.
 */
package com.garnevio;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A busy indicator laid over the activity's content. Both calls may come from any thread, and
 * stopping when nothing was started does nothing.
 */
class AnimationProgressBar {
    private static final String TAG = "AnimationProgressBar";

    static void startAnim(final Activity activity) {
        if (activity == null)
            return;
        activity.runOnUiThread(() -> {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // If a tagged overlay is already present, a start returns here. Repeated starts
            // therefore never stack a second spinner, and a single stop clears it.
            if (content == null || content.findViewWithTag(TAG) != null)
                return;
            FrameLayout overlay = new FrameLayout(activity);
            overlay.setTag(TAG);
            // Swallows touches while busy
            overlay.setClickable(true);
            overlay.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // MATCH_PARENT in both directions makes the overlay cover the whole content area, so
            // taps anywhere land on it.
            content.addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        });
    }

    static void stopAnim(final Activity activity) {
        if (activity == null)
            return;
        activity.runOnUiThread(() -> {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // A missing content view or a missing overlay both leave the screen unchanged.
            View overlay = content == null ? null : content.findViewWithTag(TAG);
            if (overlay != null)
                content.removeView(overlay);
        });
    }
}
