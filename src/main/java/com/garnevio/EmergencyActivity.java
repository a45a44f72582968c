/*
 * Shows and updates the user's emergency contact number. onCreate fills the field's hint from the
 * locally stored number and also queues a fetch from the server, whose reply replaces that hint
 * when it arrives. The set button checks the typed number, saves it locally, queues a POST
 * carrying it, and closes the activity without waiting for the reply. Both requests send the same
 * auth headers, taken from the stored login cookies.
 */
package com.garnevio;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyActivity extends FragmentActivity {

    /**
     * Shared by both requests: the fetch writes its hint, and the set request reads its text when
     * building the body.
     */
    private TextInputEditText phNumber;


    /*Fetching the stored emergency number*/
    StringRequest emergencyKeyGet = new StringRequest(
            Request.Method.POST,
            "https://www.rideapp.example/api/profile/emergency/get",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("Emergency",response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply without an "emergency" key falls back to the "Enter number"
                        // hint.
                        String emergencyNo = jsonObject.optString("emergency","Enter number");
                        phNumber.setHint(emergencyNo);
                        phNumber.setHintTextColor(Color.GRAY);

                    } catch (JSONException e) {
                        Log.e("Emergency",e.toString());
                        phNumber.setHint("Enter number");
                        phNumber.setHintTextColor(Color.GRAY);
                    }

                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network error only a log line is written, so the hint taken from local
                    // storage in onCreate stays.
                    Log.e("Emergency",error.toString());
                }
            }
    ){
        @Override
        public Map<String, String> getHeaders()  {
            Map<String,String> params = new HashMap<>();
            LoginCookies loginCookies = SharedPrefManager.getInstance(EmergencyActivity.this).getLogin();
            params.put("X-CSRF-Token", loginCookies.getCsrfAccessCookie());
            params.put("Authorization", "Bearer " + loginCookies.getAccessCookie());

            return params;
        }
    };


    /*Sending POST request for emergency key*/
    StringRequest emergencyKeySet = new StringRequest(
            Request.Method.POST,
            "https://www.rideapp.example/api/profile/emergency/set",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("Emergency",response);
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e("Emergency",error.toString());
                }
            }
    ){
        @Override
        protected Map<String,String> getParams(){
            Map<String,String> params = new HashMap<String, String>();
            // The text is read from the field when the body is built at send time, not captured in
            // the click handler.
            params.put("emergency", phNumber.getText().toString());

            return params;
        }
        @Override
        public Map<String, String> getHeaders()  {
            Map<String,String> params = new HashMap<>();

            LoginCookies loginCookies = SharedPrefManager.getInstance(EmergencyActivity.this).getLogin();
            params.put("X-CSRF-Token", loginCookies.getCsrfAccessCookie());
            params.put("Authorization", "Bearer " + loginCookies.getAccessCookie());

            return params;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EmergencyActivity.this.finish();
            }
        });

        phNumber = findViewById(R.id.phoneNumber);
        Button set = findViewById(R.id.continue1);

        String emergencyNo = SharedPrefManager.getInstance(getApplicationContext()).getKeyEmergencyNo();
        ConnectionManager.getRequestQueue(EmergencyActivity.this).add(emergencyKeyGet);
        // A stored value of "None", in any letter case, is shown as "Enter number" instead.
        phNumber.setHint((emergencyNo.equalsIgnoreCase("None") ? "Enter number" : emergencyNo));
        phNumber.setHintTextColor(Color.GRAY);

        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newNo = phNumber.getText().toString();
                // Only the length is checked: "9876543210" passes, while the 9-character
                // "987654321" is refused.
                if (newNo.length() != 10) {
                    Toast.makeText(getApplicationContext(), "10 digits required", Toast.LENGTH_SHORT).show();
                } else {
                    // The number is saved locally and the success toast is shown before the server
                    // answers. The set request's listeners only log, so a failed upload is not
                    // reported to the user.
                    SharedPrefManager.getInstance(getApplicationContext()).setKeyEmergencyNo(newNo);
                    ConnectionManager.getRequestQueue(EmergencyActivity.this).add(emergencyKeySet);
                    Toast.makeText(getApplicationContext(), "New emergency no. set", Toast.LENGTH_SHORT).show();
                    EmergencyActivity.this.finish();
                }

            }
        });
    }
}
