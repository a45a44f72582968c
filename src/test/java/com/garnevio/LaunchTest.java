/*
 * Robolectric tests of the launch screen. With no login stored, the login activity shows a
 * four-page image carousel and the book-now button, and it queues a subscription to the default
 * push topic. With a stored login, it finishes at once and starts the customer home activity.
 * Host.start runs before each test.
 */
package com.garnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.synnapps.carouselview.CarouselView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @Test
    public void landingShowsTheStepImagesAndBookNowAndSubscribesToTheTopic() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The test waits for the carousel view to exist rather than reading it straight after
        // setup.
        Host.waitFor(() -> activity.findViewById(R.id.carouselView) != null);
        CarouselView carousel = activity.findViewById(R.id.carouselView);
        // The ViewPager is taken as the carousel's first child. Its adapter count of 4 is the
        // number of step pages.
        ViewPager pager = (ViewPager) carousel.getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        ImageView first = (ImageView) pager.getChildAt(0);
        // The first page's drawable must come from step1, as recorded by the drawable shadow's
        // resource id.
        assertEquals(R.drawable.step1, shadowOf(first.getDrawable()).getCreatedFromResId());
        assertTrue(activity.findViewById(R.id.bookNow).isShown());
        // The launch subscribes to the "default" push topic through Firebase Messaging, which
        // queues the operation until Google's servers answer.
        assertTrue(Host.waitFor(() -> activity.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").contains("S!default")));
    }

    @Test
    public void aLoggedInUserGoesStraightHome() throws Exception {
        // The login is stored before the activity is built, so the activity sees it from its first
        // creation.
        Host.login();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login activity finishes itself, and the next activity it started must be
        // CustomerActivity.
        assertTrue(activity.isFinishing());
        assertEquals(CustomerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
