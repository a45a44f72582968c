/*
 * Handles the password step of the login flow. The continue button accepts at least 6 characters,
 * stores them in LoginActivity.password, starts the progress animation and runs login on a new
 * thread. login posts the phone number and password. On success it saves the user and the session
 * cookies captured by a fresh CookieManager, logs an analytics event and registers the push token
 * through initFCMToken. It then clears the static LoginActivity fields, runs firstLoginCheck and
 * replaces the login screen with CustomerActivity. State is shared through LoginActivity's static
 * phoneNumber, password, requestQueue and fragmentManager.
 */
package com.garnevio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.freshchat.consumer.sdk.Freshchat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PasswordFragment extends Fragment {

    private EditText passwordView;
    /**
     * Set in onAttach. onCreate depends on it, which works because a fragment is attached before
     * it is created.
     */
    private FragmentActivity parentActivity;
    /**
     * Obtained in onCreate and used by onResume and onPause to show and hide the keyboard.
     */
    private InputMethodManager inputMethodManager;
    private String password;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_password, container, false);
        passwordView = rootView.findViewById(R.id.password1);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar3);
        toolbar.setNavigationIcon(R.drawable.back);
        Button continue2 = rootView.findViewById(R.id.continue2);
        passwordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the error set by the length check once the user taps the field again.
                passwordView.setError(null);
            }
        });
        continue2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                password = passwordView.getText().toString();
                // Counts every character without trimming, so "abc12" (5) is rejected and "abc12 "
                // (6) passes.
                boolean isValid = password.length() >= 6;
                if (isValid) {
                    // getParams in login reads the password from this static field, so it must be
                    // set before the thread starts.
                    LoginActivity.password = password;
                    AnimationProgressBar.startAnim(parentActivity);
                    // login only checks connectivity and queues the request. Volley delivers the
                    // listeners' results on the main thread by default.
                    new Thread(()->login ()).start();
                } else
                    passwordView.setError("Please enter at least 6 characters");
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginActivity.fragmentManager.popBackStack();
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard when the fragment leaves the foreground, so it does not linger over
        // the next screen.
        inputMethodManager.hideSoftInputFromWindow(passwordView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onResume() {
        super.onResume();
        passwordView.requestFocus();
        // The 50 ms delay lets the focus request take effect before asking for the keyboard.
        passwordView.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(passwordView, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 50);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        parentActivity = getActivity();
    }

    private void initFCMToken() {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // If the token cannot be fetched, it is sent neither to the backend nor to
                // Freshchat.
                if (!task.isSuccessful()) {
                    Log.w("FirebaseToken", "Fetching FCM registration token failed", task.getException());
                    return;
                }
                // Get new FCM registration token
                String instanceIDFCM = task.getResult();
                // Sends the token with device "android". The reply is only logged and errors are
                // ignored, so a failed registration leaves login unaffected.
                StringRequest setFCMToken = new StringRequest(Request.Method.POST, "https://www.backend-service.example/token/login/set_fcm", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("newToken", response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("fcm_token", instanceIDFCM);
                        params.put("device", "android");
                        return params;
                    }

                    // Reads the cookies that login saved just before calling this method. Calling
                    // initFCMToken earlier would send a stale or missing session.
                    @Override
                    public Map<String, String> getHeaders() {

                        Map<String, String> params = new HashMap<>();
                        LoginCookies cookie = SharedPrefManager.getInstance(parentActivity).getLogin();
                        params.put("X-CSRF-Token", cookie.getCsrfAccessCookie());
                        params.put("Authorization", "Bearer " + cookie.getAccessCookie());
                        return params;
                    }
                };
                // Passes the same token to Freshchat so its push messages reach this device.
                Freshchat.getInstance(parentActivity).setPushRegistrationToken(instanceIDFCM);
                LoginActivity.requestQueue.add(setFCMToken);
                // Log the token
                Log.e("FirebaseID", task.getResult());
            }
        });
    }

    private void login() {
        // Offline, the animation is stopped and no message is shown.
        if (!ConnectionManager.isNetworkAvailable(parentActivity)){
            AnimationProgressBar.stopAnim(parentActivity);
            return;
        }
        // A new store is installed as the process-wide default on each attempt. Cookies the login
        // response sets through the default handler therefore land here, separate from earlier
        // attempts.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        StringRequest loginReq = new StringRequest(Request.Method.POST, "https://www.backend-service.example/token/login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("Login", response);
                AnimationProgressBar.stopAnim(parentActivity);
                try {
                    JSONObject object = new JSONObject(response);
                    // Read only after the response arrives, when the session cookies have been
                    // stored.
                    List<HttpCookie> cookieList = cookieManager.getCookieStore().getCookies();
                    // A missing "success" throws JSONException, which the catch below reports as a
                    // login error.
                    if (object.getInt("success") == 1) {
                        Toast.makeText(parentActivity, "Logging in", Toast.LENGTH_SHORT).show();
                        // Any missing field throws before anything is saved, so a partial reply
                        // stores no user or cookies.
                        User user = new User(object.getString("user_fname"),
                                object.getString("user_lname"),
                                object.getString("user_email"),
                                object.getString("user_mobile"),
                                object.getInt("user_id"));

                        LoginCookies cookies = new LoginCookies(cookieList);
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", LoginActivity.phoneNumber);
                        bundle.putString("user_id", String.valueOf(object.getInt("user_id")));
                        FirebaseAnalytics.getInstance(parentActivity).logEvent("login", bundle);
                        // Must run before initFCMToken, whose request headers read these stored
                        // cookies.
                        SharedPrefManager.getInstance(parentActivity).userLogin(user, cookies);
                        PasswordFragment.this.initFCMToken();
                        // The credentials are no longer needed once the session is saved, so they
                        // are not kept in static fields.
                        LoginActivity.password = null;
                        LoginActivity.firstName = null;
                        LoginActivity.lastName = null;
                        LoginActivity.phoneNumber = null;
                        firstLoginCheck();
                        if (parentActivity != null) {
                            // The login screen is finished first, so back from CustomerActivity
                            // does not return to it; it starts CustomerActivity even if this
                            // fragment was detached meanwhile.
                            parentActivity.finish();
                            parentActivity.startActivity(new Intent(parentActivity, CustomerActivity.class));
                        }
                    } else {
                        Toast.makeText(parentActivity, "Error logging in", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | NullPointerException jsonException) {
                    Toast.makeText(parentActivity, "Error logging in", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AnimationProgressBar.stopAnim(parentActivity);
                // Only a reply from the server gets a message. A timeout or lost connection leaves
                // networkResponse null and shows nothing.
                if (error != null && error.networkResponse != null) {
                    String status_code = String.valueOf(error.networkResponse.statusCode);
                    try {
                        String json = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        JSONObject errorRes = new JSONObject(json);
                        // Treats 400 or 401 with "success" 0 as wrong credentials.
                        if (errorRes.getInt("success") == 0) {
                            if (status_code.equals("400") || status_code.equals("401")) {
                                Toast.makeText(parentActivity, "Wrong phone no. or password", Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Shown regardless of "success", but only if the 500 body parses as JSON.
                        // An HTML error page throws here and is only logged.
                        if (status_code.equals("500")) {
                            Toast.makeText(parentActivity, "Cannot reach server", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException jsonException) {
                        Log.e("Exception", jsonException.toString());
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Set by the earlier phone step of LoginActivity.
                params.put("mobile", LoginActivity.phoneNumber);
                params.put("pwd", LoginActivity.password);
                params.put("remember", "true");
                return params;
            }
        };
        // Allows 4 s with no retry. A slower server ends in a timeout, which the error listener
        // passes over silently.
        loginReq.setRetryPolicy(new DefaultRetryPolicy(
                4000, // 4 sec Timeout
                0, // 0 retries
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LoginActivity.requestQueue.add(loginReq);

    }

    /**
     * The branch runs while the stored first-login flag reports true. setKeyFirstLogin is called
     * before the rating timestamp is written.
     */
    private void firstLoginCheck() {
        if (SharedPrefManager.getInstance(parentActivity).getFirstLogin()) {
            SharedPrefManager.getInstance(parentActivity).setKeyFirstLogin();
            SharedPrefManager.getInstance(parentActivity).setKeyRatingLastShownDate(new Date().getTime()); //set last rated time to today on first login
        }
    }
}
