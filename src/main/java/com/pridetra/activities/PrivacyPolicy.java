package com.pridetra.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.pridetra.R;

/**
 * Shows the privacy policy text (@string/privacy_policy, set in the layout). Back closes it.
 */
public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
