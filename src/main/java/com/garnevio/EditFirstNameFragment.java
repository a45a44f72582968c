/*
 * Lets the user change their first name. Save stores the typed first name and the cached last name
 * in fields, then enqueues a prebuilt POST that reads both fields, plus auth headers from
 * SharedPrefManager, when Volley sends it. A success code of 1 updates only the cached User's
 * first name and pops the fragment off ProfileActivity's static fragmentManager. Code -2, other
 * codes, bad JSON and network errors show toasts. The host must be a ProfileActivity, whose static
 * requestQueue is used and whose updateDetails runs when the fragment detaches.
 */
package com.garnevio;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

public class EditFirstNameFragment extends Fragment {
    private FragmentActivity parentActivity;
    private CallActivity callActivity;

    /**
     * Staging fields. The click handler sets them, and getParams reads them later on the send
     * path.
     */
    private String fname;
    private String lname;

    /**
     * Created with the fragment and reused for every Save, so the parameters always reflect the
     * most recent click, not the values at construction.
     */
    private StringRequest changeFName = new StringRequest(Request.Method.POST, "https://www.rideapp.example/api/profile/change_name", new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Logging comes before the animation stop, but both run before parsing, so every
            // branch ends the progress animation.
            Log.e("ChangeFName", response);
            AnimationProgressBar.stopAnim(parentActivity);
            try {
                JSONObject obj = new JSONObject(response);
                if (obj.getInt("success") == 1) {
                    Toast.makeText(parentActivity, "First name changed", Toast.LENGTH_SHORT).show();
                    User user = SharedPrefManager.getInstance(parentActivity).getUser();
                    LoginCookies loginCookies = SharedPrefManager.getInstance(parentActivity).getLogin();
                    // Only the first name is written back, because the lname that was sent came
                    // from this same cache and already matches it.
                    user.setfName(fname);
                    SharedPrefManager.getInstance(parentActivity).userLogin(user, loginCookies);
                    // Both staging fields are cleared only on success; on failure they keep the
                    // last attempt until the next click overwrites them.
                    lname = null;
                    fname = null;
                    ProfileActivity.fragmentManager.popBackStack();
                } else if(obj.getInt("success") == -2){
                    Toast.makeText(parentActivity, "Error! Drivers cannot change Name", Toast.LENGTH_SHORT).show();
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
            Log.e("ChangeFName", error.toString());
            Toast.makeText(parentActivity, "Error! Please try later", Toast.LENGTH_SHORT).show();
        }
    }) {
        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = new HashMap<>();
            LoginCookies loginCookies = SharedPrefManager.getInstance(parentActivity).getLogin();
            // Headers are built from the login stored at send time: the CSRF token and a Bearer
            // access token.
            headers.put("X-CSRF-Token", loginCookies.getCsrfAccessCookie());
            headers.put("Authorization", "Bearer " + loginCookies.getAccessCookie());
            return headers;
        }

        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            // The endpoint receives both names. lname is the unchanged cached value, so the full
            // name sent is the new first name plus the existing last name.
            params.put("fname", fname);
            params.put("lname", lname);
            return params;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_first_name, container, false);

        final Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_black);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.fragmentManager.popBackStack();
            }
        });

        final TextInputEditText firstName = rootView.findViewById(R.id.first);
        Button save = rootView.findViewById(R.id.save);

        // The current first name is only a hint, so an untouched field is empty and is rejected
        // below.
        firstName.setHint(SharedPrefManager.getInstance(parentActivity).getUser().getfName());
        firstName.setHintTextColor(Color.GRAY);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fname = firstName.getText().toString();
                // The last name is read from the cache at click time, so it reflects any change
                // saved before this click.
                lname = SharedPrefManager.getInstance(parentActivity).getUser().getlName();
                // Only emptiness is checked. TextUtils.isEmpty does not trim, so a name made of
                // spaces passes and is sent.
                if (TextUtils.isEmpty(fname)) {
                    Toast.makeText(parentActivity, "Enter new name first", Toast.LENGTH_SHORT).show();
                } else {
                    AnimationProgressBar.startAnim(parentActivity);
                    ProfileActivity.requestQueue.add(changeFName);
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
            // Assigned only for a ProfileActivity host; onDetach calls updateDetails on it
            // unconditionally.
            callActivity = (CallActivity) parentActivity;
        }
        // A 4000 ms timeout with zero retries means one attempt per click, and any timeout goes
        // straight to the error listener.
        changeFName.setRetryPolicy(new DefaultRetryPolicy(4000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callActivity.updateDetails();
    }
}
