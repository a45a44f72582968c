// Stand-in for CarouselView's image callback (no registry here serves CarouselView).
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {

    void setImageForPosition(int position, ImageView imageView);
}
