/*
 * Decides what to show at launch: when a login token is stored it starts HomeActivity and finishes
 * itself, otherwise it shows EntranceFragment inside its own layout.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norrivex.zavosh.sepita.R;

import unnamed.AppPreferences;
import unnamed.EntranceFragment;
import unnamed.FragmentNavigator;

public class MainActivity extends AppCompatActivity {

    //========================================================
    // Overrides
    //========================================================

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        checkLoggedIn();
    }

    //========================================================
    // Helper methods
    //========================================================

    private void checkLoggedIn()
    {
        FragmentNavigator fragmentNavigator = new FragmentNavigator(this, getSupportFragmentManager());
        String token = new AppPreferences().getLoginToken(this);

        // Only the presence of a token is checked; it is not validated here.
        if (token != null) {
            startActivity(new Intent(this, HomeActivity.class));
            // Finishing removes this activity, so pressing back from HomeActivity does not return
            // here.
            finish();
        } else {
            fragmentNavigator.replaceFragment(new EntranceFragment(), false);
        }
    }

    //========================================================
    // OnBackPressed
    //========================================================

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
