/*
 * Collects the rider's feedback after a trip. onCreate fills a summary (amount, duration, driver
 * name and photo) from intent extras, the eight option buttons toggle boolean flags, and the
 * rating bar changes the prompt text. Pressing done checks the rating, deletes the trip-stopped
 * Firestore document, merges a comment into the customer comments document, queues a Slack webhook
 * post and the rating POST, then closes. Three comment strings are built separately from the same
 * flags, each with its own separators. The static rating and id fields are written on the UI
 * thread and read later, when Volley builds the rating request's parameters.
 */
package com.garnevio;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;
import com.squareup.picasso.Picasso;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONException;
import org.json.JSONObject;

public class PostTripActivity extends AppCompatActivity
{                                       //Class to ask user to put his/her feedback
    /**
     * Static, so it is shared by every instance. The done button writes it just before the rating
     * request is queued, and getParams reads it when Volley sends that request.
     */
    private static double rating;
    private RequestQueue requestQueue;
    private TextView promptText;
    private Button drivingButton;
    private Button navigationButton;
    private Button behaviourButton;
    private Button punctualityButton;
    private Button appButton;
    private Button pricingButton;
    private Button professionalButton;
    private Button carHandlingButton;
    /**
     * Each flag is flipped by its button's listener and read by the done-button check and by all
     * three comment builders.
     */
    private boolean drivingSelected = false;             //bool values for information about buttons if they are pressed by user
    private boolean navigationSelected = false;
    private boolean behaviourSelected = false;
    private boolean punctualitySelected = false;
    private boolean appSelected = false;
    private boolean pricingSelected = false;
    private boolean professionalSelected = false;
    private boolean carHandlingSelected = false;

