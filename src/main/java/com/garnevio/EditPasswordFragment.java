/*
 * Lets the user change their password by sending the old and new passwords to the server. The
 * continue button reads both fields into oldPass and newPass, checks them locally, then queues one
 * prebuilt POST whose getParams reads those fields when it is sent. The response handler maps the
 * server's success code to a message and, on success, clears the fields and pops back. onAttach
 * has to run before any request, because it sets parentActivity, which the toasts and the
 * stored-cookie lookup use.
 */
package com.garnevio;

import android.content.Context;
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

public class EditPasswordFragment extends Fragment {

    private FragmentActivity parentActivity;
    /**
     * Both passwords are held between the click that validates them and the moment the queued
     * request builds its body, and are cleared after a successful change.
     */
    private String oldPass;
    private String newPass;
    /**
     * Built once per fragment and added to the queue again for each valid attempt.
     */
    private StringRequest changePass = new StringRequest(
            Request.Method.POST,
            "https://www.rideapp.example/api/profile/change_pwd",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("changePass",response);
                    AnimationProgressBar.stopAnim(parentActivity);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A success value of 1 means changed and 0 means the old password did not
                        // match. Any other value or an unparseable body shows the generic error,
                        // and in those cases the screen stays open for a retry.
                        if (jsonObject.getInt("success") == 1){
                            Toast.makeText(parentActivity, "Password changed", Toast.LENGTH_SHORT).show();
                            oldPass = null;
                            newPass = null;
                            ProfileActivity.fragmentManager.popBackStack();
                        }
                        else if(jsonObject.getInt("success") == 0){
                            Toast.makeText(parentActivity, "Incorrect password", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            Toast.makeText(parentActivity, "Error! Please try later", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(parentActivity, "Error! Please try later", Toast.LENGTH_SHORT).show();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AnimationProgressBar.stopAnim(parentActivity);
                    Log.e("changePass",error.toString());
                    Toast.makeText(parentActivity, "Error! Please try later", Toast.LENGTH_SHORT).show();
                }
            }
    ){
        @Override
        public Map<String, String> getHeaders()  {
            Map<String,String> params = new HashMap<>();

            LoginCookies loginCookies = SharedPrefManager.getInstance(parentActivity).getLogin();
            params.put("X-CSRF-Token", loginCookies.getCsrfAccessCookie());
            params.put("Authorization", "Bearer " + loginCookies.getAccessCookie());

            return params;
        }



        @Override
        protected Map<String,String> getParams(){
            Map<String,String> params = new HashMap<String, String>();
            params.put("oldpwd", oldPass);
            params.put("newpwd", newPass);

            return params;
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_password, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_black);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.fragmentManager.popBackStack();
            }
        });

        final TextInputEditText password = view.findViewById(R.id.password);
        final TextInputEditText oldPassword = view.findViewById(R.id.passwordOld);
        Button continue4 = view.findViewById(R.id.continue4);

        continue4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newPass = password.getText().toString();
                oldPass = oldPassword.getText().toString();

                // Each password needs at least 6 characters, for example "abc12" is refused and
                // "abc123" passes. The old password is checked first, so when both are too short
                // only the old-password message appears.
                if (TextUtils.isEmpty(oldPass) || oldPass.length() < 6) {
                    Toast.makeText(parentActivity, "Old Password must have at least 6 characters", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(newPass) || newPass.length() < 6) {
                    Toast.makeText(parentActivity, "New Password must have at least 6 characters", Toast.LENGTH_SHORT).show();

                } else {
                    AnimationProgressBar.startAnim(parentActivity);
                    ProfileActivity.requestQueue.add(changePass);
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        parentActivity = getActivity();
        // Sets a 4000 ms timeout with no retries, so each failed attempt reaches the error
        // listener exactly once and the progress animation is stopped there.
        changePass.setRetryPolicy(new DefaultRetryPolicy(
                4000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
}
