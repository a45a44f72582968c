/*
 * Builds the logged-in home screen. The toolbar subtitle greets the user by the first name stored
 * in SharedPrefManager, for example "Hi Asha". A vertical RecyclerView shows six menu labels
 * through MenuAdapter.
 */
package com.garnevio;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

/**
 * Home screen after login: greets the user and lists the side menu, each entry handled by
 * MenuAdapter.
 */
public class CustomerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Reads the stored user, so this screen expects a user to be saved already.
        toolbar.setSubtitle("Hi " + SharedPrefManager.getInstance(this).getUser().getfName());

        RecyclerView menuList = findViewById(R.id.menuList);
        menuList.setLayoutManager(new LinearLayoutManager(this));
        MenuAdapter menuAdapter = new MenuAdapter();
        menuList.setAdapter(menuAdapter);
        // The list order here is the row order on screen, top to bottom.
        menuAdapter.setMenuList(Arrays.asList("Bookings", "Payments", "Support", "Refer", "Settings", "D4M Care"));
    }
}
