/*
 * Lets the user change their last name from the profile screen and sends it to the server together
 * with the stored first name. onAttach records the host activity and sets the request's retry
 * policy. The save button copies the typed last name and the stored first name into fields, and
 * getParams reads those fields when the queued request is sent. On success the handler writes the
 * new last name into the locally stored user and pops back, and onDetach then asks the host to
 * refresh its details.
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

public class EditLastNameFragment extends Fragment {

    /**
     * Set on the save click and read both by getParams and by the success handler, which stores it
     * and then clears it.
     */
    private String lname;
    private FragmentActivity parentActivity;
    /**
     * Copied from the stored user on save and sent unchanged, so the server receives both parts of
     * the name.
     */
    private String fname;
    /**
     * Assigned only when the host is a ProfileActivity; onDetach uses it to refresh the profile
     * display.
     */
    CallActivity callActivity;
    /**
     * One POST request built per fragment and added to the queue again on each valid save; its
     * callbacks read the fields at send and response time, not at construction.
     */
    private StringRequest changeLName = new StringRequest(
            Request.Method.POST,
            "https://www.rideapp.example/api/profile/change_name",
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("changeLName",response);
                    AnimationProgressBar.stopAnim(parentActivity);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // A success value of 1 means the name changed and -2 means driver accounts
                        // may not rename. Any other value, or a body without an integer success,
                        // shows the generic error.
                        if(jsonObject.getInt("success")==1){
                            Toast.makeText(parentActivity, "Last name changed", Toast.LENGTH_SHORT).show();
                            // userLogin takes both the user and the cookies, so both are read back
                            // and saved together with only the last name altered.
                            User user = SharedPrefManager.getInstance(parentActivity).getUser();
                            LoginCookies loginCookies = SharedPrefManager.getInstance(parentActivity).getLogin();
                            user.setlName(lname);
                            SharedPrefManager.getInstance(parentActivity)
                                    .userLogin(user,loginCookies);
                            lname=null;
                            fname=null;
                            ProfileActivity.fragmentManager.popBackStack();
                        }
                        else if(jsonObject.getInt("success")==-2){
                            Toast.makeText(parentActivity, "Error! Drivers cannot change Name", Toast.LENGTH_SHORT).show();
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
                    Log.e("changeLName",error.toString());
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
            params.put("fname", fname);
            params.put("lname", lname);

            return params;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_edit_last_name, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back_black);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.fragmentManager.popBackStack();
            }
        });

        final TextInputEditText lastName = view.findViewById(R.id.last);
        final Button save = view.findViewById(R.id.save);

        // The current last name is shown as grey hint text, not filled-in text, so an untouched
        // field reads as empty and save is refused.
        lastName.setHint(SharedPrefManager.getInstance(parentActivity).getUser().getlName());
        lastName.setHintTextColor(Color.GRAY);

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lname = lastName.getText().toString();
                fname = SharedPrefManager.getInstance(parentActivity).getUser().getfName();
                // Only an empty field is refused here, with no request sent; any other text goes
                // to the server.
                if (TextUtils.isEmpty(lname)) {
                    Toast.makeText(parentActivity, "Enter new name first", Toast.LENGTH_SHORT).show();
                } else {
                    AnimationProgressBar.startAnim(parentActivity);
                    ProfileActivity.requestQueue.add(changeLName);
                }
            }
        });

        return view;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        parentActivity = getActivity();

        if(parentActivity instanceof ProfileActivity){
            callActivity = (CallActivity)parentActivity;
        }

        // Sets a 4000 ms timeout with zero retries, so a slow reply fails once and reaches the
        // error listener, which stops the progress animation.
        changeLName.setRetryPolicy(new DefaultRetryPolicy(
                4000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Runs on every detach, whether or not the name changed.
        callActivity.updateDetails();
    }
}
