package com.garnevio;

import androidx.fragment.app.Fragment;

/**
 * OTP step of a new number: the same as OtpFragment, going on to the sign-up's name step.
 */
public class OtpRegisterFragment extends OtpFragment {

    @Override
    Fragment nextStep() {
        // Sign-up goes on to the name step instead of the password step.
        return new NameFragment();
    }
}