    /**
     * Rating POST built once per activity instance but queued only from the done button, after
     * rating and id hold values. Its parameters and headers are computed when Volley sends it, not
     * when this field is created.
     */
    private StringRequest driverRateTrip= new StringRequest(Request.Method.POST,
            "https://www.garnevio.com/api/trip/user_rate",
            new Response.Listener<String>()
            {
                @Override
                public void onResponse(String response)
                {
                    Log.e("TripRate",response);
                    try {
                        JSONObject obj=new JSONObject(response);
                        // A missing or non-numeric app_rate counts as 0. The stored rating flag
                        // moves from 0 to 1 only when the server sends 1; nothing here moves it
                        // back to 0.
                        int jsonRatingInfo=obj.optInt("app_rate",0);
                        int internalRatingInfo=SharedPrefManager.getInstance(PostTripActivity.this).getRatingInfo();
                        if(jsonRatingInfo==1&&internalRatingInfo==0){
                            SharedPrefManager.getInstance(PostTripActivity.this).setKeyRatingInfo(1);
                        }
                    } catch (JSONException e) {
                        //A malformed response is ignored
                    }
                }
            }, new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // Errors with no network response, for example a timeout, arrive with a null
            // networkResponse and are not logged.
            if(error!= null && error.networkResponse != null)
            {
                Log.e("TripRateError",String.valueOf(error.networkResponse.statusCode)+" "+new String(error.networkResponse.data, StandardCharsets.UTF_8));
            }
        }
    })
    {
        // Builds the form fields: the booking id, the rating as a double string (4 becomes "4.0")
        // and the selected options joined by commas. With Driving and Pricing selected the checks
        // give "Driving,Pricing," and the trailing comma is cut to "Driving,Pricing". With nothing
        // selected the comment is empty.
        protected Map<String, String> getParams()
        {
            Map<String, String> topost = new HashMap<>();
            topost.put("book_id",id);
            String comment="";
            topost.put("user_rating", String.valueOf(rating));
            if(drivingSelected)
                comment+="Driving,";
            if(navigationSelected)
                comment+="Navigation,";
            if(behaviourSelected)
                comment+="Behaviour,";
            if(punctualitySelected)
                comment+="Punctuality,";
            if(appSelected)
                comment+="D4M App,";
            if(pricingSelected)
                comment+="Pricing,";
            if(professionalSelected)
                comment+="Professionalism,";
            if(carHandlingSelected)
                comment+="Car Handling,";
            if (comment.endsWith(","))
                comment = comment.substring(0, comment.length() -1);
            topost.put("comment", comment);
            return topost;
        }

        @Override
        public Map<String, String> getHeaders()
        {
            // Both tokens are read from the stored login cookies at send time, not when the
            // activity opened.
            Map<String, String> headerparams = new HashMap<>();
            LoginCookies loginCookies = SharedPrefManager.getInstance(getApplicationContext()).getLogin();
            headerparams.put("X-CSRF-Token", loginCookies.getCsrfAccessCookie());
            headerparams.put("Authorization", "Bearer " + loginCookies.getAccessCookie());
            return headerparams;
        }
    };
    /**
     * Static and set from the "id" extra in onCreate. The rating request, the Slack body and the
     * Firestore key all read it.
     */
    private static String id;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.e("PostTrip","Post trip Opened");
        setContentView(R.layout.activity_post_trip);
        drivingButton=findViewById(R.id.drivingButton);
        navigationButton=findViewById(R.id.navigationButton);
        behaviourButton=findViewById(R.id.behaviourButton);
        punctualityButton=findViewById(R.id.punctualityButton);
        appButton=findViewById(R.id.appButton);
        pricingButton=findViewById(R.id.pricingButton);
        professionalButton=findViewById(R.id.professionalButton);
        carHandlingButton=findViewById(R.id.carHandlingButton);
        promptText=findViewById(R.id.promptText);
        // Split into hours and minutes below, so it is read as minutes. For example 135 shows "2
        // Hrs 15 Mins", and a missing extra gives "0 Hrs 0 Mins".
        int duration=getIntent().getIntExtra("duration",0);
        String driverName=getIntent().getStringExtra("name");
        double totalAmount=getIntent().getDoubleExtra("price",0);
        // Replaced by the picUrl extra below. If that extra is absent, getStringExtra returns
        // null, not this default.
        String driverImage="Invalid";
        try
        {
            driverImage=getIntent().getStringExtra("picUrl");
        }
        catch (Exception e)
        {
        }
        id=getIntent().getStringExtra("id");
        // A 4000 ms timeout with zero retries means the rating is sent once. The backoff
        // multiplier has no effect without retries.
        driverRateTrip.setRetryPolicy(new DefaultRetryPolicy(4000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue = ConnectionManager.getRequestQueue(PostTripActivity.this);
        TextView durationText=findViewById(R.id.duration);
        TextView driverNameText=findViewById(R.id.txtDriverName);
        TextView totalAmountText=findViewById(R.id.amount);
        ImageView driverImageView=findViewById(R.id.profile_image);
        MaterialRatingBar materialRatingBar=findViewById(R.id.ratingBar);
        Button doneButton=findViewById(R.id.btn_done);
        //This is the reference where the customer's comment is stored in firebase
        final DocumentReference tripComment= FirebaseFirestore.getInstance().collection("customer_comments").document(String.valueOf(SharedPrefManager.getInstance(PostTripActivity.this).getUser().getId()));
        //This is the reference which is deleted once the rating is submitted
        final DocumentReference tripStopped=FirebaseFirestore.getInstance().collection("trip_stopped").document(String.valueOf(SharedPrefManager.getInstance(PostTripActivity.this).getUser().getId()));
        // English locale with two decimals, so 249.5 shows as "₹ 249.50" whatever the device
        // locale.
        totalAmountText.setText(String.format(Locale.ENGLISH,"₹ %.2f",totalAmount));
        //Setting the trip duration
        durationText.setText(String.format(Locale.ENGLISH,"%d Hrs %d Mins", duration / 60, duration % 60));
        driverNameText.setText(driverName);
        try
        {
            // The picUrl extra is appended to the uploads path. The request_default drawable shows
            // while loading and if the load fails, and the loaded image goes through
            // CircleTransform.
            Picasso.get().load("https://www.garnevio.com/static/uploads/"+driverImage)
                    .transform(new CircleTransform())
                    .placeholder(getResources().getDrawable(R.drawable.request_default))
                    .error(getResources().getDrawable(R.drawable.request_default))
                    .into(driverImageView);
        }
        catch (Exception e)
        {
        }
        //Sending the slack notification for the Rating
        final StringRequest slackPost = new StringRequest(Request.Method.POST,
                "https://hooks.slack.com/services/YOUR_WEBHOOK_PATH",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        // The Slack result is only logged; nothing else depends on it.
                        Log.e("Slack",response);
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Uses the same logging rule as the rating request's error listener.
                if(error!= null && error.networkResponse != null)
                {
                    Log.e("Slack",String.valueOf(error.networkResponse.statusCode) + " " + new String(error.networkResponse.data, StandardCharsets.UTF_8));
                }
            }
        })
        {
            // The JSON body has one "text" field: the booking id between asterisks, a newline,
            // then the text now in promptText with each selected option added as " Option,", and
            // the last comma removed. With prompt "What went wrong?" and Navigation selected, the
            // second line is "What went wrong? Navigation". If the put throws, an empty JSON
            // object is sent.
            @Override
            public byte[] getBody()
            {
                JSONObject params = new JSONObject();
                try
                {
                    String comment=promptText.getText().toString();
                    if(drivingSelected)
                    {
                        comment+=" Driving,";
                    }
                    if(navigationSelected)
                    {
                        comment+=" Navigation,";
                    }
                    if(behaviourSelected)
                    {
                        comment+=" Behaviour,";
                    }
                    if(punctualitySelected)
                    {
                        comment+=" Punctuality,";
                    }
                    if(appSelected)
                    {
                        comment+=" D4M App,";
                    }
                    if(pricingSelected)
                    {
                        comment+=" Pricing,";
                    }
                    if(professionalSelected)
                    {
                        comment+=" Professionalism,";
                    }
                    if(carHandlingSelected)
                    {
                        comment+=" Car Handling,";
                    }
                    if (comment.endsWith(","))
                        comment = comment.substring(0, comment.length() - 1);
                    params.put("text","Customer comment for Book ID *"+id+"*\n"+comment);
                }
                catch (Exception e)
                {
                }
                return params.toString().getBytes();
            }
            // Declares JSON so the webhook reads the body as JSON and not as form data.
            public String getBodyContentType() { return "application/json"; }
        };
        doneButton.setOnClickListener(new View.OnClickListener()
        {
            //Here goes the code when user press submit button
            @Override
            public void onClick(View v)
            {
                // getRating returns a float, which is widened into the static double that the
                // rating request reads.
                rating = materialRatingBar.getRating();
                if(rating==0)               //If user rating is zero than we will not go forward
                {
                    // A zero rating stops silently, with no toast, and nothing is sent or deleted.
                    return;
                }
                // For example, 3 with nothing selected shows the toast and stops, while 4 with
                // nothing selected goes on. A value such as 4.5 is neither 4 nor 5, so it also
                // needs an option.
                if(!(rating==5||rating==4)&&!drivingSelected&&!navigationSelected&&!behaviourSelected&&!appSelected&&!punctualitySelected&&!pricingSelected&&!professionalSelected&&!carHandlingSelected)   //Ratings other than 5 or 4 require at least one selected option
                {
                    Toast.makeText(PostTripActivity.this,"Please Select Options!",Toast.LENGTH_SHORT).show();
                    return;
                }
                // Neither this delete nor the set below is awaited, and their results are not
                // checked.
                tripStopped.delete();       //Deleting the reference which handled trip interruption
                // The comment starts from the prompt the rating listener set, and each selected
                // option adds ",Option". So there is never a trailing comma to trim, e.g. "What
                // impressed you?,Driving,Pricing".
                String comment=promptText.getText().toString(); //We will store the comment in this Variable
                if(drivingSelected)
                {
                    comment+=",Driving";
                }
                if(navigationSelected)
                {
                    comment+=",Navigation";
                }
                if(behaviourSelected)
                {
                    comment+=",Behaviour";
                }
                if(punctualitySelected)
                {
                    comment+=",Punctuality";
                }
                if(appSelected)
                {
                    comment+=",D4M App";
                }
                if(pricingSelected)
                {
                    comment+=",Pricing";
                }

                if(professionalSelected)
                {
                    comment+=",Professionalism";
                }
                if(carHandlingSelected)
                {
                    comment+=",Car Handling";
                }
                Map<String, Object> tripDetails = new HashMap<>();          //The tripDetail Map stores the comment and the user's phone, keyed by the booking id
                // The Firestore write and the Slack post happen only for a non-empty comment. The
                // rating request below is queued either way.
                if(comment.length()>0)
                {
                    tripDetails.put("comment",comment);
                    tripDetails.put("phone", String.valueOf(SharedPrefManager.getInstance(PostTripActivity.this).getUser().getPhone()));
                    Map<String,Object> tripComments=new HashMap<>();
                    // The comment and phone are nested under the booking id. SetOptions.merge
                    // keeps entries for other bookings already stored in the user's document.
                    tripComments.put(id,tripDetails);
                    tripComment.set(tripComments, SetOptions.merge());
                    requestQueue.add(slackPost);
                }
                requestQueue.add(driverRateTrip);
                // Closes right after queuing. The requests keep running on the app's queue,
                // and their callbacks still capture this activity.
                finish();
            }
        });
        // Each of the eight option listeners uses this pattern: flip the flag, then show a green
        // background with white text when selected, or a white background with themeGreen text
        // when not.
        drivingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!drivingSelected)
                {
                    drivingSelected=true;
                    drivingButton.setBackgroundResource(R.drawable.ripple_select_button_green);
                    drivingButton.setTextColor(getResources().getColor(R.color.white));
                }
                else
                {
                    drivingSelected=false;
                    drivingButton.setBackgroundResource(R.drawable.ripple_not_select_button_white);
                    drivingButton.setTextColor(getResources().getColor(R.color.themeGreen));
                }

            }
        });
        // Same toggle as the driving button, for the Navigation option.
        navigationButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!navigationSelected)
                {
                    navigationSelected=true;
                    navigationButton.setBackgroundResource(R.drawable.ripple_select_button_green);
                    navigationButton.setTextColor(getResources().getColor(R.color.white));
                }
                else
                {
                    navigationSelected=false;
                    navigationButton.setBackgroundResource(R.drawable.ripple_not_select_button_white);
                    navigationButton.setTextColor(getResources().getColor(R.color.themeGreen));
                }
            }
        });
        behaviourButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!behaviourSelected)
                {
                    behaviourSelected=true;
                    behaviourButton.setBackgroundResource(R.drawable.ripple_select_button_green);
                    behaviourButton.setTextColor(getResources().getColor(R.color.white));
                }
                else
                {
                    behaviourSelected=false;
                    behaviourButton.setBackgroundResource(R.drawable.ripple_not_select_button_white);
                    behaviourButton.setTextColor(getResources().getColor(R.color.themeGreen));
                }
            }
        });
        punctualityButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!punctualitySelected)
                {
                    punctualitySelected=true;
                    punctualityButton.setBackgroundResource(R.drawable.ripple_select_button_green);
                    punctualityButton.setTextColor(getResources().getColor(R.color.white));
                }
                else
                {
                    punctualitySelected=false;
                    punctualityButton.setBackgroundResource(R.drawable.ripple_not_select_button_white);
                    punctualityButton.setTextColor(getResources().getColor(R.color.themeGreen));
                }
            }
        });
        appButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!appSelected)
                {
                    appSelected=true;
                    appButton.setBackgroundResource(R.drawable.ripple_select_button_green);
                    appButton.setTextColor(getResources().getColor(R.color.white));
                }
                else
                {
                    appSelected=false;
                    appButton.setBackgroundResource(R.drawable.ripple_not_select_button_white);
                    appButton.setTextColor(getResources().getColor(R.color.themeGreen));
                }
            }
        });
        // Same toggle, for the Pricing option used by all three comment strings.
        pricingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!pricingSelected)
                {
                    pricingSelected=true;
                    pricingButton.setBackgroundResource(R.drawable.ripple_select_button_green);
                    pricingButton.setTextColor(getResources().getColor(R.color.white));
                }
                else
                {
                    pricingSelected=false;
                    pricingButton.setBackgroundResource(R.drawable.ripple_not_select_button_white);
                    pricingButton.setTextColor(getResources().getColor(R.color.themeGreen));
                }
            }
        });
        professionalButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!professionalSelected)
                {
                    professionalSelected=true;
                    professionalButton.setBackgroundResource(R.drawable.ripple_select_button_green);
                    professionalButton.setTextColor(getResources().getColor(R.color.white));
                }
                else
                {
                    professionalSelected=false;
                    professionalButton.setBackgroundResource(R.drawable.ripple_not_select_button_white);
                    professionalButton.setTextColor(getResources().getColor(R.color.themeGreen));
                }
            }
        });
        carHandlingButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(!carHandlingSelected)
                {
                    carHandlingSelected=true;
                    carHandlingButton.setBackgroundResource(R.drawable.ripple_select_button_green);
                    carHandlingButton.setTextColor(getResources().getColor(R.color.white));
                }
                else
                {
                    carHandlingSelected=false;
                    carHandlingButton.setBackgroundResource(R.drawable.ripple_not_select_button_white);
                    carHandlingButton.setTextColor(getResources().getColor(R.color.themeGreen));
                }
            }
        });
        // The prompt chosen here becomes the first part of the Firestore and Slack comments,
        // because both builders start from promptText.
        materialRatingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener()
        {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating)
            {
                // The rating parameter here is the listener's own float and shadows the static
                // field. 4 and 5 ask what impressed, exactly 3 asks what to improve, and anything
                // else, including 0 or 3.5, asks what went wrong.
                if(rating==5||rating==4)
                {
                    promptText.setText("What impressed you?");
                }
                else if(rating==3)
                {
                    promptText.setText("What could have been improved?");
                }
                else
                {
                    promptText.setText("What went wrong?");
                }
            }
        });
    }
}
