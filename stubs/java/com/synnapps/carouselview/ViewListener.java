// Stand-in for CarouselView's page-view callback (no registry here serves CarouselView).
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {

    View setViewForPosition(int position);
}
