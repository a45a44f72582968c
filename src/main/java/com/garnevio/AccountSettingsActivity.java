/*
 * Shows the account settings menu. onCreate makes the toolbar's back arrow call finish(), and
 * wires two buttons that each start another activity: the profile editor or the emergency contact
 * screen. This screen stays on the back stack underneath them.
 */
package com.garnevio;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Account settings: opens the profile and the emergency contact screens.
 */
public class AccountSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.back);
        // finish() closes only this screen, so the activity that opened it shows again.
        toolbar.setNavigationOnClickListener(v -> finish());

        findViewById(R.id.btn_profile).setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));
        findViewById(R.id.btn_emergency).setOnClickListener(v -> startActivity(new Intent(this, EmergencyActivity.class)));
    }
}
