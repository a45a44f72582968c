/*
 * Runs one step of the login flow inside LoginActivity's fragment stack. When created, it asks the
 * backend to text a one-time code to the number held in LoginActivity's static fields. On Verify,
 * it posts the typed code and, if the code is accepted, replaces itself with the fragment that
 * nextStep() returns. Both requests go through otpRequest, which picks the endpoint and the form
 * fields from whether otp is null, and both use LoginActivity.requestQueue. parentActivity is
 * captured in onAttach, which runs before onCreate, so the first request can already show the
 * spinner and toasts.
 */
package com.garnevio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OTP step of a known number: sends a code by SMS to the entered number, checks the typed code
 * and goes on to nextStep(). OtpRegisterFragment differs only in nextStep().
 */
public class OtpFragment extends Fragment {

    private TextInputEditText otpView;
    /**
     * Set in onAttach. Android attaches a fragment before calling onCreate, so the send request
     * made in onCreate already has an activity for the spinner and toasts.
     */
    private FragmentActivity parentActivity;

    /**
     * The fragment shown after a correct code. It is package-private so a subclass can override
     * it, as OtpRegisterFragment does.
     */
    Fragment nextStep() {
        return new PasswordFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sent once per fragment, not again when the user comes back to this step.
        otpRequest("send", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_otp, container, false);
        otpView = rootView.findViewById(R.id.otp);
        TextView codeSent = rootView.findViewById(R.id.codeSent);
        // With countryCode "91" and phoneNumber "9876543210", this reads "Code sent to +91
        // 9876543210".
        codeSent.setText("Code sent to +" + LoginActivity.countryCode + " " + LoginActivity.phoneNumber);

        Toolbar toolbar = rootView.findViewById(R.id.toolbarOtp);
        toolbar.setNavigationIcon(R.drawable.back);
        // Back pops LoginActivity's back stack and returns to the previous login step; no code is
        // resent.
        toolbar.setNavigationOnClickListener(v -> LoginActivity.fragmentManager.popBackStack());

        Button verify = rootView.findViewById(R.id.verify);
        verify.setOnClickListener(v -> {
            String otp = otpView.getText().toString();
            // An empty code only marks the field with an error; nothing is posted.
            if (otp.isEmpty())
                otpView.setError("Please enter the code");
            else
                otpRequest("verify", otp);
        });
        return rootView;
    }

    /**
     * Posts to /token/otp/send when otp is null, else to /token/otp/verify.
     */
    private void otpRequest(String path, String otp) {
        // Shown before the request is queued; both the response path and the error path stop it.
        AnimationProgressBar.startAnim(parentActivity);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.rideapp.example/token/otp/" + path,
                response -> {
                    AnimationProgressBar.stopAnim(parentActivity);
                    try {
                        // A reply without an integer success key throws into the catch, which
                        // shows the toast below for a send as well as for a verify.
                        boolean success = new JSONObject(response).getInt("success") == 1;
                        // For a send, only failure is reported, and on success the user simply
                        // types the code. For a verify, success moves on and failure marks the
                        // field.
                        if (otp == null) {
                            if (!success)
                                Toast.makeText(parentActivity, "Could not send code", Toast.LENGTH_SHORT).show();
                        } else if (success)
                            LoginActivity.replaceFragmentWithAnimation(nextStep());
                        else
                            otpView.setError("Wrong code");
                    } catch (JSONException e) {
                        Toast.makeText(parentActivity, "Error verifying code", Toast.LENGTH_SHORT).show();
                    }
                },
                error -> {
                    AnimationProgressBar.stopAnim(parentActivity);
                    Toast.makeText(parentActivity, "Cannot reach server", Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Every request carries mobile; a send adds country_code and a verify adds the
                // typed otp.
                params.put("mobile", LoginActivity.phoneNumber);
                if (otp == null)
                    params.put("country_code", LoginActivity.countryCode);
                else
                    params.put("otp", otp);
                return params;
            }
        };
        // No retries: a second send would replace the code just sent.
        request.setRetryPolicy(new DefaultRetryPolicy(4000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on LoginActivity's static queue, which must already be set when this fragment is
        // created, because onCreate sends at once.
        LoginActivity.requestQueue.add(request);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // getActivity() is non-null once attached; the value is kept so the Volley callbacks can
        // use it.
        parentActivity = getActivity();
    }
}
