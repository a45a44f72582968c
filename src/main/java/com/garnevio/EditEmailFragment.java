/*
 * Lets the user replace the account e-mail. Save validates the typed text, stores it in eMail, and
 * enqueues a prebuilt POST whose parameters and auth headers are read only when Volley sends it.
 * On a success code of 1, the cached User is rewritten with the new address and the fragment pops
 * itself off ProfileActivity's static fragmentManager. Other codes, malformed JSON and network
 * errors only show a toast. The fragment relies on a ProfileActivity host: it uses that class's
 * static requestQueue and calls updateDetails on it when detaching.
 */
package com.garnevio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditEmailFragment extends Fragment {
    private FragmentActivity parentActivity;
    CallActivity callActivity;
    private String eMail;

    /**
     * Built once when the fragment is created and re-added to the queue on each valid Save.
     * getParams and getHeaders run at send time, so eMail must be set before add, and the tokens
     * are whatever SharedPrefManager holds at that moment.
     */
    private StringRequest changeEMail = new StringRequest(Request.Method.POST, "https://www.rideapp.example/api/profile/change_email", new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // The animation is stopped first, so it ends on every branch below, including a JSON
            // failure.
            AnimationProgressBar.stopAnim(parentActivity);
            Log.e("changeEMail", response);
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.getInt("success") == 1) {
                    Toast.makeText(parentActivity, "E-Mail changed", Toast.LENGTH_SHORT).show();
                    // The cached user is re-saved through userLogin together with the current
                    // cookies, so only the email changes and the session tokens are kept.
                    User user = SharedPrefManager.getInstance(parentActivity).getUser();
                    LoginCookies loginCookies = SharedPrefManager.getInstance(parentActivity).getLogin();
                    user.setEmail(eMail);
                    SharedPrefManager.getInstance(parentActivity).userLogin(user, loginCookies);
                    // Cleared only after success. The body was already built when sending, and the
                    // next Save reads the text field again.
                    eMail = null;
                    ProfileActivity.fragmentManager.popBackStack();
                } else if(obj.getInt("success") == -2){
                    Toast.makeText(parentActivity, "Error! Drivers cannot change E-Mail", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(parentActivity, "Error! Please try later", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                Toast.makeText(parentActivity, "Error! Please try later", Toast.LENGTH_SHORT).show();
            }
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            AnimationProgressBar.stopAnim(parentActivity);
            Log.e("changeEMail", error.toString());
            Toast.makeText(parentActivity, "Error! Please try later", Toast.LENGTH_SHORT).show();
        }
    }) {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            LoginCookies loginCookies = SharedPrefManager.getInstance(parentActivity).getLogin();
            // Both headers come from the stored login: the CSRF token, and the access token sent
            // as a Bearer credential.
            headers.put("X-CSRF-Token", loginCookies.getCsrfAccessCookie());
            headers.put("Authorization", "Bearer " + loginCookies.getAccessCookie());
            return headers;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("email", eMail);
            return params;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_email, container, false);
        final TextInputEditText email = rootView.findViewById(R.id.email);
        final Button save = rootView.findViewById(R.id.save);
        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);

        toolbar.setNavigationIcon(R.drawable.back_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.fragmentManager.popBackStack();
            }
        });

        // The current address appears only as a hint, so the field starts empty, and pressing Save
        // without typing hits the empty check.
        email.setHint(SharedPrefManager.getInstance(parentActivity).getUser().getEmail());
        email.setHintTextColor(Color.GRAY);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eMail = email.getText().toString();
                if (TextUtils.isEmpty(eMail)) {
                    Toast.makeText(parentActivity, "Enter new email first", Toast.LENGTH_SHORT).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(eMail).matches()) {
                    Toast.makeText(parentActivity, "Invalid email", Toast.LENGTH_SHORT).show();
                } else {
                    AnimationProgressBar.startAnim(parentActivity);
                    ProfileActivity.requestQueue.add(changeEMail);
                }
            }
        });

        return rootView;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        parentActivity = getActivity();
        if (parentActivity instanceof ProfileActivity) {
            // callActivity is set only when the host is a ProfileActivity, and onDetach
            // dereferences it, so this fragment depends on being hosted there.
            callActivity = (CallActivity) parentActivity;
        }
        // A 4000 ms timeout with zero retries means a slow server produces a single error toast
        // rather than a repeated POST.
        changeEMail.setRetryPolicy(new DefaultRetryPolicy(4000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    @Override
    public void onDetach() {
        super.onDetach();
        callActivity.updateDetails();
    }
}
