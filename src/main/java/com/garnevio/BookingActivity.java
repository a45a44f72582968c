/*
 * Hosts a two-page ViewPager of booking fragments, with a TabLayout that takes its tab labels from
 * the page titles. onCreate first fills the static requestQueue from ConnectionManager's shared
 * queue. It then builds the adapter, adds the Upcoming and Past fragments in that order, and binds
 * the tabs to the pager.
 */
package com.garnevio;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.RequestQueue;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's bookings in two tabs, Upcoming and Past.
 */
public class BookingActivity extends AppCompatActivity {

    /**
     * Shared by the two tabs' fragments, which queue on it from onCreateView.
     */
    static RequestQueue requestQueue;

    /**
     * The pager is set up only after requestQueue is assigned; see the comment on that assignment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking);
        // Created before the pager, so it exists when the fragments create their views.
        requestQueue = ConnectionManager.getRequestQueue(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(v -> finish());

        ViewPager viewPager = findViewById(R.id.viewpager);
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new UpcomingBookingFragment(), "Upcoming");
        adapter.addFragment(new PastBookingFragment(), "Past");
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * Backs the pager with two parallel lists. A fragment and its title are added at the same
     * index, so getItem and getPageTitle always refer to the same page for a given position.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed; an
            // adjacent page the pager keeps alive stays started.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance that was added, not a new one, so each page keeps a single
            // fragment object.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Two after onCreate; the TabLayout builds one tab per page from this count.
            return mFragmentList.size();
        }

        /**
         * Pages follow call order: the first fragment added becomes page 0 and the leftmost tab.
         */
        void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }
}
