/*
 * Shows one confirmed booking passed in the launching intent, fills the detail screen from it and
 * offers cancel and payment-switch actions. onCreate reads the booking once into the driver field,
 * binds every view from it, and then wires the click handlers. Those handlers and the Volley
 * callbacks read driver and payment later, after onCreate has returned. Cancelling only queues its
 * POST after a confirm dialog, and the reply closes the screen. Switching payment posts a request
 * and flips the payment field and its two views only on a success reply, so the screen and the
 * field stay in step.
 */
package com.garnevio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingConfirmedActivity extends AppCompatActivity {

    /**
     * These statics hold the booking shown most recently and outlive this activity instance.
     */
    public static String bookID;
    public static String bookCode;
    public static String phoneNumber;
    /**
     * Holds this activity so the anonymous listeners and request callbacks can use it as a Context
     * without writing the qualified this.
     */
    private AppCompatActivity appCompatActivity;
    /**
     * This screen's booking, read by click handlers and request callbacks.
     */
    private DriverUpcomingConfirmed driver;
    /**
     * Payment index for this screen, clamped in onCreate to a valid paymentType index and toggled
     * by changePaymentType; the edit dialog reads it to word its question.
     */
    private int payment;
    private TextView paymentMethod;
    private ImageView paymentImage;

    /**
     * Pixel sizes set by initHW and passed to both static map URL builders; they must be set
     * before the map is loaded.
     */
    private int widthpx,heightpx;

    private void initHW() {
        //initialize height and width
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthpx = size.x;
        // The map is requested at half the screen width, so a 1080 px wide display asks for 540.
        widthpx/=2;
        // 200 dp is turned into pixels for this display and then halved, so at density 3.0 it
        // becomes 600 px and then 300.
        heightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        heightpx/=2;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.demo_confirmed);

        appCompatActivity = this;
        // Must run before the Picasso map loads below, which read widthpx and heightpx.
        initHW();

        // The rest of onCreate and every listener dereference driver, so the launching intent is
        // expected to carry a "booking" extra.
        driver = (DriverUpcomingConfirmed) getIntent().getSerializableExtra("booking");

        TextView nameDriver = findViewById(R.id.nameDriver);
        TextView licence = findViewById(R.id.licenseText);

        ImageView profileImage = findViewById(R.id.profile_image);
        ImageView staticMap = findViewById(R.id.staticMap);
        ImageView carTypeImage = findViewById(R.id.carTypeImage);
        ImageView rideTypeImage = findViewById(R.id.tripTypeImage);
        ImageView gearTypeImage = findViewById(R.id.gearTypeImage);
        paymentImage = findViewById(R.id.paymentImage);
        ImageView editPayment = findViewById(R.id.editPayment);

        TextView selectedDate = findViewById(R.id.date);
        TextView selectedTime = findViewById(R.id.time);
        TextView selectedDuration = findViewById(R.id.duration);

        TextView fareEstimate = findViewById(R.id.fareEstimate);
        paymentMethod = findViewById(R.id.paymentMethod);

        TextView rideType = findViewById(R.id.tripType);
        TextView bookingID = findViewById(R.id.bookingID);
        TextView carType = findViewById(R.id.carType);
        TextView gearType = findViewById(R.id.gearType);
        TextView sourceLocation = findViewById(R.id.sourceLocation);
        TextView destLocation = findViewById(R.id.destinationLocation);
        MaterialRatingBar ratingBar = findViewById(R.id.ratingBar);

        Button cancelButton = findViewById(R.id.cancelButton);
        WrapContentViewPager viewPager = findViewById(R.id.viewpager);
        // Sets up the tab pager, which holds a single help page.
        setupViewPager(viewPager);

        ImageView insuranceImage = findViewById(R.id.insuranceImage);
        ImageView ackoImage = findViewById(R.id.ackoImage);
        TextView insuranceText = findViewById(R.id.insuranceText);

        SimpleDateFormat simpleDateProperFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        SimpleDateFormat simpleTimeProperFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);

        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String lic = driver.getLicense();
        // The mask is six characters shorter than the licence, because the first four and the last
        // two characters stay visible.
        char[] array = new char[lic.length()-6];
        Arrays.fill(array, '*');
        String masked = new String(array);

        payment = driver.getPayment();
        // An out-of-range payment value falls back to index 0, so the later paymentType lookup and
        // the toggle always start from a valid index.
        if (payment < 0 || payment >= CarTypeDisplay.paymentType.length) {
            payment = 0;
        }

        String rideTypeName;
        // An out-of-range trip type makes the array lookup throw; the catch then shows the
        // undefined image and the name "Undefined" instead.
        try {
            rideTypeName = CarTypeDisplay.rideType[driver.getTripType()];
            rideTypeImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.rideTypeImage[driver.getTripType()]));
        } catch (Exception e) {
            rideTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.undefined));
            rideTypeName = "Undefined";
        }

        try {
            // The image index wraps the car type by carName's length, so any non-negative car type
            // maps to some entry; a lookup that still fails uses entry 0.
            carTypeImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.carTypeImage[driver.getCarType()%CarTypeDisplay.carName.length]));
        } catch (Exception e) {
            carTypeImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.carTypeImage[0]));
        }

        try {
            // The gear index is the car type divided by 4, so car types 0 to 3 give index 0 and 4
            // to 7 give index 1.
            gearTypeImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.gearTypeImage[driver.getCarType()/4]));
        } catch (Exception e) {
            gearTypeImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.gearTypeImage[0]));
        }

        try {
            // The raw payment value is used here rather than the clamped field; an invalid index
            // throws, and the catch shows entry 0, the same entry the clamp picks.
            paymentImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.paymentTypeImage[driver.getPayment()]));
        } catch (Exception e) {
            paymentImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.paymentTypeImage[0]));
        }

        nameDriver.setText(driver.getName());
        // The licence keeps its first four and last two characters, so "ABCD123456" shows as
        // "ABCD****56", which has the same length.
        licence.setText(String.format("%s", lic.substring(0, 4)+masked+ lic.substring(lic.length() - 2)));

        selectedDate.setText(simpleDateProperFormat.format(driver.getStartIST()));
        selectedTime.setText(simpleTimeProperFormat.format(driver.getStartIST()));

        // The insured case shows the extra image and green text; otherwise that image is removed
        // from the layout and the text turns orange.
        if (driver.getInsurance()) {
            insuranceImage.setImageResource(R.drawable.ic_trip_insured);
            ackoImage.setVisibility(View.VISIBLE);
            insuranceText.setText("Your Trip is covered by ");
            insuranceText.setTextColor(getResources().getColor(R.color.themeGreen));
        } else {
            insuranceImage.setImageResource(R.drawable.ic_trip_not_insured);
            ackoImage.setVisibility(View.GONE);
            insuranceText.setText("Your Trip is not covered!");
            insuranceText.setTextColor(getResources().getColor(R.color.pendingOrange));
        }

        rideType.setText(rideTypeName);
        paymentMethod.setText(CarTypeDisplay.paymentType[payment]);
        ratingBar.setRating((float) driver.getRating());
        // Car types above 7 show "Unknown!" for car and gear, since only 0 to 7 give gear indexes
        // 0 or 1.
        if (driver.getCarType() > 7) {
            carType.setText("Unknown!");
            gearType.setText("Unknown!");
        }else {
            carType.setText(String.format("%s", CarTypeDisplay.carName[driver.getCarType()%CarTypeDisplay.carName.length]));
            gearType.setText(String.format("%s", CarTypeDisplay.gearType[driver.getCarType()/4]));
        }
        sourceLocation.setText(driver.getLocation());
        // When the booking has no destination, the pickup address is shown as the destination too.
        destLocation.setText(driver.getDest_location().isEmpty()?driver.getLocation():driver.getDest_location());
        // These five trip types get a map URL built from both pickup and drop coordinates; every
        // other type gets a map of the pickup point only.
        if(driver.getTripType() == Constants.TRIP_TYPE_OUTSTATION_ROUND || driver.getTripType() == Constants.TRIP_TYPE_MINI_OUTSTATION_ROUND || driver.getTripType() == Constants.TRIP_TYPE_MINI_OUTSTATION_ONE_WAY || driver.getTripType()==Constants.TRIP_TYPE_OUTSTATION_ONE_WAY || driver.getTripType()==Constants.TRIP_TYPE_ONEWAY) {
            Picasso.get()
                    .load(ServerURL.getStaticMapURLOutstation(driver.getLatitude(), driver.getLongitude(), driver.getDest_latitude(), driver.getDest_longitude(), widthpx, heightpx))
                    .placeholder(getResources().getDrawable(R.drawable.default_image))
                    .error(getResources().getDrawable(R.drawable.default_image))
                    .into(staticMap);
        }
        else{
            Picasso.get()
                    .load(ServerURL.getStaticMapURL(driver.getLatitude(), driver.getLongitude(), widthpx, heightpx))
                    .placeholder(getResources().getDrawable(R.drawable.default_image))
                    .error(getResources().getDrawable(R.drawable.default_image))
                    .into(staticMap);
        }
        // The catch skips the profile photo when Picasso rejects the URL with
        // IllegalArgumentException, so the view keeps whatever it showed before.
        try {
            Picasso.get()
                    .load(driver.getImageURL())
                    .transform(new CircleTransform())
                    .placeholder(getResources().getDrawable(R.drawable.request_default))
                    .error(getResources().getDrawable(R.drawable.request_default))
                    .into(profileImage);
        } catch (IllegalArgumentException ignore) {}

        // Duration is split as minutes into hours and minutes: with no days, 150 gives "2 hr(s) 30
        // min(s)" and 120 gives "2 hr(s)".
        int dur = driver.getDuration();
        if(driver.getDays()==0)
            selectedDuration.setText(String.format(Locale.ENGLISH, "%d hr(s)"+(dur%60!=0?" %d min(s)":""), dur/60, dur%60));
        else
            selectedDuration.setText(String.format(Locale.ENGLISH, "%d day(s)"+(dur/60!=0?" %d hr(s)":""), driver.getDays(), dur/60));

        // Two decimals are always shown, so an estimate of 1234.5 appears as "₹ 1234.50".
        fareEstimate.setText(String.format(Locale.ENGLISH, "₹ %.2f", driver.getEstimate()));

        bookingID.setText(String.valueOf(driver.getCode()));
        // The statics are overwritten each time this screen is created, so they hold the values of
        // the booking opened last.
        bookID = String.valueOf(driver.getId());
        bookCode = driver.getCode();
        phoneNumber = driver.getMobile();

        // Tapping the map opens a dialog whose buttons hand coordinates to a maps app through an
        // ACTION_VIEW intent.
        staticMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(BookingConfirmedActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                alertDialog.setTitle("Location").setMessage(driver.getLocation()).setNegativeButton("PICKUP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerURL.getMapsAppURL(driver.getLatitude(), driver.getLongitude()))));
                    }
                });
                // The DROP button is added only for multi-day bookings whose destination latitude
                // is not zero; otherwise only PICKUP is offered.
                if(driver.getDays()!=0 && Double.parseDouble(driver.getDest_latitude())!=0.0){
                    alertDialog.setPositiveButton("DROP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerURL.getMapsAppURL(driver.getDest_latitude(), driver.getDest_longitude()))));
                        }
                    });
                }
                // Any exception thrown while showing the dialog is dropped, so the tap then has no
                // effect.
                try {
                    alertDialog.show();
                } catch (Exception ignore) { }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The cancel request is built on every tap but sent only when the user confirms
                // with OK in the dialog further down.
                StringRequest driver_reject = new StringRequest(Request.Method.POST, "https://www.garnevio.com/api/decline/user", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Stops the progress animation started by the OK handler before the
                        // request was queued.
                        AnimationProgressBar.stopAnim(appCompatActivity);
                        Log.e("Reject",response);
                        int success=0;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws when "success" is missing or not a number, which skips
                            // the analytics and the toast and goes to the catch.
                            success = jsonObject.getInt("success");

                            Bundle bundle = new Bundle();
                            bundle.putString("driver_id", String.valueOf(driver.getId()));
                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(appCompatActivity);
                            mFirebaseAnalytics.setUserId(String.valueOf(SharedPrefManager.getInstance(appCompatActivity).getUser().getId()));
                            // The event carries the booking's driver id and tags the current user
                            // id from stored preferences; it is logged for any parsed reply,
                            // whether or not the cancel worked.
                            mFirebaseAnalytics.logEvent("book_conf_cancel", bundle);

                            ServerURL.subscribeToTopic("confCancel");

                            // Only a success of 1 counts as cancelled; any other value shows the
                            // failure toast.
                            if (success == 1)
                                Toast.makeText(getApplicationContext(), "Booking cancelled", Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(getApplicationContext(), "Booking could not be cancelled", Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            Log.e("RejectError", response);
                        }
                        // The screen closes after every reply, including one that could not be
                        // parsed.
                        finish();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AnimationProgressBar.stopAnim(appCompatActivity);
                        // Only an error that carries an HTTP response closes the screen and shows
                        // "Server error"; in every case the progress animation is stopped.
                        if (error!=null && error.networkResponse!=null) {
                            finish();
                            String statusCode = String.valueOf(error.networkResponse.statusCode);
                            Toast.makeText(getApplicationContext(), "Server error", Toast.LENGTH_SHORT).show();
                            Log.e("RejectError", statusCode+" "+new String(error.networkResponse.data, StandardCharsets.UTF_8));
                        }
                    }
                }){
                    @Override
                    protected Map<String, String> getParams() {
                        // Sent as the form body of the POST, naming the booking to decline by its
                        // numeric id.
                        Map<String, String> params = new HashMap<>();
                        params.put("booking_id", String.valueOf(driver.getId()));
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        // Both headers come from the stored login: the CSRF token and the access
                        // token sent as a bearer credential.
                        LoginCookies loginCookies = SharedPrefManager.getInstance(appCompatActivity).getLogin();
                        headers.put("X-CSRF-Token", loginCookies.getCsrfAccessCookie());
                        headers.put("Authorization", "Bearer " + loginCookies.getAccessCookie());
                        return headers;
                    }
                };
                // Allows 4000 ms before a timeout and no retries, so one failed attempt goes
                // straight to the error listener.
                driver_reject.setRetryPolicy(new DefaultRetryPolicy(4000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                final RequestQueue requestQueue = ConnectionManager.getRequestQueue(appCompatActivity);

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(appCompatActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
                alertDialog.setTitle("Cancel Booking?")
                        .setMessage("Your companion has already been assigned.\nCancelling may incur charges")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The animation started here is stopped by whichever listener
                                // answers the request.
                                AnimationProgressBar.startAnim(appCompatActivity);
                                requestQueue.add(driver_reject);
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .create().show();
            }
        });
        editPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(appCompatActivity, R.style.DialogTheme);
                // The question is worded from the current payment field: cash offers a switch to
                // credit, and any other value offers a switch to cash.
                alertDialog.setTitle("Change payment type?")
                        .setMessage("Are you sure you want to change payment type from:\n" + (payment==Constants.PAYMENT_TYPE_CASH?"Cash to D4M Credit?":"D4M Credit to Cash?"))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                changePaymentType();
                            }
                        })
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .create().show();
            }
        });
    }

    private void setupViewPager(WrapContentViewPager viewPager) {
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // The adapter keeps fragments and titles in two lists that addFragment grows together, so
        // a position indexes the same page in both.
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new ConfirmedHelpFragment(), "Help");
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            // With this behaviour only the visible fragment is moved to the resumed state; the
            // others stop at started.
            super(manager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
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
         * Must be called before the adapter is attached to the pager, since getCount reads the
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

    private void changePaymentType() {
        // Switching from cash to credit needs a positive credit balance; with none, only an
        // information dialog is shown and no request is made.
        if (payment == Constants.PAYMENT_TYPE_CASH && PaymentActivity.balance <= 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(appCompatActivity, R.style.DialogTheme);
            alertDialog.setTitle("Low credit balance")
                    .setMessage("You need to purchase D4M credits to proceed!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }
                    })
                    .show();
            return;
        }
        StringRequest payment_switch = new StringRequest(Request.Method.POST, "https://www.garnevio.com/api/user/payment_switch", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "success" key gives -1, which like any value other than 1 leaves
                    // the screen unchanged and shows no message.
                    int success = jsonObject.optInt("success", -1);

                    if (success == 1) {
                        Toast.makeText(appCompatActivity, "Payment type changed successfully!", Toast.LENGTH_SHORT).show();
                        // Toggles between the two payment constants: cash becomes credit, and any
                        // other value becomes cash, matching the dialog's wording.
                        payment = payment!=Constants.PAYMENT_TYPE_CASH?Constants.PAYMENT_TYPE_CASH:Constants.PAYMENT_TYPE_D4M_CREDIT;
                        paymentMethod.setText(CarTypeDisplay.paymentType[payment]);
                        // Label and image are both refreshed from the new index so they agree with
                        // the payment field.
                        paymentImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.paymentTypeImage[payment]));
                    }
                } catch (Exception ignore) {
                    // A reply that cannot be parsed, or any other exception while updating the
                    // views, ends here with the failure toast.
                    Toast.makeText(appCompatActivity, "Could not change payment type!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(appCompatActivity, "Could not change payment type!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                LoginCookies loginCookies = SharedPrefManager.getInstance(appCompatActivity).getLogin();
                headers.put("X-CSRF-Token", loginCookies.getCsrfAccessCookie());
                headers.put("Authorization", "Bearer " + loginCookies.getAccessCookie());
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // This endpoint names the booking with the key book_id, which differs from the
                // cancel request's booking_id.
                params.put("book_id", String.valueOf(driver.getId()));
                return params;
            }
        };
        // Allows 6000 ms before a timeout and no retries.
        payment_switch.setRetryPolicy(new DefaultRetryPolicy(6000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // When no network is available the request is not queued, and no message is shown.
        if (ConnectionManager.isNetworkAvailable(appCompatActivity))
            ConnectionManager.getRequestQueue(appCompatActivity).add(payment_switch);
    }

}
