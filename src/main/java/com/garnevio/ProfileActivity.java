/*
 * Shows the stored user's first name, last name, email and phone, plus a fixed password mask, and
 * opens an edit fragment when a field's edit button is tapped. The fields are refreshed from
 * SharedPrefManager in onResume, and updateDetails reruns that refresh for callers holding this
 * activity as a CallActivity. The fragment manager and request queue are static fields set in
 * onCreate, and the static replaceFragmentWithAnimation depends on the fragment manager being set.
 */
package com.garnevio;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.RequestQueue;

public class ProfileActivity extends FragmentActivity implements CallActivity
{
    private TextView fName;
    private TextView lName;
    private TextView phNo;
    private TextView email;
    private TextView pass;
    /**
     * Static and assigned in onCreate. replaceFragmentWithAnimation is static and reads it, so it
     * can only run after onCreate.
     */
    static FragmentManager fragmentManager;
    /**
     * Static queue obtained from ConnectionManager in onCreate.
     */
    static RequestQueue requestQueue;
    static private void replaceFragmentWithAnimation(Fragment fragment)
    {
        // So at most one edit fragment is shown at a time; further taps do nothing until Back pops
        // it.
        if(fragmentManager.getBackStackEntryCount()==0)          //Only replace when there are no fragments in the backstack
        {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Sets the enter and exit animations for the forward replace, then popEnter and
            // popExit for when Back removes it.
            fragmentTransaction.setCustomAnimations(R.anim.slide_right_enter,R.anim.slide_left_exit,R.anim.slide_left_enter,R.anim.slide_right_exit);
            fragmentTransaction.replace(R.id.profLay, fragment);
            // The back-stack entry lets Back remove the fragment and keeps the count above nonzero
            // while it shows.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        fragmentManager = getSupportFragmentManager();
        requestQueue= ConnectionManager.getRequestQueue(this);
        fName=findViewById(R.id.firstName);
        lName=findViewById(R.id.lastName);
        phNo=findViewById(R.id.phoneNumber);
        email=findViewById(R.id.email);
        pass=findViewById(R.id.password);
        final ImageButton editFName=findViewById(R.id.btn_editFirstName);
        final ImageButton editLName=findViewById(R.id.btn_editLastName);
        final ImageButton editEmail=findViewById(R.id.btn_editEmail);
        final ImageButton editPass=findViewById(R.id.btn_editPassword);
        editFName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment newFragment = new EditFirstNameFragment();
                replaceFragmentWithAnimation(newFragment);
            }
        });
        editLName.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment newFragment = new EditLastNameFragment();
                replaceFragmentWithAnimation(newFragment);
            }
        });

        editPass.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment newFragment = new EditPasswordFragment();
                replaceFragmentWithAnimation(newFragment);
            }
        });

        editEmail.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Fragment newFragment = new EditEmailFragment();
                replaceFragmentWithAnimation(newFragment);
            }
        });
    }
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so values changed while away appear on return.
        User user=SharedPrefManager.getInstance(this).getUser();
        fName.setText(user.getfName());
        lName.setText(user.getlName());
        email.setText(user.getEmail());
        phNo.setText(user.getPhone());
        // The real password is never shown; the field always gets this fixed mask.
        pass.setText("*******");
    }
    @Override
    public void updateDetails()
    {
        // Refreshes the displayed fields by reusing the onResume logic.
        onResume();
    }
}
