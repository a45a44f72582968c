/*
 * Shows the stored user's phone number and a credit balance handed in by the launching intent, and
 * lets the user make this credit the default payment method. The default is kept in
 * SharedPrefManager, so the button is drawn from the saved value when the screen opens, and only a
 * click changes the saved value.
 */
package com.garnevio;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import java.util.Locale;

public class CreditActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // The back arrow closes this screen with finish(), returning to whatever started it.
        toolbar.setNavigationIcon(R.drawable.back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView cardNumber = findViewById(R.id.phoneNumber);
        TextView balance = findViewById(R.id.balance);
        cardNumber.setText(SharedPrefManager.getInstance(this).getUser().getPhone());
        // A missing "balance" extra shows as ₹ 0.00, and Locale.ENGLISH keeps the dot decimal
        // separator on every device, so 1234.5 shows as ₹ 1234.50.
        balance.setText(String.format(Locale.ENGLISH, "₹ %.2f", getIntent().getDoubleExtra("balance", 0)));

        final AppCompatButton setDefault = findViewById(R.id.btn_default);

        // The D4M credit value marks this screen's method as the default. Once it is selected, the
        // button is disabled, so the default cannot be cleared from here.
        if (SharedPrefManager.getInstance(this).getKeyDefaultPaymentMethod() == Constants.PAYMENT_TYPE_D4M_CREDIT) {
            setDefault.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_selected, 0,0,0);
            setDefault.setText("Selected as Default");
            setDefault.setEnabled(false);
        }
        else {
            setDefault.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_not_selected, 0,0,0);
            setDefault.setText("Set as Default");
            setDefault.setEnabled(true);
        }

        setDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written first, then the button gets the same look as the
                // selected branch above, so reopening the screen shows the same state.
                SharedPrefManager.getInstance(CreditActivity.this).setKeyDefaultPaymentMethod(Constants.PAYMENT_TYPE_D4M_CREDIT);
                setDefault.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_selected, 0,0,0);
                setDefault.setText("Selected as Default");
                setDefault.setEnabled(false);
            }
        });
    }
}
