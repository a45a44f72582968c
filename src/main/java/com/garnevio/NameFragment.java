/*
 * Collects the user's first and last name as one step of the login flow. Both names are kept in
 * LoginActivity's static fields, so the fields are refilled when this step is shown again.
 * Continue checks that neither name is empty before moving to the password step, and the toolbar
 * back arrow pops the back stack. The input method manager is fetched in onCreate from the
 * activity stored in onAttach, then used to open the keyboard on resume and hide it on pause.
 */
package com.garnevio;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public class NameFragment extends Fragment {

    /**
     * Set in onCreate; onResume and onPause both call it, so it must already be set when they run.
     */
    InputMethodManager inputMethodManager;
    private EditText first, last;
    /**
     * Selects which field gets focus and the keyboard on resume; onCreate sets it to R.id.first.
     */
    private int id;
    private FragmentActivity parentActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_name,container,false);

        first = view.findViewById(R.id.first);
        last = view.findViewById(R.id.last);

        Toolbar toolbar = view.findViewById(R.id.toolbar4);
        toolbar.setNavigationIcon(R.drawable.back);

        Button next = view.findViewById(R.id.continue4);

        LinearLayout nameLayout = view.findViewById(R.id.NameLayout);

        // Restores names saved by an earlier Continue press, e.g. after going back from the
        // password step.
        if(LoginActivity.firstName!=null)
            first.setText(LoginActivity.firstName);
        if(LoginActivity.lastName!=null)
            last.setText(LoginActivity.lastName);

        // Tapping the surrounding layout clears both error messages.
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                first.setError(null);
                last.setError(null);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are saved before validation, so even a partly filled form is restored next
                // time.
                LoginActivity.firstName = first.getText().toString();
                LoginActivity.lastName = last.getText().toString();
                // Both checks run, so both fields can show an error at once. Only length is
                // tested, so a name of just spaces passes. Example: first "J", last "" marks only
                // the last field and stays on this step.
                if(LoginActivity.firstName.length()==0)
                    first.setError("First name required");
                if(LoginActivity.lastName.length()==0)
                    last.setError("Last name required");
                if(LoginActivity.firstName.length()!=0 && LoginActivity.lastName.length()!=0)
                    LoginActivity.replaceFragmentWithAnimation(new PasswordRegisterFragment());
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the previous step, since each step was added to the back stack.
                LoginActivity.fragmentManager.popBackStack();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // HIDE_IMPLICIT_ONLY hides the keyboard only if it was not shown explicitly.
        inputMethodManager.hideSoftInputFromWindow(first.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (id == R.id.first) {
            first.requestFocus();
            // The keyboard request runs 50 ms after requestFocus and uses SHOW_IMPLICIT.
            first.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(first,InputMethodManager.SHOW_IMPLICIT);
                }
            },50);
        }
        else if(id == R.id.last){
            last.requestFocus();
            last.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(last,InputMethodManager.SHOW_IMPLICIT);
                }
            },50);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parentActivity is already set here, because onAttach runs before onCreate.
        inputMethodManager = (InputMethodManager) parentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        id = R.id.first;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        parentActivity = getActivity();
    }
}
