/*
 * Shows the refer screen layout and has no logic beyond inflating it.
 */
package com.garnevio;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class ReferActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer);
    }
}
