/*
 * Shows the cash payment screen, with a toolbar back arrow that closes it and one button that
 * makes cash the stored default payment method. The button's icon, text and enabled state reflect
 * whether the stored default already equals PAYMENT_TYPE_CASH. Pressing the button saves cash as
 * the default and switches the button to the selected look.
 */
package com.garnevio;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

public class CashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        AppCompatButton setDefault = findViewById(R.id.btn_cash);

        // The default is read only here in onCreate. If the default changes elsewhere while this
        // screen is open, the button keeps its current state until the activity is created again.
        int defaultPaymentMethod = SharedPrefManager.getInstance(this).getKeyDefaultPaymentMethod();
        if (defaultPaymentMethod == Constants.PAYMENT_TYPE_CASH) {
            setDefault.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_selected, 0, 0, 0);
            setDefault.setText("Selected as Default");
            setDefault.setEnabled(false);
        } else {
            setDefault.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_not_selected, 0, 0, 0);
            setDefault.setText("Set as Default");
            setDefault.setEnabled(true);
        }

        setDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is saved before the button is disabled. Once the button is
                // disabled it ignores further taps, so the value is written once per time the
                // screen is shown.
                SharedPrefManager.getInstance(CashActivity.this).setKeyDefaultPaymentMethod(Constants.PAYMENT_TYPE_CASH);

                setDefault.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_selected, 0, 0, 0);
                setDefault.setText("Selected as Default");
                setDefault.setEnabled(false);
            }
        });
    }
}
