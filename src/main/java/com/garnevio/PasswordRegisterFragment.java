/*
 * Collects the password for a new customer account, registers the account and, once the server
 * accepts it, logs in with the same credentials and opens the customer screen. The continue button
 * copies the password into LoginActivity's static fields. register sends those fields together
 * with the name and phone number stored there. On success, loginUser sends the phone and password
 * again and saves the returned user and cookies through SharedPrefManager, and initFCMToken
 * reports the push token using those saved cookies. A progress animation starts on the button
 * press and is stopped by every outcome of either request.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordRegisterFragment extends Fragment {
    /**
     * Input for the new password; its text is copied to LoginActivity.password on each continue
     * press, and the keyboard show and hide calls use it as their target.
     */
    private EditText password;
    /**
     * Host activity captured in onAttach; onCreate, every network callback and the final screen
     * switch go through this field rather than calling getActivity().
     */
    private FragmentActivity parentActivity;
    /**
     * Obtained in onCreate and used by onPause and onResume, which both run later in the fragment
     * lifecycle.
     */
    private InputMethodManager inputMethodManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_password_register, container, false);
        password = view.findViewById(R.id.password2);
        Toolbar toolbar = view.findViewById(R.id.toolbar5);
        toolbar.setNavigationIcon(R.drawable.back);
        Button btn = view.findViewById(R.id.continue6);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The password is stored before it is checked, so a short entry still replaces the
                // static value; for example "abc12" (5 characters) only gets the error below,
                // while "abc123" starts registration.
                LoginActivity.password = password.getText().toString();
                if (LoginActivity.password.length() >= 6) {
                    AnimationProgressBar.startAnim(parentActivity);
                    // register only checks the network and queues a Volley request, so the result
                    // comes back through the request's listeners rather than from this thread.
                    new Thread(() -> register()).start();
                } else {
                    password.setError("Please enter at least 6 characters");
                }
            }
        });
        password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the field clears the length error set by the continue button.
                password.setError(null);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops the previous step from LoginActivity's shared fragment back stack.
                LoginActivity.fragmentManager.popBackStack();
            }
        });
        return view;
    }

    private void register() {
        // Without a network the spinner is stopped and nothing is sent, so pressing continue again
        // retries from scratch.
        if (!ConnectionManager.isNetworkAvailable(parentActivity)) {
            AnimationProgressBar.stopAnim(parentActivity);
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.service.example/api/register_cust", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("RegResponse", response);
                AnimationProgressBar.stopAnim(parentActivity);
                try {
                    // The success body is a JSON array whose first object carries a response code;
                    // 0 means the account was created, and any other code or a parse failure ends
                    // in the same error toast.
                    JSONArray json = new JSONArray(response);

                    if (json.getJSONObject(0).getInt("response") == 0) {
                        Toast.makeText(parentActivity, "Registered successfully as customer", Toast.LENGTH_SHORT).show();
                        Bundle bundle = new Bundle();
                        bundle.putString("phone", LoginActivity.phoneNumber);
                        FirebaseAnalytics.getInstance(parentActivity).logEvent("new_reg", bundle);
                        // loginUser reuses the phone number and password still held in
                        // LoginActivity, so those statics must not be cleared before this point.
                        loginUser();
                    } else {
                        Toast.makeText(parentActivity, "Error registering", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | NullPointerException e) {
                    Toast.makeText(parentActivity, "Error registering", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AnimationProgressBar.stopAnim(parentActivity);
                // Only errors that carry an HTTP response are reported; a timeout or a failed
                // connection without one just stops the spinner.
                if (error != null && error.networkResponse != null) {
                    String responseCode = String.valueOf(error.networkResponse.statusCode);
                    try {
                        String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                        // The error body must be a JSON object with an integer success field;
                        // otherwise the exception is logged and no toast appears, including for
                        // status 500, because that check sits inside the same try.
                        JSONObject data = new JSONObject(responseBody);
                        if (data.getInt("success") == 0) {
                            // For example, status 401 with a body of {"success":0} shows the wrong
                            // phone or password message, while the same status with success 1
                            // shows nothing.
                            if (responseCode.equals("400") || responseCode.equals("401")) {
                                Toast.makeText(parentActivity, "Wrong phone no. or password" + "\nError code " + responseCode, Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (responseCode.equals("500")) {
                            Toast.makeText(parentActivity, "Cannot reach server" + "\nError code " + responseCode, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Log.e("Exception", e.toString());
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("fname", LoginActivity.firstName);
                params.put("lname", LoginActivity.lastName);
                // The email is always sent empty; the other values come from LoginActivity's
                // static state filled by earlier steps and are read when Volley builds the request
                // body.
                params.put("email", "");
                params.put("mobile", LoginActivity.phoneNumber);
                params.put("pwd", LoginActivity.password);
                return params;
            }
        };
        // A 4-second timeout with zero retries gives exactly one attempt, so a slow server goes to
        // the error listener instead of the registration being sent twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                4000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LoginActivity.requestQueue.add(stringRequest);
    }

    private void loginUser() {
        // A fresh cookie manager that accepts all cookies becomes the process-wide default before
        // the request is queued, and the cookie list read in onResponse comes from its store.
        CookieManager cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cookieManager);
        StringRequest myReq = new StringRequest(Request.Method.POST, "https://www.service.example/token/login",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        Log.e("LoginResponse", response);
                        AnimationProgressBar.stopAnim(parentActivity);
                        try {
                            JSONObject json = new JSONObject(response);
                            // Cookies are read before the success check but are kept only when
                            // success is 1.
                            List<HttpCookie> cookiesList = cookieManager.getCookieStore().getCookies();
                            if (json.getInt("success") == 1) {
                                Toast.makeText(parentActivity, "Logging in", Toast.LENGTH_SHORT).show();
                                // If any of these five fields is missing, a JSONException is
                                // thrown and the error toast follows; nothing has been saved yet,
                                // although the "Logging in" toast has already appeared.
                                User user = new User(
                                        json.getString("user_fname"),
                                        json.getString("user_lname"),
                                        json.getString("user_email"),
                                        json.getString("user_mobile"),
                                        json.getInt("user_id")
                                );
                                LoginCookies loginCookies = new LoginCookies(cookiesList);
                                Bundle bundle = new Bundle();
                                bundle.putString("phone", LoginActivity.phoneNumber);
                                bundle.putString("user_id", String.valueOf(json.getInt("user_id")));
                                FirebaseAnalytics.getInstance(parentActivity).logEvent("login", bundle);
                                // The login must be saved before initFCMToken, because that
                                // request's headers read the saved cookies back from
                                // SharedPrefManager.
                                SharedPrefManager.getInstance(parentActivity).userLogin(user, loginCookies);
                                //set FCM token
                                initFCMToken();
                                // The statics are cleared only after a successful login, so both
                                // requests' getParams still see them; after a failed login they
                                // stay set for another attempt.
                                LoginActivity.password = null;
                                LoginActivity.firstName = null;
                                LoginActivity.lastName = null;
                                LoginActivity.phoneNumber = null;
                                // Started from the activity, which still holds it if the user has
                                // left this step (detaching the fragment) in the meantime.
                                if (parentActivity != null) {
                                    parentActivity.finish();
                                    parentActivity.startActivity(new Intent(parentActivity, CustomerActivity.class));
                                }
                            } else {
                                Toast.makeText(parentActivity, "Error logging in", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException | NullPointerException e) {
                            Toast.makeText(parentActivity, "Error logging in", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        AnimationProgressBar.stopAnim(parentActivity);
                        // As in register, only HTTP error responses are handled: the body is
                        // logged, and only status 500 shows a toast.
                        if (error != null && error.networkResponse != null) {
                            String responseCode = String.valueOf(error.networkResponse.statusCode);
                            String responseBody = new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            Log.e("LoginError", responseBody);
                            if (responseCode.equals("500")) {
                                Toast.makeText(parentActivity, "Cannot reach server", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobile", LoginActivity.phoneNumber);
                params.put("pwd", LoginActivity.password);
                // remember is sent as the text "true"; the phone number and password are the
                // values that registration has just used.
                params.put("remember", "true");
                return params;
            }
        };
        // The same single 4-second attempt as the registration request.
        myReq.setRetryPolicy(new DefaultRetryPolicy(
                4000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        LoginActivity.requestQueue.add(myReq);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard opened in onResume, using the password field's window token.
        inputMethodManager.hideSoftInputFromWindow(password.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested first because showSoftInput acts on the focused view; the show call
        // is posted 50 ms later to the field so it runs after the focus request.
        password.requestFocus();
        password.postDelayed(new Runnable() {

            @Override
            public void run() {
                inputMethodManager.showSoftInput(password, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 50);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so parentActivity is already set here.
        inputMethodManager = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        parentActivity = getActivity();
    }

    /**
     * Fetches the Firebase messaging token asynchronously, passes it to the Freshchat SDK and
     * posts it to the server with the saved login headers; a failed fetch is only logged.
     */
    private void initFCMToken() {
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // When the token fetch fails, neither the server nor Freshchat receives
                        // anything.
                        if (!task.isSuccessful()) {
                            Log.w("FirebaseToken", "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        String instanceIDFCM = task.getResult();
                        StringRequest updateFCM = new StringRequest(Request.Method.POST, "https://www.service.example/token/login/set_fcm", new Response.Listener<String>() {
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

                            @Override
                            public Map<String, String> getHeaders() {
                                Map<String, String> headers = new HashMap<>();
                                // Headers are built when Volley dispatches the request, so they
                                // use the login saved in loginUser; the CSRF and bearer values
                                // come from the stored cookies.
                                LoginCookies loginCookie = SharedPrefManager.getInstance(parentActivity).getLogin();
                                headers.put("X-CSRF-Token", loginCookie.getCsrfAccessCookie());
                                headers.put("Authorization", "Bearer " + loginCookie.getAccessCookie());
                                return headers;
                            }
                        };
                        // Freshchat receives the token as soon as the fetch succeeds, whether or
                        // not the server upload later succeeds.
                        Freshchat.getInstance(parentActivity).setPushRegistrationToken(instanceIDFCM);
                        LoginActivity.requestQueue.add(updateFCM);
                        Log.e("FirebaseID", task.getResult());
                    }
                });
    }
}
