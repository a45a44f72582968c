/*
 * Shows the balance and transaction history of the logged-in user. onCreate sets up back
 * navigation and an empty list bound to TransactionAdapter, then calls getTransactionsList. That
 * method sends an authenticated POST and, on reply, parses the balance and the "data" array into
 * currentData. It sorts the list newest first and hands it to the adapter. The progress animation
 * starts only when a request is actually queued, and each listener stops it. Offline, nothing is
 * requested and the "no transactions" text stays visible.
 */
package com.garnevio;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PassbookActivity extends AppCompatActivity {
    private TransactionAdapter adapter;
    private TextView currentBalance, noTransaction;
    /**
     * Filled only by the response handler. onCreate is the only caller of getTransactionsList, so
     * entries are not appended twice.
     */
    private ArrayList<Transaction> currentData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passbook);

        //set up back toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        //create back button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new TransactionAdapter();
        RecyclerView transactionlist = findViewById(R.id.transList);
        transactionlist.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.canScrollVertically();
        transactionlist.setLayoutManager(layoutManager);
        currentBalance = findViewById(R.id.currentBalance);
        noTransaction = findViewById(R.id.noTransText);
        getTransactionsList();
        transactionlist.setAdapter(adapter);
    }

    private void getTransactionsList() {
        StringRequest getTransList = new StringRequest(Request.Method.POST, "https://www.backend-service.example/api/user/trans_log", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AnimationProgressBar.stopAnim(PassbookActivity.this);
                // Unwraps objects the server sent as quoted strings. {"data":"{\"a\":1}"} loses
                // its backslashes, then the quote before { and after } is dropped, giving
                // {"data":{"a":1}}.
                response = response.replaceAll("[\\\\]", "");
                response = response.replace("\"{", "{");
                response = response.replace("}\"", "}");
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing balance shows as 0. Locale.ENGLISH keeps a dot as the decimal
                    // mark, so 1234.5 becomes "₹ 1234.50".
                    currentBalance.setText(String.format(Locale.ENGLISH, "\u20b9 %.2f", object.optDouble("balance", 0)));
                    // Throws if "data" is absent. The catch below then skips the list, but the
                    // balance set above stays shown.
                    JSONArray transList = object.getJSONArray("data");
                    // With an empty array the "no transactions" text remains visible and the list
                    // stays empty.
                    if (transList.length() > 0)
                        noTransaction.setVisibility(View.GONE);
                    for (int i = 0; i < transList.length(); i++) {
                        JSONObject transObject = transList.getJSONObject(i);
                        double amt = transObject.optDouble("amt", 0);
                        String text = transObject.optString("text", "");
                        String timeStamp = transObject.optString("timestamp", "");
                        Transaction transaction = new Transaction(amt, text, timeStamp);
                        currentData.add(transaction);
                    }
                    //sort data nearest timestamp first
                    Collections.sort(currentData, new Comparator<Transaction>() {
                        @Override
                        public int compare(Transaction o1, Transaction o2) {
                            // Compares the raw timestamp strings with o2 first, giving descending
                            // order. This matches time order only when the string format sorts
                            // lexically.
                            return o2.getTimestamp().compareTo(o1.getTimestamp());
                        }
                    });
                    // The adapter receives this same list instance, already sorted.
                    adapter.setTransactionTypeList(currentData);
                    Log.e("TransList", String.valueOf(transList));
                } catch (Exception ignored) {

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AnimationProgressBar.stopAnim(PassbookActivity.this);
            }
        }) {
            // Authenticates with the CSRF token and access token saved by SharedPrefManager at
            // login.
            @Override
            public Map<String, String> getHeaders() {

                Map<String, String> params = new HashMap<>();
                LoginCookies cookie = SharedPrefManager.getInstance(PassbookActivity.this).getLogin();
                params.put("X-CSRF-Token", cookie.getCsrfAccessCookie());
                params.put("Authorization", "Bearer " + cookie.getAccessCookie());
                return params;
            }
        };
        // Waits up to 60 s for this one request and never resends it.
        getTransList.setRetryPolicy(new DefaultRetryPolicy(
                60000, // 60 sec Timeout
                0, // 0 retries
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        if (ConnectionManager.isNetworkAvailable(this)) {
            AnimationProgressBar.startAnim(this);
            ConnectionManager.getRequestQueue(this).add(getTransList);
        }
    }
}
