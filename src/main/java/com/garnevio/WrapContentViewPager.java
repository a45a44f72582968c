package com.garnevio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.lang.reflect.Field;

import androidx.viewpager.widget.ViewPager;

public class WrapContentViewPager extends ViewPager {

    public WrapContentViewPager(Context context) {
        super(context);
        initPageChangeListener();
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageChangeListener();
    }

    private void initPageChangeListener() {
        this.addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Each page can have a different height, so selecting one forces a new measure
                // pass.
                requestLayout(); // triggers re-measuring the height
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Unspecified means that the ViewPager is in a ScrollView WRAP_CONTENT.
        // At Most means that the ViewPager is not in a ScrollView WRAP_CONTENT.
        if (mode == MeasureSpec.UNSPECIFIED || mode == MeasureSpec.AT_MOST) {
            // super has to be called in the beginning so the child views can be initialized.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Child order is not page order once pages are detached and attached again, so the
            // current page's view is looked up by its page index.
            View child = null;
            for (int i = 0; i < getChildCount(); i++) {
                if (pageOf(getChildAt(i)) == getCurrentItem()) child = getChildAt(i);
            }
            if (child != null) {
                // measure the child as if its parent has unspecified measure spec
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                // set the new height
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY);
            }
        }
        // In EXACTLY mode the given height is used as is; otherwise the height is pinned to the
        // current page's measured height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    // The page index that ViewPager keeps in a page view's layout params, looked up once rather
    // than on every measure pass; null when it cannot be read.
    private static final Field PAGE_POSITION = pagePositionField();

    private static Field pagePositionField() {
        try {
            Field position = LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            return position;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    // The page a child shows; -1 for a decor view or when the index cannot be read.
    private static int pageOf(View view) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        if (params.isDecor || PAGE_POSITION == null) return -1;
        try {
            return PAGE_POSITION.getInt(params);
        } catch (IllegalAccessException e) {
            return -1;
        }
    }
}
