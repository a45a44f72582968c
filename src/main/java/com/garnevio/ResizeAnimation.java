package com.garnevio;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

//Animates the height of a view from its current height to a target height
public class ResizeAnimation extends Animation
{
    /**
     * Captured at construction, so the view must already be laid out there, or it starts from
     * height 0.
     */
    private final int startHeight;
    private final int targetHeight;
    View view;
    ResizeAnimation(View v,int targetHeight)
    {
        view = v;
        this.targetHeight = targetHeight;
        startHeight = v.getHeight();
    }
    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        // Linear interpolation. For example, from 100 to 300 at time 0.5 this gives 200.
        // Truncation to int can leave it a pixel short mid-animation.
        int newHeight = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        //After calculation it will set the height in layoutparams
        view.getLayoutParams().height =newHeight;
        // Without this, the changed layout params would not be applied on each frame.
        view.requestLayout();
    }
    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);
    }
    /**
     * Tells the animation system the view's bounds change, so the parent redraws the affected
     * area.
     */
    @Override
    public boolean willChangeBounds()
    {
        return true;
    }
}
