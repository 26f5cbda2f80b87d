package com.norrivex.zavosh.sepita.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.norrivex.zavosh.sepita.R;

/**
 * Has no content of its own. Every resume sends the user to the splash screen or back to the
 * screen beneath.
 */
public class DeepLinkActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isTaskRoot()) {

            //if we are the first activity of the task, start over from the splash screen
            Intent intent = new Intent(this, SplashActivity.class);
            startActivity(intent);
            finish();
        } else {

            //no need to reset the stack, just pop this activity off
            onBackPressed();
        }
    }
}
