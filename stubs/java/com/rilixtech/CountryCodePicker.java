// Replacement for the CountryCodePicker widget, which no registry here serves: shows "+91" (India)
// and lets the user pick another calling code from a short list.
package com.rilixtech;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    /**
     * Offers only these five codes; the real picker lists all countries.
     */
    private static final String[] CODES = {"91", "1", "44", "971", "880"};
    private static final String[] NAMES = {"India +91", "USA +1", "UK +44", "UAE +971", "Bangladesh +880"};
    private String code = CODES[0];

    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("+" + code);
        setOnClickListener(v -> new AlertDialog.Builder(getContext())
                .setItems(NAMES, (dialog, which) -> {
                    code = CODES[which];
                    setText("+" + code);
                })
                .show());
    }

    public String getSelectedCountryCode() {
        return code;
    }
}
