/*
 * Shows the details of one pending booking, received as the "booking" intent extra, and lets the
 * user cancel it or switch its payment between cash and credit. onCreate fills the views from that
 * object, maps its numeric codes through the CarTypeDisplay tables, and wires the click listeners.
 * The cancel and payment-switch actions each build a Volley POST that carries the saved login's
 * CSRF and bearer headers. The payment code and its two views are fields, so changePaymentType can
 * flip them after a successful reply. The static bookID and bookCode keep the last opened booking
 * for other code to read.
 */
package com.garnevio;

import android.annotation.SuppressLint;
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BookingPendingActivity extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous listeners and Volley callbacks can pass it as a
     * Context.
     */
    private AppCompatActivity appCompatActivity;
    /**
     * Static, so it keeps the last opened booking's id after this screen closes and is shared by
     * every instance; changePaymentType sends this screen's own booking id instead.
     */
    public static String bookID;
    /**
     * Size in pixels of the static map image; initHW sets both before the map URL is built.
     */
    private int widthpx, heightpx;
    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appCompatActivity = this;
        setContentView(R.layout.demo_pending);
        // Must run before the Picasso loads below, because they read widthpx and heightpx.
        initHW();

        // Each display step and every listener below reads from this one deserialized booking
        // object.
        final DriverUpcomingPending driver = (DriverUpcomingPending) getIntent().getSerializableExtra("booking");

        ImageView staticMap = findViewById(R.id.staticMap);
        ImageView carTypeImage = findViewById(R.id.carTypeImage);
        ImageView tripTypeImage = findViewById(R.id.tripTypeImage);
        ImageView gearTypeImage = findViewById(R.id.gearTypeImage);
        paymentImage = findViewById(R.id.paymentImage);
        ImageView editPayment = findViewById(R.id.editPayment);

        TextView date = findViewById(R.id.date);
        TextView time = findViewById(R.id.time);
        TextView bookingID = findViewById(R.id.bookingID);
        TextView gearType = findViewById(R.id.gearType);
        TextView duration = findViewById(R.id.duration);
        TextView tripType = findViewById(R.id.tripType);
        paymentMethod = findViewById(R.id.paymentMethod);
        TextView fareEstimate = findViewById(R.id.fareEstimate);
        TextView carType = findViewById(R.id.carType);
        TextView sourceLocation = findViewById(R.id.sourceLocation);
        TextView destinationLocation = findViewById(R.id.destinationLocation);

        Button cancelButton = findViewById(R.id.cancelButton);

        final WrapContentViewPager viewPager = findViewById(R.id.viewpager);
        // The adapter is set before the tab layout is attached, so the tabs are built from its
        // page titles.
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        ImageView insuranceImage = findViewById(R.id.insuranceImage);
        ImageView ackoImage = findViewById(R.id.ackoImage);
        TextView insuranceText = findViewById(R.id.insuranceText);

        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy",  Locale.ENGLISH);
        // Both formatters use the English locale so the AM/PM marker stays in English; a 14:05
        // start shows as 2:05 PM.
        SimpleDateFormat tf = new SimpleDateFormat("h:mm a",  Locale.ENGLISH);

        payment = driver.getPayment();
        // Codes outside paymentType's four entries are reset to 0 (cash) so the name lookup below
        // stays in range; a code of 5 becomes cash.
        if(payment<0 || payment>=CarTypeDisplay.paymentType.length) payment = 0;
        String trip_type;

        // Trip type
        try {
            // A trip type outside rideType's seven entries throws ArrayIndexOutOfBoundsException,
            // which the catch turns into "Undefined" and a generic icon.
            trip_type = CarTypeDisplay.rideType[driver.getTripType()];
            tripTypeImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.rideTypeImage[driver.getTripType()]));
        }
        catch (Exception ignored){ trip_type = "Undefined"; tripTypeImage.setImageDrawable(getResources().getDrawable(R.drawable.undefined)); }

        // Car type
        try {
            // The car code packs two fields: code % 4 picks the body style and code / 4 picks the
            // gear, so code 5 decodes to Sedan with automatic gear.
            carTypeImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.carTypeImage[driver.getCarType() % CarTypeDisplay.carName.length]));
        }
        catch(Exception ignored){ carTypeImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.carTypeImage[0])); }

        // Gear type
        try {
            // Codes 8 and above give a gear index past the two entries, so the catch falls back to
            // the manual icon.
            gearTypeImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.gearTypeImage[driver.getCarType() / 4]));
        }
        catch(Exception ignored){ gearTypeImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.gearTypeImage[0])); }

        // Payment type
        try {
            // Uses the raw code rather than the clamped one; only codes 0 and 1 have icons, so
            // codes 2 or 3 fall through to the cash icon while the text shows their own name.
            paymentImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.paymentTypeImage[driver.getPayment()]));
        }
        catch(Exception ignored){ paymentImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.paymentTypeImage[0])); }
        paymentMethod.setText(CarTypeDisplay.paymentType[payment]);

        // Displaying date, time
        date.setText(df.format(driver.getStartIST()));
        time.setText(tf.format(driver.getStartIST()));

        // Setting insurance
        if(driver.getInsurance()){
            // The insured message ends in "by " and is paired with ackoImage being made visible;
            // the uninsured branch hides that image.
            insuranceImage.setImageResource(R.drawable.ic_trip_insured);
            ackoImage.setVisibility(View.VISIBLE);
            insuranceText.setText("Your Trip is covered by ");
            insuranceText.setTextColor (getResources().getColor(R.color.themeGreen));
        }
        else{
            insuranceImage.setImageResource(R.drawable.ic_trip_not_insured);
            ackoImage.setVisibility(View.GONE);
            insuranceText.setText("Your Trip is not covered!");
            insuranceText.setTextColor (getResources().getColor(R.color.pendingOrange));
        }

        // Booking ID
        bookingID.setText(String.valueOf(driver.getCode()));
        // The screen shows the booking code, but the static bookID holds the id, and the id is
        // what both POST requests send.
        bookID = String.valueOf(driver.getId());
        bookCode = driver.getCode();

        tripType.setText(trip_type);

        // Car type
        if(driver.getCarType() > 7) {
            // Codes above 7 have no body/gear pair in the tables, so both labels read "Unknown!";
            // codes 0 to 7 decode as in the image lookups above.
            carType.setText("Unknown!");
            gearType.setText("Unknown!");
        }
        else{
            carType.setText(String.format("%s", CarTypeDisplay.carName[driver.getCarType() % CarTypeDisplay.carName.length]));
            gearType.setText(String.format("%s", CarTypeDisplay.gearType[driver.getCarType() / 4]));
        }

        // Source and destination
        sourceLocation.setText(driver.getLocation());
        // An empty destination falls back to the pickup address, so single-point trips show the
        // same place twice.
        destinationLocation.setText(driver.getDest_location().isEmpty() ? driver.getLocation() : driver.getDest_location());

        // Trip types 2 through 6 get a two-point map; every other type gets a pickup-only map.
        if(driver.getTripType()==Constants.TRIP_TYPE_OUTSTATION_ROUND || driver.getTripType()==Constants.TRIP_TYPE_MINI_OUTSTATION_ROUND || driver.getTripType()==Constants.TRIP_TYPE_MINI_OUTSTATION_ONE_WAY || driver.getTripType()==Constants.TRIP_TYPE_OUTSTATION_ONE_WAY || driver.getTripType()==Constants.TRIP_TYPE_ONEWAY){
            // These trip types use the two-point URL so that both ends are marked; Picasso shows
            // default_image while loading and on failure.
            Picasso.get().load(ServerURL.getStaticMapURLOutstation(driver.getLatitude(), driver.getLongitude(), driver.getDest_latitude(), driver.getDest_longitude(), widthpx, heightpx)).placeholder(getResources().getDrawable(R.drawable.default_image)).error(getResources().getDrawable(R.drawable.default_image)).into(staticMap);
        }
        else {
            Picasso.get().load(ServerURL.getStaticMapURL(driver.getLatitude(), driver.getLongitude(), widthpx, heightpx)).placeholder(getResources().getDrawable(R.drawable.default_image)).error(getResources().getDrawable(R.drawable.default_image)).into(staticMap);
        }


        int hours;
        int mins;
        int duration_val = driver.getDuration();
        if(driver.getDays()==0) {
            // Without days, the minutes are split out of the duration: 135 gives "2 hr(s) 15
            // min(s)", and 120 gives "2 hr(s)" because String.format ignores the unused mins
            // argument.
            hours = duration_val / 60;
            mins = duration_val % 60;
            duration.setText(String.format(Locale.ENGLISH, "%d hr(s)" + (mins != 0 ? (" %d min(s)") : ""), hours, mins));
        }
        else{
            // With days, only whole hours follow the day count and leftover minutes are dropped; 2
            // days with a duration of 150 shows "2 day(s) 2 hr(s)".
            hours = duration_val / 60;

            duration.setText(String.format(Locale.ENGLISH, "%d day(s)" + (hours!=0 ? " %d hr(s)":""), driver.getDays(), hours));
        }

        if(driver.getTripType()==Constants.TRIP_TYPE_ROUND && driver.getEstimate()!=driver.getEstimateMax()) {
            fareEstimate.setText("₹ " + String.format(Locale.ENGLISH, "%.2f", driver.getEstimate()) + " - ₹ " + String.format(Locale.ENGLISH, "%.2f", driver.getEstimateMax()));
        }
        else {
            fareEstimate.setText("₹ " + String.format(Locale.ENGLISH, "%.2f", driver.getEstimate()));
        }
        fareEstimate.setText("₹ " + String.format(Locale.ENGLISH, "%.2f", driver.getEstimate()));

        final Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toolbar back arrow just closes this screen.
                        finish();
                    }
                }
        );

        // The request is built on every tap, but nothing is sent until the user confirms with OK.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // POSTs booking_id to the decline endpoint; the success handler closes the screen
                // whether or not the body parses, and logs analytics only when it does.
                StringRequest booking_cancel_pending = new StringRequest(Request.Method.POST, "https://www.rideservice.example/api/decline/user",
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                AnimationProgressBar.stopAnim(appCompatActivity);

                                Log.e("Reject", response);
                                try {
                                    // The parsed object is discarded; the parse only decides
                                    // whether the analytics steps below run.
                                    new JSONObject(response);
                                    Bundle bundle1 = new Bundle();
                                    bundle1.putString("driver_id", String.valueOf(driver.getId()));

                                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(appCompatActivity);
                                    // Tags analytics with the stored user's id before logging
                                    // book_pend_cancel, which carries this booking's id under
                                    // driver_id.
                                    firebaseAnalytics.setUserId(String.valueOf(SharedPrefManager.getInstance(appCompatActivity).getUser().getId()));
                                    firebaseAnalytics.logEvent("book_pend_cancel", bundle1);
                                    ServerURL.subscribeToTopic("pendCancel");
                                } catch (JSONException e) {
                                    Log.e("RejectError", response);
                                }

                                finish();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AnimationProgressBar.stopAnim(appCompatActivity);

                        // Only an HTTP error reply closes the screen and shows its status code; a
                        // timeout or lost connection has no networkResponse, so the user stays
                        // here with the spinner stopped.
                        if(error!=null && error.networkResponse!=null) {
                            finish();
                            String statusCode = String.valueOf(error.networkResponse.statusCode);
                            Toast.makeText(appCompatActivity, "Server error. Error code: " + statusCode, Toast.LENGTH_SHORT).show();
                            Log.e("RejectError", statusCode + " " + new String(error.networkResponse.data, StandardCharsets.UTF_8));
                        }
                    }
                }) {

                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("booking_id", String.valueOf(driver.getId()));
                        return params;
                    }

                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<>();
                        LoginCookies loginCookies = SharedPrefManager.getInstance(appCompatActivity).getLogin();
                        // Headers are read from the saved login each time Volley builds the
                        // request, so a refreshed token is picked up.
                        headers.put("X-CSRF-Token", loginCookies.getCsrfAccessCookie());
                        headers.put("Authorization", "Bearer " + loginCookies.getAccessCookie());
                        return headers;
                    }
                };

                // 4 second timeout with zero retries, so each confirmation sends the decline at
                // most once.
                booking_cancel_pending.setRetryPolicy(new DefaultRetryPolicy(4000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                RequestQueue requestQueue = ConnectionManager.getRequestQueue(appCompatActivity);

                AlertDialog.Builder dialog = new AlertDialog.Builder(appCompatActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
                dialog.setTitle("Cancel Booking").setMessage("Are you sure you want to cancel?").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        AnimationProgressBar.startAnim(appCompatActivity);
                        // The progress animation starts here, and both the success and error
                        // handlers stop it.
                        requestQueue.add(booking_cancel_pending);
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                }).create().show();
            }
        });

        staticMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(BookingPendingActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
                alertDialog.setTitle("Location").setMessage(driver.getLocation()).setNegativeButton("PICKUP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerURL.getMapsAppURL(driver.getLatitude(), driver.getLongitude()))));
                    }
                });
                // DROP is offered only for multi-day bookings whose destination latitude, parsed
                // from its string form, is nonzero.
                if(driver.getDays()!=0 && Double.parseDouble(driver.getDest_latitude())!=0){
                    alertDialog.setPositiveButton("DROP", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ServerURL.getMapsAppURL(driver.getDest_latitude(), driver.getDest_longitude()))));
                        }
                    });
                }
                try {
                    // Any exception from showing the dialog is swallowed, so a failed show leaves
                    // the screen unchanged.
                    alertDialog.show();
                } catch (Exception ignored) {
                }
            }
        });

        editPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                (new AlertDialog.Builder(appCompatActivity, R.style.DialogTheme)).setTitle("Change payment type?").setMessage("Are you sure you want to change payment type from:\n" + (payment==Constants.PAYMENT_TYPE_CASH
                        ? "Cash to D4M Credit?" : "D4M Credit to Cash?")).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        changePaymentType();
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });
    }
    /**
     * Shared with changePaymentType, which rewrites all three after the server confirms a switch;
     * payment starts as the clamped code from onCreate.
     */
    private ImageView paymentImage;
    private TextView paymentMethod;
    private int payment;
    /**
     * Switches the payment type on the server; a switch away from cash first needs a positive
     * PaymentActivity.balance, otherwise a dialog explains and nothing is sent.
     */
    private void changePaymentType(){
        if(payment==Constants.PAYMENT_TYPE_CASH && PaymentActivity.balance<=0.0){
            (new AlertDialog.Builder(appCompatActivity, R.style.DialogTheme)).setTitle("Low credit balance").setMessage("You need to purchase D4M credits to proceed!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
            return;
        }
        // The reply must be JSON whose success equals 1; any other success value leaves the
        // display unchanged with no message, while unparsable JSON shows the failure toast.
        StringRequest paymentSwitch = new StringRequest(Request.Method.POST, "https://www.rideservice.example/api/user/payment_switch",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            if(obj.optInt("success", -1)==1) {
                                Toast.makeText(appCompatActivity, "Payment type changed successfully!", Toast.LENGTH_SHORT).show();
                                // The local code flips only after the server confirms; a non-cash
                                // code other than credit also flips to cash.
                                payment = payment==Constants.PAYMENT_TYPE_CASH ? Constants.PAYMENT_TYPE_D4M_CREDIT : Constants.PAYMENT_TYPE_CASH;
                                paymentMethod.setText(CarTypeDisplay.paymentType[payment]);
                                paymentImage.setImageDrawable(getResources().getDrawable(CarTypeDisplay.paymentTypeImage[payment]));
                            }
                        }
                        catch (Exception ignored){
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
                // The id is decoded again from the intent extra each time Volley asks for params.
                params.put("book_id", String.valueOf(((DriverUpcomingPending) getIntent().getSerializableExtra("booking")).getId()));
                return params;
            }
        };
        // 6 second timeout, no retries.
        paymentSwitch.setRetryPolicy(new DefaultRetryPolicy(6000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // With no network the request is not queued and the user sees no message.
        if(ConnectionManager.isNetworkAvailable(appCompatActivity)) {
            ConnectionManager.getRequestQueue(appCompatActivity).add(paymentSwitch);
        }
    }
    /**
     * The map is requested at half the screen width and half of 200dp; on a 1080px-wide screen
     * with density 3, widthpx = 540 and heightpx = 600 / 2 = 300.
     */
    private void initHW(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        widthpx = size.x;
        widthpx /= 2;
        heightpx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
        heightpx /= 2;
    }
    /**
     * Static like bookID, so it holds the code of the last opened booking.
     */
    public static String bookCode;
    /**
     * Only a Help page is added, so the pager and its tabs show one entry.
     */
    private void setupViewPager(WrapContentViewPager viewPager) {

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new HelpFragment(), "Help");
        viewPager.setAdapter(adapter);
    }
    /**
     * Fragments and titles sit in two lists filled together by addFragment, so one position
     * indexes both; pages must be added before the adapter is set on the pager.
     */
    private static class ViewPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        ViewPagerAdapter(FragmentManager manager) {
            // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page reach the resumed
            // lifecycle state.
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
