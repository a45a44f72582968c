/*
 * First step of phone login: collects a 10-digit mobile number and a country code, asks the server
 * whether the number is known, and moves to OtpFragment for known numbers or OtpRegisterFragment
 * otherwise. The entered number and country code live in static fields on LoginActivity, so the
 * text survives back navigation and new instances. Navigation goes through LoginActivity's
 * fragment manager and replaceFragmentWithAnimation. parentActivity is captured in onAttach, which
 * runs before onCreate and onCreateView, and both of these depend on it. The keyboard is shown on
 * resume and hidden on pause and when leaving through the toolbar.
 */
package com.garnevio;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rilixtech.CountryCodePicker;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberFragment extends Fragment {
    private EditText phoneNumber;
    private CountryCodePicker countryCodePicker;
    /**
     * Set in onAttach. onCreate and onCreateView use it, relying on onAttach coming first in the
     * fragment lifecycle.
     */
    private FragmentActivity parentActivity;
    /**
     * Written only by the continue button before the request starts, and read afterwards by the
     * request's getParams.
     */
    private String phoneNo;
    private InputMethodManager inputMethodManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inputMethodManager = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_number, container, false);

        // Resizes the window for the soft keyboard instead of panning it.
        parentActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        phoneNumber = rootView.findViewById(R.id.phoneNumber);
        countryCodePicker = rootView.findViewById(R.id.cpp);
        phoneNumber.requestFocus();

        Toolbar toolbar = rootView.findViewById(R.id.toolbar2);
        toolbar.setNavigationIcon(R.drawable.back);

        Button continueButton = rootView.findViewById(R.id.continue1);

        // Refills the number typed earlier, for example after returning from a later login step.
        if (LoginActivity.phoneNumber!=null)
            phoneNumber.setText(LoginActivity.phoneNumber);

        //To reset error if phone number is clicked
        phoneNumber.setOnClickListener(view -> phoneNumber.setError(null));
        phoneNumber.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Copies the field into the shared static on each key event. Returning false
                // leaves the key to be handled by the EditText as usual.
                LoginActivity.phoneNumber = phoneNumber.getText().toString();
                return false;
            }
        });

        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
            phoneNumber.setShowSoftInputOnFocus(true);

        //Click on next ->
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                phoneNo=phoneNumber.getText().toString();

                // Accepts exactly 10 characters whose first is 6, 7, 8 or 9. "9876543210" passes,
                // "5123456789" gets "Number cannot start with 5", and "12345" gets the length
                // message. An empty field fails the length test first, so charAt(0) is never
                // reached on it.
                if (phoneNo.length()==10 && ("6789".indexOf(phoneNo.charAt(0))!=-1)) {
                    LoginActivity.phoneNumber=phoneNo;
                    LoginActivity.countryCode=countryCodePicker.getSelectedCountryCode();
                    if (ConnectionManager.isNetworkAvailable(parentActivity)) {
                        AnimationProgressBar.startAnim(parentActivity);
                        // checkPhoneInDB only builds and enqueues the request, so this thread ends
                        // right after that. The reply is handled by the request's listeners.
                        new Thread(() -> checkPhoneInDB()).start();
                    }
                }
                else if(phoneNo.length()!=10)
                    phoneNumber.setError("Please enter 10 digit phone number");
                else
                    phoneNumber.setError("Number cannot start with "+phoneNo.charAt(0));
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(parentActivity);
                // Returns to the previous login step through LoginActivity's shared fragment
                // manager.
                LoginActivity.fragmentManager.popBackStack();
            }
        });
        return rootView;
    }

    /**
     * Takes the window token from whichever view has focus. With no focused view the hide call is
     * skipped.
     */
    public void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * Posts the number as the form field mobile. A reply with exists equal to 1 leads to
     * OtpFragment and any other value to OtpRegisterFragment. A reply that is not JSON or lacks
     * exists shows an error toast.
     */
    private void checkPhoneInDB() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://www.rideapp.example/token/exists",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("PhoneCheck",response);
                Log.e("CCode",LoginActivity.countryCode);

                AnimationProgressBar.stopAnim(parentActivity);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Fragment fragment;
                    if (jsonObject.getInt("exists")==1)
                        fragment = new OtpFragment();
                    else fragment = new OtpRegisterFragment();
                    LoginActivity.replaceFragmentWithAnimation(fragment);
                } catch (JSONException | NullPointerException e) {
                    Toast.makeText(parentActivity, "Error logging in",Toast.LENGTH_SHORT).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        AnimationProgressBar.stopAnim(parentActivity);
                        // A timeout or lost connection has no networkResponse, so only the
                        // animation stops. With a response, only status 500 shows a toast, and
                        // every status logs the body.
                        if(error!=null && error.networkResponse!=null) {
                            String errorCode=String.valueOf(error.networkResponse.statusCode);
                            String errorMessage=new String(error.networkResponse.data, StandardCharsets.UTF_8);
                            if(errorCode.equals("500"))
                                Toast.makeText(parentActivity,"Server could not be reached\nError code "+errorCode,Toast.LENGTH_SHORT).show();
                            Log.e("PhoneError", errorMessage);
                        }
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The validated number; the shared field follows every key press in the field.
                params.put("mobile", phoneNo);
                return params;
            }
        };
        // 4000 ms timeout with no retries, so the user waits at most about four seconds per
        // attempt.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                4 * 1000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        LoginActivity.requestQueue.add(strReq);
    }

    @Override
    public void onActivityCreated(Bundle instance){
        super.onActivityCreated(instance);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the keyboard whenever the fragment stops being in the foreground.
        inputMethodManager.hideSoftInputFromWindow(phoneNumber.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onResume() {
        super.onResume();
        phoneNumber.requestFocus();
        // Restores the shared number, which may have changed while the fragment was paused.
        if (LoginActivity.phoneNumber!=null)
            phoneNumber.setText(LoginActivity.phoneNumber);
        // Posts the keyboard request 50 ms later so it runs after the focus request and restored
        // text above.
        phoneNumber.postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(phoneNumber, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 50L);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        parentActivity=getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the field when the fragment leaves its activity. LoginActivity.phoneNumber keeps
        // its value, so a new instance refills from it.
        phoneNumber.setText("");
    }
}
