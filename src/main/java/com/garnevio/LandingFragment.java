/*
 * Builds the first step of the login flow: a four-page image carousel and a Book now button that
 * moves on to phone number entry. The carousel gets each page's drawable from sampleImages through
 * imageListener. The page count comes from that same array, so every position indexes inside it.
 * The host activity is stored in onAttach, which runs before onCreateView uses it to set the
 * window's keyboard mode.
 */
package com.garnevio;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ImageListener;
import com.synnapps.carouselview.ViewListener;

public class LandingFragment extends Fragment {

    private FragmentActivity parentActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_landing,container,false);

        // Pan mode shifts the window instead of resizing it when the keyboard opens.
        parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        CarouselView carouselView = view.findViewById(R.id.carouselView);
        Button bookNow = view.findViewById(R.id.bookNow);

        carouselView.setIndicatorGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);

        // Four pages, at positions 0 to 3, matching the four entries of sampleImages.
        carouselView.setPageCount(sampleImages.length);

        carouselView.setImageListener(imageListener);

        // Both an image listener and a view listener are set; the view listener fills its
        // ImageViews through the image listener.
        carouselView.setViewListener(new ViewListener() {
            @Override
            public View setViewForPosition(int position) {
                // Each page gets a new wrap_content ImageView scaled with FIT_CENTER.
                ImageView imageView = new ImageView(getActivity());
                imageView.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                        .WRAP_CONTENT));
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageListener.setImageForPosition(position, imageView);
                return imageView;
            }
        });

        bookNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static helper adds this change to the back stack, so Back returns to this
                // carousel.
                LoginActivity.replaceFragmentWithAnimation(new PhoneNumberFragment());
            }
        });

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        parentActivity = getActivity();
    }

    /**
     * Field initializers run at construction, before onCreateView, so the page count and the
     * listener can use this array.
     */
    private int[] sampleImages = new int[]{R.drawable.step1,R.drawable.step2,R.drawable.step3,R.drawable.step4};
    private ImageListener imageListener = new ImageListener() {
        @Override
        public void setImageForPosition(int position, ImageView imageView) {
            imageView.setImageResource(sampleImages[position]);
            // Together with wrap_content sizing, this keeps each image's aspect ratio when it is
            // scaled.
            imageView.setAdjustViewBounds(true);

        }
    };
}
