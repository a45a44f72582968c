/*
 * Shows the signed-in user's upcoming bookings in a pull-to-refresh list. getData posts a request
 * with login headers, strips escaping from the reply and parses its "data" array. Each entry
 * becomes a confirmed or a pending booking, chosen by its driver name, and the list is sorted by
 * start before it goes to the shared adapter. Loading runs on view creation, on swipe, on resume
 * and when the fragment becomes visible. Each time, the refresh spinner is hidden after a fixed
 * two seconds, not when the reply arrives. getData needs parentActivity, which onAttach sets, for
 * its network check and request headers.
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingBookingFragment extends Fragment{
    /**
     * Replaced by a fresh list on every successful reply, so earlier results are never merged with
     * new ones.
     */
    private ArrayList<DriverBookingType> currentData = new ArrayList<>();
    /**
     * Created once with the fragment, so it keeps its rows across view recreation until the next
     * reply replaces them.
     */
    private DriverBookingTypeAdapter adapter = new DriverBookingTypeAdapter();
    /**
     * Set in onAttach; getData uses it for the connectivity check and to read the stored login for
     * headers.
     */
    private FragmentActivity parentActivity;
    private SwipeRefreshLayout swipeContainer;
    private TextView nobooking;
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_upcoming_booking, container, false);
        RecyclerView recyclerViewUpcoming = view.findViewById(R.id.recyclerViewPresent);
        nobooking = view.findViewById(R.id.noBooking);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.canScrollVertically();
        recyclerViewUpcoming.setLayoutManager(linearLayoutManager);
        // The request is asynchronous, so the adapter is attached before any reply can fill it.
        getData();
        recyclerViewUpcoming.setAdapter(adapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                recyclerViewUpcoming.getContext(),
                linearLayoutManager.getOrientation()
        );
        dividerItemDecoration.setDrawable(
                getResources().getDrawable(R.drawable.divider)
        );
        recyclerViewUpcoming.addItemDecoration(dividerItemDecoration);
        // Lookup the swipe container view
        swipeContainer = view.findViewById(R.id.swipeContainerPresent);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
                // The spinner is cleared after 2000 ms whether or not the reply has arrived or
                // failed.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        // hide the refresh indicator after a fixed delay
                        swipeContainer.setRefreshing(false);
                    }
                },2000);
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
    public void onAttach(Context context) {
        super.onAttach(context);
        parentActivity = getActivity();
    }

    private void getData() {
        // When offline, the method returns without touching the list or the empty label, so the
        // previous rows stay on screen.
        if (!ConnectionManager.isNetworkAvailable(parentActivity)) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.booking-service.example/api/user/pending_ride", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // strip escaping so the embedded JSON objects parse
                String newRes = response.replaceAll("[\\\\]", "");
                // After every backslash is removed, quotes wrapping an object are dropped so it
                // parses as an object, not a string. For example, "x":"{\"a\":1}" becomes
                // "x":"{"a":1}" and then "x":{"a":1}.
                newRes = newRes.replace("\"{", "{");
                newRes = newRes.replace("}\"", "}");
                Log.e("UpcomingResponse",newRes);
                currentData = new ArrayList<>();
                try {
                    JSONObject resp = new JSONObject(newRes);
                    JSONArray jsonArray = resp.getJSONArray("data");
                    // The empty-state label shows only when the "data" array is empty.
                    nobooking.setVisibility(jsonArray.length() == 0 ? View.VISIBLE : View.GONE);
                    // Every field read with get* below is required: a missing key throws
                    // JSONException and ends the loop. The catch block then shows the rows parsed
                    // so far.
                    for(int i = 0; i < jsonArray.length(); i++){

                        JSONObject userData = jsonArray.getJSONObject(i);
                        String dur = userData.getString("dur");
                        // dur must have the form H:M:S. For "02:30:00", hr is 2 and mn is 30, and
                        // the seconds are ignored. With fewer than two colons, the minute
                        // substring is invalid and parseInt throws NumberFormatException, which
                        // the JSONException catch does not handle.
                        int hr = Integer.parseInt(dur.substring(0,dur.indexOf(':')));
                        int mn = Integer.parseInt(dur.substring(dur.indexOf(':') + 1,dur.lastIndexOf(':')));
                        String enddate = userData.getString("enddate");
                        String endtime = userData.getString("endtime");
                        double estimate = userData.getDouble("estimate");
                        double estimatemax = userData.getDouble("estimate_max");
                        String driver_name = userData.getString("driver_name");
                        String startdate = userData.getString("startdate");
                        String loc = userData.getString("loc");
                        String id = userData.getString("id");
                        String code = userData.getString("code");
                        int cartype = userData.getInt("car_type");
                        int days = userData.getInt("days");
                        String starttime = userData.getString("starttime");
                        String mobile = userData.getString("mobile");
                        double lat = userData.getDouble("lat");
                        double lng = userData.getDouble("long");
                        double rating = userData.getDouble("rating");
                        boolean insurance = userData.getBoolean("insurance");
                        int tripType = userData.getInt("trip_type");
                        String license;
                        // The license, driver picture, destination and payment fields are
                        // optional. Missing ones default to an empty string or 0.
                        if(userData.has("license")){
                            license = userData.getString("license");
                        } else {
                            license = "";
                        }
                        String driverPic;
                        if(userData.has("driver_pic")){
                            driverPic = userData.getString("driver_pic");
                        } else {
                            driverPic = "";
                        }
                        String destination_loc;
                        if(userData.has("dest_loc")){
                            destination_loc = userData.getString("dest_loc");
                        } else {
                            destination_loc = "";
                        }
                        double destination_lat;
                        if(userData.has("dest_lat")){
                            destination_lat = userData.getDouble("dest_lat");
                        } else {
                            destination_lat = 0;
                        }
                        double destination_lng;
                        if(userData.has("dest_long")){
                            destination_lng = userData.getDouble("dest_long");
                        } else {
                            destination_lng = 0;
                        }

                        int paymentStatus = userData.optInt("payment",0);

                        // Only the exact text "Not Allocated", in any letter case, makes a pending
                        // booking; that type also carries estimate_max. Any other driver name
                        // makes a confirmed booking, which also carries mobile, license, picture
                        // and rating.
                        if(!driver_name.equalsIgnoreCase("Not Allocated")) {

                            // (hr * 60) + mn passes the duration in minutes, so 02:30:00 gives
                            // 150. Coordinates are turned into text by concatenation, so a missing
                            // destination becomes "0.0".
                            DriverUpcomingConfirmed upcomingConfirmed = new DriverUpcomingConfirmed(id,code,driver_name,startdate,enddate,starttime,endtime,(hr * 60) + mn,estimate,loc,cartype,lat + "",lng + "", mobile,license,driverPic,rating,tripType,days,destination_lat + "",destination_lng + "",destination_loc,paymentStatus,insurance);
                            currentData.add(upcomingConfirmed);
                        } else {

                            DriverUpcomingPending driverUpcomingPending = new DriverUpcomingPending(id,code,driver_name,startdate,enddate,starttime,endtime,(hr * 60) + mn,estimate,estimatemax,loc,cartype,lat + "",lng + "",tripType,days,destination_lat + "",destination_lng + "",destination_loc,paymentStatus,insurance);
                            currentData.add(driverUpcomingPending);
                        }
                    }

                    // Sorts both booking types in ascending order of getStartIST, using that
                    // value's compareTo. An element of any other type compares equal.
                    // Collections.sort is stable, so ties keep the server's order.
                    Collections.sort(currentData,new Comparator<Object>() {
                        @Override
                        public int compare(Object o1, Object o2) {

                            if (o1 instanceof DriverUpcomingPending && o2 instanceof DriverUpcomingConfirmed) {
                                return ((DriverUpcomingPending) o1).getStartIST().compareTo(((DriverUpcomingConfirmed) o2).getStartIST());
                            } else if (o1 instanceof DriverUpcomingConfirmed && o2 instanceof DriverUpcomingPending) {
                                return ((DriverUpcomingConfirmed) o1).getStartIST().compareTo(((DriverUpcomingPending) o2).getStartIST());
                            } else if (o1 instanceof DriverUpcomingPending && o2 instanceof DriverUpcomingPending) {
                                return ((DriverUpcomingPending) o1).getStartIST().compareTo(((DriverUpcomingPending) o2).getStartIST());
                            } else if (o1 instanceof DriverUpcomingConfirmed && o2 instanceof DriverUpcomingConfirmed) {
                                return ((DriverUpcomingConfirmed) o1).getStartIST().compareTo(((DriverUpcomingConfirmed) o2).getStartIST());
                            }
                            return 0;
                        }
                    });

                    adapter.setDriverBookingTypeList(currentData);

                } catch (JSONException e) {
                    // On a parse failure, the rows parsed before the failure are still shown, and
                    // the empty label is forced visible even when some rows exist.
                    adapter.setDriverBookingTypeList(currentData);
                    nobooking.setVisibility(View.VISIBLE);
                    Log.e("UpcomingResponse", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Failures only log the status and body, and only when a network response exists.
                // The list and label keep their previous state.
                if(error != null) {
                    if (error.networkResponse != null) {
                        Log.e("PastError",String.valueOf(error.networkResponse.statusCode) + " " + new String(error.networkResponse.data, StandardCharsets.UTF_8));
                    }
                }
            }
        }){
            @Override
            public Map<String, String> getHeaders(){
                Map<String, String> params = new HashMap<>();
                LoginCookies loginCookie = SharedPrefManager.getInstance(parentActivity).getLogin();
                params.put("X-CSRF-Token", loginCookie.getCsrfAccessCookie());
                params.put("Authorization", "Bearer " + loginCookie.getAccessCookie());
                return params;
            }
        };
        // Uses the queue held statically by BookingActivity, which must already exist when a load
        // starts.
        BookingActivity.requestQueue.add(request);
    }

    @Override
    public void onResume() {
        // This check guards against running before onCreateView has assigned the container.
        // Without it, setRefreshing would throw a NullPointerException.
        if(swipeContainer != null) {
            swipeContainer.setRefreshing(true);
            getData();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // hide the refresh indicator after a fixed delay
                    swipeContainer.setRefreshing(false);
                }
            }, 2000);
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if(swipeContainer != null){
                swipeContainer.setRefreshing(true);
                getData();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // hide the refresh indicator after a fixed delay
                        swipeContainer.setRefreshing(false);
                    }
                }, 2000);
            }
        }
    }
}
