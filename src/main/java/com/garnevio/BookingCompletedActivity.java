/*
 * Shows the details of one completed booking, which arrives as a DriverPastCompleted in the
 * launching Intent's "booking" extra. onCreate reads it once and fills the views. Numeric trip,
 * car, gear and payment codes are mapped through CarTypeDisplay with fallbacks. Maps and the
 * profile picture are loaded through Picasso. Charge and insurance values are copied into public
 * static fields, and a pager holds Help and Invoice pages. For insured trips, a claim button opens
 * the Freshchat conversation screen if the trip ended less than 48 hours ago, tagging the chat
 * user with the booking id.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class BookingCompletedActivity extends AppCompatActivity {

    /**
     * Static, so they always describe the booking opened most recently; the claim handler reads
     * bookID when clicked.
     */
    public static String bookID, bookCode;
    private int widthpx, heightpx;
    /**
     * Charge values are static so they can be read without a reference to this activity. They are
     * set before setupViewPager, and always hold the booking opened most recently.
     */
    public static double baseCh, cgstCh, sgstCh, totalCh, insuranceCh, cgst_perc, sgst_perc;
    /**
     * Insurance flag of the current booking, stored in the same static way as the charge values
     * above.
     */
    public static boolean insurance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_completed);
        initHW();

        // Requires the extra to be a DriverPastCompleted; without it, driver is null and the first
        // getter call throws.
        final DriverPastCompleted driver = (DriverPastCompleted) getIntent().getSerializableExtra("booking");
        final TextView name = findViewById(R.id.nameDriver);
        final ImageView profile_img = findViewById(R.id.profile_image);
        final ImageView staticMap = findViewById(R.id.staticMap);
        final ImageView carType = findViewById(R.id.carTypeImage);
        final ImageView tripType = findViewById(R.id.tripTypeImage);
        final ImageView gearType = findViewById(R.id.gearTypeImage);
        final ImageView payment = findViewById(R.id.paymentImage);
        final TextView date = findViewById(R.id.date);
        final TextView time = findViewById(R.id.time);
        final TextView tripTypeTv = findViewById(R.id.tripType);
        final TextView duration = findViewById(R.id.duration);
        final TextView b_id = findViewById(R.id.bookingID);
        final TextView gearTypeTv = findViewById(R.id.gearType);
        final TextView fare = findViewById(R.id.fare);
        final TextView paymentType = findViewById(R.id.paymentMethod);
        final TextView carTypeTv = findViewById(R.id.carType);
        final TextView source = findViewById(R.id.sourceLocation);
        final TextView destination = findViewById(R.id.destinationLocation);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        final MaterialRatingBar ratingBar = findViewById(R.id.ratingBar);
        toolbar.setNavigationIcon(R.drawable.back);
        WrapContentViewPager viewPager = findViewById(R.id.viewpager);
        // The pager is built here, before the static charge fields are assigned further down in
        // onCreate.
        setupViewPager(viewPager);
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
        final ImageView insuranceImg = findViewById(R.id.insuranceImage);
        final Button claim = findViewById(R.id.claimButton);
        final TextView insuranceTv = findViewById(R.id.insuranceText);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        SimpleDateFormat dateF = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat timeF = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

        date.setText(dateF.format(driver.getStartIST()));

        // Copies the pre-tax amount, both tax amounts and their percentages, the total, and
        // insurance data from the booking into the static fields.
        baseCh = driver.getPretax();
        cgstCh = driver.getCgst();
        sgstCh = driver.getSgst();
        totalCh = driver.getEstimate();
        insurance = driver.getInsurance();
        insuranceCh = driver.getInsurance_ch();
        cgst_perc = driver.getCgst_perc();
        sgst_perc = driver.getSgst_perc();

        // Clamped payment index used for the text label only; the image lookup below uses the raw
        // code inside a try.
        int index = driver.getPayment();
        if (index < 0 || index >= CarTypeDisplay.paymentType.length)
            index = 0;

        String trip_type = "";
        // An unknown trip type throws on the array lookup, and the catch then shows the undefined
        // icon and the label "Undefined".
        try {
            trip_type = CarTypeDisplay.rideType[driver.getTripType()];
            tripType.setImageDrawable(getResources().getDrawable(CarTypeDisplay.rideTypeImage[driver.getTripType()]));
        } catch (Exception e) {
            tripType.setImageDrawable(getResources().getDrawable(R.drawable.undefined));
            trip_type = "Undefined";
        }
        try {
            // Modulo keeps non-negative car codes inside carName's range; a negative code throws
            // and falls back to image 0.
            carType.setImageDrawable(getResources().getDrawable(CarTypeDisplay.carTypeImage[driver.getCarType() % CarTypeDisplay.carName.length]));
        } catch (Exception e) {
            carType.setImageDrawable(getResources().getDrawable(CarTypeDisplay.carTypeImage[0]));
        }
        try {
            // Gear index is carType / 4, so 0 to 3 map to entry 0 and 4 to 7 map to entry 1;
            // higher codes overflow and fall back to entry 0.
            gearType.setImageDrawable(getResources().getDrawable(CarTypeDisplay.gearTypeImage[driver.getCarType() / 4]));
        } catch (Exception e) {
            gearType.setImageDrawable(getResources().getDrawable(CarTypeDisplay.gearTypeImage[0]));
        }
        try {
            payment.setImageDrawable(getResources().getDrawable(CarTypeDisplay.paymentTypeImage[driver.getPayment()]));
        } catch (Exception e) {
            payment.setImageDrawable(getResources().getDrawable(CarTypeDisplay.paymentTypeImage[0]));
        }

        tripTypeTv.setText(trip_type);
        paymentType.setText(CarTypeDisplay.paymentType[index]);
        time.setText(timeF.format(driver.getStartIST()));

        boolean isInsured = driver.getInsurance();
        // The claim button is shown only for insured trips. The click handler still checks
        // insurance again, so a click on an uninsured trip just shows a toast.
        if (isInsured) {
            insuranceImg.setImageResource(R.drawable.ic_claim_insurance);
            claim.setVisibility(View.VISIBLE);
            insuranceTv.setText("Your Trip is covered!");
            insuranceTv.setTextColor(getResources().getColor(R.color.themeGreen));
        } else {
            insuranceImg.setImageResource(R.drawable.ic_trip_not_insured);
            claim.setVisibility(View.GONE);
            insuranceTv.setText("Your Trip was not covered!");
            insuranceTv.setTextColor(getResources().getColor(R.color.pendingOrange));
        }

        findViewById(R.id.claimButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (driver.getInsurance()) {
                    // Hours since the trip ended are worked out from milliseconds. For example, an
                    // end 30 hours ago gives 30 and opens the chat, while 50 hours gives the "48
                    // hours" toast.
                    Date currentTime = new java.util.Date();
                    // hours elapsed since the trip ended; claims are allowed within 48 hours
                    double diff = (currentTime.getTime() - driver.getEndIST().getTime()) / (float) 1000 / 60 / 60;
                    // The window is strict, so exactly 48 hours is already refused.
                    if (diff < 48) {
                        // These properties label the chat user with the platform, the booking id
                        // and a claim request type before the conversation list opens.
                        Map<String, String> userMeta = new HashMap<>();
                        userMeta.put("userLoginType", "Android");
                        userMeta.put("bookingID", bookID);
                        userMeta.put("bookingType", "Claim");
                        try {
                            Freshchat.getInstance(getApplicationContext()).setUserProperties(userMeta);
                        } catch (MethodNotAllowedException e) {
                            e.printStackTrace();
                        }
                        Freshchat.showConversations(BookingCompletedActivity.this);
                    } else {
                        Toast.makeText(BookingCompletedActivity.this, "Sorry 48 hours has already passed you can not initiate claim anymore. If you have any query text us from support.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BookingCompletedActivity.this, "Your trip was not insured!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        name.setText(driver.getName());
        // The rating is narrowed to float because the rating bar takes a float value.
        ratingBar.setRating((float) driver.getRating());
        b_id.setText(String.valueOf(driver.getCode()));
        bookID = String.valueOf(driver.getId());
        bookCode = driver.getCode();

        // Trip types 2-6 have a drop location, so show the route map
        if (driver.getTripType() == Constants.TRIP_TYPE_OUTSTATION_ROUND || driver.getTripType() == Constants.TRIP_TYPE_MINI_OUTSTATION_ROUND
                || driver.getTripType() == Constants.TRIP_TYPE_MINI_OUTSTATION_ONE_WAY || driver.getTripType() == Constants.TRIP_TYPE_OUTSTATION_ONE_WAY || driver.getTripType() == Constants.TRIP_TYPE_ONEWAY) {
            // Trip types with a drop point get a route map from pickup to drop; all others get a
            // pickup-only map sized by initHW.
            Picasso.get().load(ServerURL.getStaticMapURLOutstation(driver.getLatitude(), driver.getLongitude(), driver.getDest_latitude(),
                    driver.getDest_longitude(), widthpx, heightpx))
                    .placeholder(getResources().getDrawable(R.drawable.default_image))
                    .error(getResources().getDrawable(R.drawable.default_image)).into(staticMap);
        } else {
            Picasso.get().load(ServerURL.getStaticMapURL(driver.getLatitude(), driver.getLongitude(), widthpx, heightpx))
                    .placeholder(getResources().getDrawable(R.drawable.default_image))
                    .error(getResources().getDrawable(R.drawable.default_image)).into(staticMap);
        }

        try {
            // An empty image path makes Picasso throw IllegalArgumentException, which is swallowed
            // so the view keeps its default look.
            Picasso.get().load(driver.getImageURL()).transform(new CircleTransform())
                    .placeholder(getResources().getDrawable(R.drawable.request_default))
                    .error(getResources().getDrawable(R.drawable.request_default)).into(profile_img);
        } catch (IllegalArgumentException e) {
        }
        // Codes above 7 have no gear entry, since 8 / 4 = 2, so both labels show "Unknown!"
        // instead of indexing the arrays.
        if (driver.getCarType() > 7) {
            carTypeTv.setText("Unknown!");
            gearTypeTv.setText("Unknown!");
        } else {
            carTypeTv.setText(String.format("%s", CarTypeDisplay.carName[driver.getCarType() % CarTypeDisplay.carName.length]));
            gearTypeTv.setText(String.format("%s", CarTypeDisplay.gearType[driver.getCarType() / 4]));
        }
        source.setText(driver.getLocation());
        // An empty drop address falls back to the pickup address.
        destination.setText((driver.getDest_location().isEmpty()) ? driver.getLocation() : driver.getDest_location());
        // Duration is in minutes. With no days, 90 gives "1 hr(s) 30 min(s)" and 60 gives "1
        // hr(s)". With days, 1 day and 45 minutes give "1 day(s)", because 45 / 60 is 0.
        int dur = driver.getDuration();
        if (driver.getDays() == 0)
            duration.setText(String.format(Locale.ENGLISH, "%d hr(s)" + ((dur % 60 == 0) ? "" : " %d min(s)"), dur / 60, (dur % 60)));
        else
            duration.setText(String.format(Locale.ENGLISH, "%d day(s)" + ((dur / 60 == 0) ? "" : " %d hr(s)"), driver.getDays(), (dur / 60)));
        // On this screen the fare shows the estimate, the same value stored in totalCh.
        fare.setText(String.format(Locale.ENGLISH, "₹ %.2f", driver.getEstimate()));

        staticMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder b = new AlertDialog.Builder(BookingCompletedActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                b.setTitle("Location")
                        .setMessage((driver.getLocation()))
                        .setNegativeButton("PICKUP", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerURL.getMapsAppURL(driver.getLatitude(), driver.getLongitude()))));
                            }
                        });
                // Here DROP is offered for every trip type except the round type, and still only
                // when the drop latitude parses to non-zero. A non-numeric latitude throws
                // NumberFormatException.
                if (driver.getTripType() != Constants.TRIP_TYPE_ROUND)
                    if (Double.parseDouble(driver.getDest_latitude()) != 0)
                        b.setPositiveButton("DROP", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerURL.getMapsAppURL(driver.getDest_latitude(), driver.getDest_longitude()))));
                            }
                        });

                // Exceptions from showing the dialog are swallowed, so the tap does nothing
                // instead of crashing.
                try {
                    b.show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Map size is half the screen width by half of 200dp. For example, 1440px wide at density 3.0
     * gives 720 by 300 pixels.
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
     * Tab order follows the order of these calls: Help first, then Invoice.
     */
    private void setupViewPager(WrapContentViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HelpFragment(), "Help");
        adapter.addFragment(new BreakDownFragment(), "Invoice");
        viewPager.setAdapter(adapter);
    }


    /**
     * Fragment and title lists stay parallel because addFragment appends to both, so
     * getPageTitle(N) names getItem(N).
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        /**
         * Only the visible page is resumed; the other page stays started.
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
