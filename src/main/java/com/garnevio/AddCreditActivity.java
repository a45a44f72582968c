/*
 * Takes a whole-rupee amount and opens Razorpay Checkout for it. When Checkout reports success, it
 * posts the amount and the payment id to the credits endpoint. The pay button stores the typed
 * text in amount, and both the Checkout options and the later POST read that field, so it links
 * the two steps. Checkout answers through the PaymentResultListener methods onPaymentSuccess and
 * onPaymentError. While the POST runs, AnimationProgressBar covers the screen. A success reply
 * closes the activity; any other outcome shows a toast and leaves it open for another try.
 */
package com.garnevio;

import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;
import com.razorpay.Checkout;
import com.razorpay.PaymentResultListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Buys D4M credits: the entered amount (whole rupees) is paid through Razorpay Checkout, and a
 * successful payment is added to the balance on the backend.
 */
public class AddCreditActivity extends AppCompatActivity implements PaymentResultListener {

    /**
     * Read only when pay is tapped; its text is copied into amount at that moment.
     */
    private TextInputEditText amountView;
    /**
     * The amount of the payment in progress, sent to the backend when it succeeds.
     */
    private String amount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_credit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(v -> finish());

        amountView = findViewById(R.id.amount);
        Button pay = findViewById(R.id.btn_pay);
        pay.setOnClickListener(v -> {
            // Captured before startPayment, so the value paid at Checkout is the same value that
            // onPaymentSuccess later posts, even if the field is edited meanwhile.
            amount = amountView.getText().toString();
            // An empty field stops here with a toast, so Checkout never opens for a blank amount.
            if (amount.isEmpty())
                Toast.makeText(this, "Please enter an amount", Toast.LENGTH_SHORT).show();
            else
                startPayment();
        });
    }

    private void startPayment() {
        // Email and phone come from the stored user and prefill the Checkout form.
        User user = SharedPrefManager.getInstance(this).getUser();
        Checkout checkout = new Checkout();
        checkout.setKeyID(Constants.KEY);
        try {
            JSONObject options = new JSONObject();
            options.put("name", "GarneVio");
            options.put("description", "D4M Credits");
            options.put("currency", "INR");
            // Razorpay takes the amount in paise; the field allows at most 6 digits.
            options.put("amount", Integer.parseInt(amount) * 100);
            JSONObject prefill = new JSONObject();
            prefill.put("email", user.getEmail());
            prefill.put("contact", user.getPhone());
            options.put("prefill", prefill);
            // Opens Checkout over this activity; its result arrives later through onPaymentSuccess
            // or onPaymentError, not through this call.
            checkout.open(this, options);
        } catch (JSONException e) {
            Log.e("Payment", e.toString());
        }
    }

    /**
     * Runs after Checkout confirms payment. It posts amount and the Razorpay payment id, and only
     * a JSON reply with success equal to 1 counts as credited.
     */
    @Override
    public void onPaymentSuccess(String razorpayPaymentId) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.rideapp.example/api/user/credits/add",
                response -> {
                    // Stopped first on every reply, so the overlay started below never stays up
                    // after the server answers.
                    AnimationProgressBar.stopAnim(this);
                    try {
                        // A reply without an integer success key throws into the catch and gets
                        // the same toast as a reply of 0.
                        if (new JSONObject(response).getInt("success") == 1) {
                            Toast.makeText(this, "Credits added", Toast.LENGTH_SHORT).show();
                            finish();
                        } else
                            Toast.makeText(this, "Could not add credits", Toast.LENGTH_SHORT).show();
                    } catch (JSONException e) {
                        // The activity stays open in this branch and in the error branch, so the
                        // user sees the failure on the payment screen.
                        Toast.makeText(this, "Could not add credits", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    AnimationProgressBar.stopAnim(this);
                    Toast.makeText(this, "Cannot reach server", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // amount is the rupee string as typed, for example "250", not the paise value sent
                // to Checkout.
                params.put("amount", amount);
                params.put("payment_id", razorpayPaymentId);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The tokens are read from SharedPrefManager when Volley builds the request, so a
                // login stored after this activity opened is still used.
                LoginCookies loginCookies = SharedPrefManager.getInstance(AddCreditActivity.this).getLogin();
                headers.put("X-CSRF-Token", loginCookies.getCsrfAccessCookie());
                headers.put("Authorization", "Bearer " + loginCookies.getAccessCookie());
                return headers;
            }
        };
        // No retries, so a slow answer never adds the credits twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(6000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Started just before queueing, so the overlay blocks taps from the moment the request
        // exists until a reply or an error stops it.
        AnimationProgressBar.startAnim(this);
        // Uses the app's single Volley queue rather than creating a queue here.
        ConnectionManager.getRequestQueue(this).add(stringRequest);
    }

    /**
     * No request is made on failure. The toast shows Razorpay's response text, for example
     * "Payment failed: cancelled", and the screen stays open.
     */
    @Override
    public void onPaymentError(int code, String response) {
        Toast.makeText(this, "Payment failed: " + response, Toast.LENGTH_SHORT).show();
    }
}
