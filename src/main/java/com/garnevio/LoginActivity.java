package com.garnevio;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;

/**
 * Hosts the sign-up and login fragments; static fields carry the entered details between them.
 */
public class LoginActivity extends FragmentActivity {

    /**
     * Static so fragments can navigate without a reference to this activity; reset on each
     * onCreate.
     */
    static FragmentManager fragmentManager;
    static volatile String firstName;
    static volatile String lastName;
    static volatile String countryCode;
    static volatile String phoneNumber;
    static volatile String password;
    static volatile RequestQueue requestQueue;//single queue, shared through this static field

    /**
     * Adds to the back stack so back or popBackStack returns to the previous step with the reverse
     * slide.
     */
    static void replaceFragmentWithAnimation(Fragment fragment){
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_right_enter,R.anim.slide_left_exit,R.anim.slide_left_enter,R.anim.slide_right_exit);
        transaction.replace(R.id.frameLayout1,fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Already logged-in users go straight to CustomerActivity, and nothing else is set up.
        if(SharedPrefManager.getInstance(this).isLoggedIn() ) {
            finish();
            startActivity(new Intent(LoginActivity.this,CustomerActivity.class));
            return;
        }
        setContentView(R.layout.activity_login);

        fragmentManager = getSupportFragmentManager();
        // A recreated activity (e.g. on rotation) keeps the step its fragment manager restored.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.frameLayout1,new LandingFragment());
            // Animations are set after replace, so they do not apply to this replace; only later
            // operations in the transaction would use them.
            transaction.setCustomAnimations(R.anim.slide_right_enter,R.anim.slide_left_exit);
            transaction.commit();
        }
        ServerURL.subscribeToTopic("default");
        // Fragments of this activity queue on the app's one Volley queue via the static field.
        requestQueue = ConnectionManager.getRequestQueue(LoginActivity.this);
    }
}
