/*
 * Shows the details of one cancelled booking, which arrives as a DriverPastCancelled in the
 * launching Intent's "booking" extra. onCreate reads that booking once and fills the screen from
 * it. Numeric trip, car, gear and payment codes are mapped through the CarTypeDisplay arrays, with
 * fallbacks for codes that are out of range. A static map and the profile picture are loaded with
 * Picasso. initHW must run before the map request because it sets the pixel size that the map URL
 * asks for. The booking id and code are published in static fields, and a tab pager with a single
 * Help page sits below.
 */
package com.garnevio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BookingCancelledActivity extends AppCompatActivity{

    /**
     * Static, so each new screen overwrites them with its own booking; they hold the id and code
     * of the booking opened most recently.
     */
    public static String bookID, bookCode;
    /**
     * Map image size in pixels, set by initHW and passed to the static map URL builders.
     */
    private int widthpx, heightpx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_cancelled);
        initHW();

        // The cast assumes the extra holds a DriverPastCancelled; a missing extra leaves driver
        // null, and the first getter call below then throws.
        final DriverPastCancelled driver = (DriverPastCancelled) getIntent().getSerializableExtra("booking");
        final ImageView profile_img = findViewById(R.id.profile_image);
        final ImageView staticMap = findViewById(R.id.staticMap);
        final ImageView carType = findViewById(R.id.carTypeImage);
        final ImageView tripType = findViewById(R.id.tripTypeImage);
        final ImageView gearType = findViewById(R.id.gearTypeImage);
        final ImageView payment = findViewById(R.id.paymentImage);
        final TextView date = findViewById(R.id.date);
        final TextView time = findViewById(R.id.time);
        final TextView duration = findViewById(R.id.duration);
        final TextView fare = findViewById(R.id.fareEstimate);
        final TextView b_id = findViewById(R.id.bookingID);
        final TextView paymentType = findViewById(R.id.paymentMethod);
        final TextView tripTypeTv = findViewById(R.id.tripType);
        final TextView carTypeTv = findViewById(R.id.carType);
        final TextView gearTypeTv = findViewById(R.id.gearType);
        final TextView source = findViewById(R.id.sourceLocation);
        final TextView destination = findViewById(R.id.destinationLocation);
        final TextView name = findViewById(R.id.nameDriver);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        WrapContentViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        final ImageView insuranceImg = findViewById(R.id.insuranceImage);
        final ImageView ackoImage = findViewById(R.id.ackoImage);
        final TextView insuranceTv = findViewById(R.id.insuranceText);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SimpleDateFormat dateF = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat timeF = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

        // Clamped copy of the payment code used only for the text label; any code outside the
        // paymentType array shows entry 0.
        int index = driver.getPayment();
        if (index < 0 || index >= CarTypeDisplay.paymentType.length)
            index = 0;
        String trip_type = "";
        // An unknown trip type makes the array lookup throw, and the catch then shows the
        // undefined icon and the text "Undefined".
        try {
            trip_type = CarTypeDisplay.rideType[driver.getTripType()];
            tripType.setImageDrawable(getResources().getDrawable(CarTypeDisplay.rideTypeImage[driver.getTripType()]));
        } catch (Exception e) {
            tripType.setImageDrawable(getResources().getDrawable(R.drawable.undefined));
            trip_type = "Undefined";
        }
        // The modulo keeps the car index inside carName's range for non-negative codes; a negative
        // code still throws and falls back to image 0.
        try {
            carType.setImageDrawable(getResources().getDrawable(CarTypeDisplay.carTypeImage[driver.getCarType() % CarTypeDisplay.carName.length]));
        } catch (Exception e) {
            carType.setImageDrawable(getResources().getDrawable(CarTypeDisplay.carTypeImage[0]));
        }
        // Gear image index is carType / 4, so codes 0 to 3 use gear 0 and codes 4 to 7 use gear 1;
        // larger codes overflow the array and fall back to 0.
        try {
            gearType.setImageDrawable(getResources().getDrawable(CarTypeDisplay.gearTypeImage[driver.getCarType() / 4]));
        } catch (Exception e) {
            gearType.setImageDrawable(getResources().getDrawable(CarTypeDisplay.gearTypeImage[0]));
        }
        // The raw payment code is used here, so a bad code is caught and shows image 0, matching
        // the clamped text label.
        try {
            payment.setImageDrawable(getResources().getDrawable(CarTypeDisplay.paymentTypeImage[driver.getPayment()]));
        } catch (Exception e) {
            payment.setImageDrawable(getResources().getDrawable(CarTypeDisplay.paymentTypeImage[0]));
        }


        name.setText(driver.getName());
        paymentType.setText(CarTypeDisplay.paymentType[index]);
        // Date and time come from the same start value, for example 14/03/2024 and 9:05 PM, both
        // fixed to English month and AM/PM output.
        date.setText(dateF.format(driver.getStartIST()));
        time.setText(timeF.format(driver.getStartIST()));

        // The insured branch shows an extra image after the text "covered by", while the uninsured
        // branch hides that image with GONE so it takes no space.
        boolean isInsured = driver.getInsurance();
        if (isInsured) {
            insuranceImg.setImageResource(R.drawable.ic_trip_insured);
            ackoImage.setVisibility(View.VISIBLE);
            insuranceTv.setText("Your Trip was covered by ");
            insuranceTv.setTextColor(getResources().getColor(R.color.themeGreen));
        } else {
            insuranceImg.setImageResource(R.drawable.ic_trip_not_insured);
            ackoImage.setVisibility(View.GONE);
            insuranceTv.setText("Your Trip was not covered!");
            insuranceTv.setTextColor(getResources().getColor(R.color.pendingOrange));
        }

        tripTypeTv.setText(trip_type);
        // Codes above 7 have no gear entry, since 8 / 4 = 2, so both labels read "Unknown!"
        // instead of indexing the arrays.
        if (driver.getCarType() > 7) {
            carTypeTv.setText("Unknown!");
            gearTypeTv.setText("Unknown!");
        } else {
            carTypeTv.setText(String.format("%s", CarTypeDisplay.carName[driver.getCarType() % CarTypeDisplay.carName.length]));
            gearTypeTv.setText(String.format("%s", CarTypeDisplay.gearType[driver.getCarType() / 4]));
        }
        source.setText(driver.getLocation());
        // When the booking has no drop address, the pickup address is shown as the destination.
        destination.setText((driver.getDest_location().isEmpty()) ? driver.getLocation() : driver.getDest_location());
        int dur = driver.getDuration();
        // Duration is in minutes. With no days, 150 gives "2 hr(s) 30 min(s)" and 120 gives "2
        // hr(s)"; the unused minute argument is ignored by String.format. With days, 2 days and
        // 180 minutes give "2 day(s) 3 hr(s)".
        if (driver.getDays() == 0) {
            duration.setText(String.format(Locale.ENGLISH, "%d hr(s)" + ((dur % 60 == 0) ? "" : " %d min(s)"), dur / 60, (dur % 60)));
        } else {
            duration.setText(String.format(Locale.ENGLISH, "%d day(s)" + ((dur / 60 == 0) ? "" : " %d hr(s)"), driver.getDays(), (dur / 60)));
        }
        // On this screen the fare label shows the cancellation charge, formatted in rupees to two
        // decimals.
        fare.setText(String.format(Locale.ENGLISH, "₹ %.2f", driver.getCancelCharge()));
        b_id.setText(String.valueOf(driver.getCode()));
        // bookID holds the numeric id as text, while bookCode keeps the code that is also shown in
        // the booking id label.
        bookID = String.valueOf(driver.getId());
        bookCode = driver.getCode();

        // Trip types 2-6 have a drop location, so show the route map
        if (driver.getTripType() == Constants.TRIP_TYPE_OUTSTATION_ROUND || driver.getTripType() == Constants.TRIP_TYPE_MINI_OUTSTATION_ROUND
                || driver.getTripType() == Constants.TRIP_TYPE_MINI_OUTSTATION_ONE_WAY || driver.getTripType() == Constants.TRIP_TYPE_OUTSTATION_ONE_WAY || driver.getTripType() == Constants.TRIP_TYPE_ONEWAY) {
            // Trips with a drop point request a route map from pickup to drop. Others request a
            // map of the pickup point only. Both use the placeholder while loading and on error.
            Picasso.get().load(ServerURL.getStaticMapURLOutstation(driver.getLatitude(), driver.getLongitude(), driver.getDest_latitude(),
                    driver.getDest_longitude(), widthpx, heightpx))
                    .placeholder(getResources().getDrawable(R.drawable.default_image))
                    .error(getResources().getDrawable(R.drawable.default_image)).into(staticMap);
        } else {
            Picasso.get().load(ServerURL.getStaticMapURL(driver.getLatitude(), driver.getLongitude(), widthpx, heightpx))
                    .placeholder(getResources().getDrawable(R.drawable.default_image))
                    .error(getResources().getDrawable(R.drawable.default_image)).into(staticMap);
        }

        // Picasso rejects an empty image path with IllegalArgumentException; that is swallowed so
        // the view keeps its default look.
        try {
            Picasso.get().load(driver.getImageURL()).transform(new CircleTransform())
                    .placeholder(getResources().getDrawable(R.drawable.request_default))
                    .error(getResources().getDrawable(R.drawable.request_default)).into(profile_img);
        } catch (IllegalArgumentException e) {
        }

        staticMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping the map offers a PICKUP button that opens the pickup coordinates in an
                // external map app through an ACTION_VIEW intent.
                AlertDialog.Builder b = new AlertDialog.Builder(BookingCancelledActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                b.setTitle("Location")
                        .setMessage((driver.getLocation()))
                        .setNegativeButton("PICKUP", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerURL.getMapsAppURL(driver.getLatitude(), driver.getLongitude()))));
                            }
                        });
                // The DROP button is added only for multi-day bookings whose drop latitude parses
                // to a non-zero value. A latitude of 0 is treated as no drop point, and a
                // non-numeric value throws NumberFormatException.
                if (driver.getDays() != 0)
                    if (Double.parseDouble(driver.getDest_latitude()) != 0)
                        b.setPositiveButton("DROP", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerURL.getMapsAppURL(driver.getDest_latitude(), driver.getDest_longitude()))));
                            }
                        });

                // Any exception from showing the dialog is swallowed, so a tap never ends in a
                // crash from this call.
                try {
                    b.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Requests the map at half the screen width and half of 200dp. For example, a 1080px-wide
     * screen at density 2.0 gives 540 by 200 pixels.
     */
    private void initHW() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthpx = size.x;
        heightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, this.getResources().getDisplayMetrics());
        this.widthpx = (widthpx / 2);
        this.heightpx = (heightpx / 2);
    }

    /**
     * One page only, titled "Help", which TabLayout shows as the single tab.
     */
    private void setupViewPager(WrapContentViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HelpFragment(), "Help");
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps fragments and their titles in two parallel lists, which addFragment keeps the same
     * length, so position N in one matches position N in the other.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        /**
         * With this behaviour only the page on screen is moved to the resumed state; other pages
         * stay started.
         */
        ViewPagerAdapter(FragmentManager manager) {
            super(manager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        /**
         * Fragments must be added before the adapter is set on the pager, since getCount reads the
         * list size.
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
