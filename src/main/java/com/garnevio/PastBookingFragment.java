/*
 * Shows the signed-in user's past bookings. Each fetch posts to the past-ride endpoint with the
 * saved login headers, parses the reply into completed or cancelled booking items, sorts them
 * newest first and hands the list to the adapter. Fetches start when the view is created, on
 * swipe-to-refresh, on resume and when the page becomes visible. The refresh spinner is cleared on
 * a fixed 2-second timer instead of by the reply. No network, an HTTP error or a malformed reply
 * leaves the adapter's previous list in place.
 */
package com.garnevio;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PastBookingFragment extends Fragment{
    /**
     * Created with the fragment rather than with the view, so the same adapter and its last list
     * are attached again whenever onCreateView rebuilds the view.
     */
    private DriverBookingTypeAdapter adapter = new DriverBookingTypeAdapter();
    private TextView nobooking;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Rebuilt from scratch on each parsed reply and then passed to the adapter.
     */
    private ArrayList<DriverBookingType> currentData;
    private FragmentActivity parentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_past_booking,container,false);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_view_past);
        nobooking = view.findViewById(R.id.noBooking);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.canScrollVertically();
        recyclerView.setLayoutManager(llm);
        // The request is only queued here and its reply arrives later through the listener, so the
        // adapter attached below is in place by then.
        getData();
        recyclerView.setAdapter(adapter);
        DividerItemDecoration itemDecor = new DividerItemDecoration(recyclerView.getContext(), llm.getOrientation());
        itemDecor.setDrawable(getResources().getDrawable(R.drawable.divider));
        recyclerView.addItemDecoration(itemDecor);
        swipeContainer = view.findViewById(R.id.swipeContainerPast);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden after a fixed 2 seconds, whether or not the reply has
                // arrived.
                getData();
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                }, 2000);
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        parentActivity = getActivity();
    }

    private void getData() {
        // Without a network nothing is requested, and the current list stays as it is.
        if (!ConnectionManager.isNetworkAvailable(parentActivity)) {
            return;
        }
        StringRequest myReq = new StringRequest(Request.Method.POST, "https://www.service.example/api/user/past_ride", new Response.Listener<String>() {
            public void onResponse(String response) {
                // Undoes string-encoded JSON: every backslash is dropped and the quotes around
                // braces are removed, so "{\"a\":1}" becomes {"a":1}. Backslashes inside ordinary
                // string values are removed as well.
                String newRes = response.replaceAll("[\\\\]", "").replace("\"{", "{").replace("}\"", "}");
                Log.e("PastResponse", newRes);
                try {
                    JSONObject json = new JSONObject(newRes);
                    // Any success value other than 1 empties the list and shows the empty-list
                    // message.
                    if (json.getInt("success")!= 1){
                        adapter.setDriverBookingTypeList(new ArrayList<>());
                        nobooking.setVisibility(View.VISIBLE);
                        return;
                    }
                    JSONArray jsonArray = json.getJSONArray("data");

                    // The empty message follows the data length; with zero rows it is shown and
                    // the adapter receives an empty list.
                    nobooking.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
                    currentData = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String dur = jsonObject.getString("dur");
                        // dur must contain at least two colons: hours are the text before the
                        // first colon and minutes the text between the first and last. For
                        // example, "02:35:00" gives 2 and 35, which is passed on as 60*2+35 = 155
                        // minutes; anything after the last colon is ignored.
                        int hours = Integer.parseInt(dur.substring(0, dur.indexOf(':')));
                        int minutes = Integer.parseInt(dur.substring(dur.indexOf(':') + 1, dur.lastIndexOf(':')));
                        String endDate = jsonObject.getString("enddate");
                        String endTime = jsonObject.getString("endtime");
                        int carType = jsonObject.getInt("car_type");
                        // The price fields are optional and default to 0; the estimate decides
                        // below whether the row becomes a completed or a cancelled item.
                        double est = jsonObject.optDouble("estimate",0);
                        double cancelCharge = jsonObject.optDouble("canc_ch",0);
                        double pre_tax = jsonObject.optDouble("pre_tax",0);
                        double cgst = jsonObject.optDouble("cgst",0);
                        double sgst = jsonObject.optDouble("sgst",0);
                        double insurance_ch = jsonObject.optDouble("insurance_ch",0);
                        double cgst_pct = jsonObject.optDouble("cgst_pct",0);
                        double sgst_pct = jsonObject.optDouble("sgst_pct",0);

                        String drName = jsonObject.getString("driver_name");
                        String loc = jsonObject.getString("loc");
                        String startDate = jsonObject.getString("startdate");
                        String startTime = jsonObject.getString("starttime");
                        double lat = jsonObject.getDouble("lat");
                        double lng = jsonObject.getDouble("long");
                        boolean insurance = jsonObject.getBoolean("insurance");
                        String id = jsonObject.getString("id");
                        String code = jsonObject.getString("code");
                        int days = jsonObject.getInt("days");
                        int trip_type = jsonObject.getInt("trip_type");
                        int payment = jsonObject.optInt("payment",0);
                        // The driver, rating and destination fields are optional; a missing one
                        // becomes empty text, a 5.0 rating or a 0.0 coordinate.
                        String license = jsonObject.has("license") ? jsonObject.getString("license") : "";
                        String driver_pic = jsonObject.has("driver_pic") ? jsonObject.getString("driver_pic") : "";
                        double rating = jsonObject.has("rating") ? jsonObject.getDouble("rating") : 5.0;
                        String dest_loc = jsonObject.has("dest_loc") ? jsonObject.getString("dest_loc") : "";
                        double dest_lat = jsonObject.has("dest_lat") ? jsonObject.getDouble("dest_lat") : 0.0;
                        double dest_long = jsonObject.has("dest_long") ? jsonObject.getDouble("dest_long") : 0.0;
                        // A nonzero estimate marks a completed ride, so a row with no estimate or
                        // an estimate of 0 becomes a cancelled item. Coordinates are passed on as
                        // text, so 12.5 becomes "12.5".
                        if (est != 0.0) {
                            //for past completed ride
                            currentData.add(new DriverPastCompleted(carType, drName, startDate, endDate, startTime, endTime, 60 * hours + minutes, est,pre_tax,cgst,sgst,insurance_ch,cgst_pct,sgst_pct, loc, id, code, lat + "", lng + "", license, driver_pic, trip_type,days,rating,dest_lat + "",dest_long + "",dest_loc,payment,insurance));
                        } else {
                            currentData.add(new DriverPastCancelled( carType, drName, startDate, endDate, startTime, endTime, 60 * hours + minutes, est, loc, id, code, lat + "", lng + "", trip_type,days,dest_lat + "",dest_long + "",dest_loc,payment,driver_pic,cancelCharge,insurance));
                        }
                    }
                    // Each pairing of the two item types compares the right item's start time with
                    // the left's, which puts the latest start first; any other pair of types
                    // compares as equal.
                    Collections.sort(currentData, new Comparator<Object>() {
                        @Override
                        public int compare(Object lhs, Object rhs) {
                            if (lhs instanceof DriverPastCompleted && rhs instanceof DriverPastCancelled) {
                                Date first = ((DriverPastCompleted) lhs).getStartIST();
                                Date second = ((DriverPastCancelled) rhs).getStartIST();
                                return second.compareTo(first);
                            } else if (lhs instanceof DriverPastCancelled && rhs instanceof DriverPastCompleted) {
                                Date first = ((DriverPastCancelled) lhs).getStartIST();
                                Date second = ((DriverPastCompleted) rhs).getStartIST();
                                return second.compareTo(first);
                            } else if (lhs instanceof DriverPastCompleted && rhs instanceof DriverPastCompleted) {
                                Date first = ((DriverPastCompleted) lhs).getStartIST();
                                Date second = ((DriverPastCompleted) rhs).getStartIST();
                                return second.compareTo(first);
                            } else if (lhs instanceof DriverPastCancelled && rhs instanceof DriverPastCancelled) {
                                Date first = ((DriverPastCancelled) lhs).getStartIST();
                                Date second = ((DriverPastCancelled) rhs).getStartIST();
                                return second.compareTo(first);
                            }
                            return 0;
                        }
                    });
                    adapter.setDriverBookingTypeList(currentData);
                } catch (JSONException e) {
                    // A malformed reply shows the empty message but keeps the adapter's previous
                    // list, since the adapter is updated only after parsing completes.
                    nobooking.setVisibility(View.VISIBLE);
                    Log.e("PastResponse", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged; the list and the empty message stay as they were.
                if (error != null && error.networkResponse != null) {
                    String responseCode = String.valueOf(error.networkResponse.statusCode);
                    String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                    Log.e("PastError", responseCode + " " + responseBody);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The login saved at sign-in supplies the CSRF header and the bearer token; Volley
                // builds these headers when it dispatches the request.
                LoginCookies loginCookie = SharedPrefManager.getInstance(parentActivity).getLogin();
                headers.put("X-CSRF-Token", loginCookie.getCsrfAccessCookie());
                headers.put("Authorization", "Bearer " + loginCookie.getAccessCookie());
                return headers;
            }
        };
        BookingActivity.requestQueue.add(myReq);
    }
    @Override
    public void onResume() {
        // swipeContainer is set only in onCreateView, so the refresh is skipped until a view
        // exists.
        if(swipeContainer!=null) {
            swipeContainer.setRefreshing(true);
            getData();
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeContainer.setRefreshing(false);
                }
            }, 2000);
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before the view is created, hence the same null check; only the
        // change to visible triggers a refresh.
        if(isVisibleToUser) {
            if (swipeContainer!=null) {
                swipeContainer.setRefreshing(true);
                getData();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                    }
                }, 2000);
            }
        }
    }
}
