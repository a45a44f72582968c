/*
 * Shows the user's payment options, cash and D4M credits, either as a picker that returns the
 * chosen method to the caller or as an entry point to a screen for each method. When started with
 * the boolean extra isSelectPayment, tapping a method saves it as the default in SharedPrefManager
 * and finishes with RESULT_OK and a paymentType extra. Otherwise the taps open CashActivity or
 * CreditActivity. Each onResume marks the saved default with a check icon and posts a request for
 * the current credit balance, whose reply updates the static balance field and the credit button's
 * label.
 */
package com.garnevio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.razorpay.Checkout;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PaymentActivity extends FragmentActivity {

    /**
     * Last credit balance read from the server. It is static, so every instance shares it and it
     * outlives this activity. It stays 0.0 until the first successful reply, so the credit choice
     * is refused until then.
     */
    static double balance;
    /**
     * Kept as fields, unlike the other buttons, because onResume and the balance reply change
     * their icons and text.
     */
    private Button cash,credit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        Button addCredit = findViewById(R.id.btn_add_credit);
        Button passbook = findViewById(R.id.btn_passbook);
        cash= findViewById(R.id.btn_cash);
        credit= findViewById(R.id.btn_credit);

        toolbar.setNavigationOnClickListener(v->finish());
        // Preloads Razorpay Checkout with the application context so it is ready before a checkout
        // is opened.
        Checkout.preload(getApplicationContext());

        cash.setOnClickListener(v -> {
            // In picker mode the choice is saved as the default and returned to the caller, which
            // reads the paymentType extra from the result Intent.
            if (getIntent().getBooleanExtra("isSelectPayment",false)) {
                SharedPrefManager.getInstance(PaymentActivity.this).setKeyDefaultPaymentMethod(Constants.PAYMENT_TYPE_CASH);
                setResult(Activity.RESULT_OK, new Intent().putExtra("paymentType",Constants.PAYMENT_TYPE_CASH));
                finish();
            }
            else
                startActivity(new Intent(PaymentActivity.this,CashActivity.class));
        });

        // Outside picker mode the current balance travels to CreditActivity as the balance extra.
        credit.setOnClickListener(v -> {
            if (getIntent().getBooleanExtra("isSelectPayment",false)) {
                // Uses the balance from the latest fetch. A balance of 0.0, including the value
                // before any reply arrives, or a negative one shows the low-credit dialog instead
                // of returning a result.
                if (balance >0) {
                    setResult(Activity.RESULT_OK, new Intent().putExtra("paymentType",Constants.PAYMENT_TYPE_D4M_CREDIT));
                    SharedPrefManager.getInstance(PaymentActivity.this).setKeyDefaultPaymentMethod(Constants.PAYMENT_TYPE_D4M_CREDIT);
                    finish();
                }
                else {
                    // The dialog cannot be cancelled by tapping outside it, and its OK button only
                    // closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PaymentActivity.this, R.style.DialogTheme);
                    builder.setTitle("Low credit balance")
                            .setMessage("You need to purchase D4M credits to proceed!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).setCancelable(false).show();
                }
            }
            else startActivity(new Intent(PaymentActivity.this,CreditActivity.class).putExtra("balance",balance));
        }) ;

        addCredit.setOnClickListener(v -> {
            // Adding credits needs a real e-mail on the stored user. The placeholder "E-Mail
            // Unspecified" leads to a dialog offering ProfileActivity, whose LATER button only
            // closes it.
            if (SharedPrefManager.getInstance(PaymentActivity.this).getUser().getEmail().equals("E-Mail Unspecified")){
                AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.DialogTheme);
                builder.setTitle("Update E-mail")
                        .setMessage("To proceed, you need to update your e-mail. Update now?")
                        .setPositiveButton("UPDATE", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(PaymentActivity.this,ProfileActivity.class));
                            }
                        }).setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).setCancelable(false).show();
            }
            else
            startActivity(new Intent(PaymentActivity.this,AddCreditActivity.class));
        });

        passbook.setOnClickListener(v->startActivity(new Intent(PaymentActivity.this,PassbookActivity.class)));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The check mark goes in the right-hand slot of setCompoundDrawablesWithIntrinsicBounds
        // (left, top, right, bottom). Any value other than the two known types clears it from both
        // buttons.
        int paymentType = SharedPrefManager.getInstance(PaymentActivity.this).getKeyDefaultPaymentMethod();
        if (paymentType == Constants.PAYMENT_TYPE_CASH){
            cash.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cash,0,R.drawable.ic_selected,0);
            credit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_d4m_credit,0,0,0);
        }
        else if (paymentType == Constants.PAYMENT_TYPE_D4M_CREDIT){
            cash.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cash,0,0,0);
            credit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_d4m_credit,0,R.drawable.ic_selected,0);
        }
        else {
            cash.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_cash,0,0,0);
            credit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_d4m_credit,0,0,0);
        }
        // Refetches on every resume, so the label and balance follow changes made in the screens
        // opened from here.
        getCurrentBalance();
    }

    /**
     * Posts an authenticated request for the credit balance. The progress animation starts only
     * when the network check passes, and both the success and the error listener stop it.
     */
    private void getCurrentBalance() {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.rideapp.example/api/user/credits/view",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AnimationProgressBar.stopAnim(PaymentActivity.this);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("Balance",response);
                            // optDouble falls back to 0.00 when credit is missing or not a number.
                            // For credit 125.5 the label reads "D4M Credits\n₹ 125.50", and
                            // Locale.ENGLISH keeps the dot as the decimal separator.
                            balance = jsonObject.optDouble("credit",0.00);

                            credit.setText(String.format(Locale.ENGLISH,"D4M Credits\n₹ %.2f",balance));
                        }
                        catch (Exception ignore){}

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AnimationProgressBar.stopAnim(PaymentActivity.this);
                    }
                }){
            @Override
            public Map<String, String> getHeaders() {
                // Both headers come from the login cookies saved in SharedPrefManager: the CSRF
                // cookie as X-CSRF-Token and the access cookie as a Bearer token.
                Map<String, String> headers = new HashMap<>();
                LoginCookies loginCookies = SharedPrefManager.getInstance(PaymentActivity.this).getLogin();
                headers.put("X-CSRF-Token", loginCookies.getCsrfAccessCookie());
                headers.put("Authorization", "Bearer " + loginCookies.getAccessCookie());
                return headers;
            }

        };

        // 6000 ms timeout with zero retries, so a slow reply fails once after about six seconds
        // rather than being resent.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                6000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Without a connection nothing is sent, no animation is shown, and the label and balance
        // keep their previous values.
        if (ConnectionManager.isNetworkAvailable(this)) {
            AnimationProgressBar.startAnim(PaymentActivity.this);
            ConnectionManager.getRequestQueue(this).add(stringRequest);
        }
    }
}
