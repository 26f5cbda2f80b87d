/*
 * Shows the about text and contact number fetched from the server, and lets the user dial that
 * number or go back. onCreate runs bindViews, setClickListeners and loadAboutUs in that order,
 * because the listeners and the server callback use the views and the ApiClient that bindViews
 * assigns. The server callback hides the loader on every outcome. Only a successful response fills
 * the texts and reveals the content box; every other outcome shows a toast.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.serverResult.about_us.AboutUsResult;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

import unnamed.AnalyticsEvents;
import unnamed.ApiCallback;
import unnamed.ApiClient;
import unnamed.ApiResponse;

public class AboutUsActivity extends AppCompatActivity{

    private IranSansTextView aboutText, phoneText;
    private LinearLayout callLayout, backLayout,boxLayout;
    private ProgressBar loader;
    ApiClient server;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Must run first: setClickListeners and loadAboutUs dereference fields assigned here,
        // including server.
        bindViews();
        setClickListeners();
        loadAboutUs();

        // The view event is logged as soon as the screen is created, whether or not the content
        // loads.
        AnalyticsEvents.logAboutUsViewed();
    }

    private void setClickListeners() {
        /**
         * make a call
         */
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //it simulates the dial action
                //this action opens the phone's app and put the target number
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                // The number is read from the TextView at tap time, so the dialer gets whatever
                // loadAboutUs last put there, or the layout's initial text if nothing has loaded
                // yet.
                phoneIntent.setData(Uri.parse("tel:" + phoneText.getText().toString()));
                startActivity(phoneIntent);
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-layout back button behaves exactly like the system back key.
                onBackPressed();
            }
        });
    }

    private void bindViews() {
        aboutText = (IranSansTextView) findViewById(R.id.tv_about_us);
        phoneText = (IranSansTextView) findViewById(R.id.tv_phone);
        callLayout = (LinearLayout) findViewById(R.id.linearCall);
        backLayout = (LinearLayout) findViewById(R.id.btn_back);
        boxLayout = (LinearLayout) findViewById(R.id.linearBox);
        server = ApiClient.getInstance(AboutUsActivity.this);
        // A scrolling movement method lets long about text scroll inside the TextView itself.
        aboutText.setMovementMethod(new ScrollingMovementMethod());
        loader = (ProgressBar) findViewById(R.id.loader);
        // SRC_ATOP keeps the spinner's shape but paints it in app_blue2.
        loader.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue2), PorterDuff.Mode.SRC_ATOP);
    }

    public void loadAboutUs() {


        server.getAboutUs(new ApiCallback<ApiResponse<AboutUsResult>>() {
            @Override
            public void onCompleted(Exception e, ApiResponse<AboutUsResult> response) {
                // The loader is hidden before any branching so it disappears on every outcome,
                // including a null response.
                loader.setVisibility(View.INVISIBLE);
                if (response != null) {
                    // A 401 only shows the generic error here; this screen does not attempt a
                    // re-login.
                    if (response.getHeaders().code() == 401) {
                        Toast.makeText(AboutUsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT)
                                .show();
                    } else if (response.getHeaders().code() == 200) {
                        // HTTP 200 alone is not success; the status flag in the body decides, and
                        // when it is false the server's own message is shown.
                        if (response.getResult().getStatus().getIsSuccess()) {
                            aboutText.setText(response.getResult().getResult().getAbout());
                            phoneText.setText(response.getResult().getResult().getContact());
                            // Only this branch makes boxLayout visible, so any failure leaves the
                            // content box in its layout state.
                            boxLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(AboutUsActivity.this, response.getResult().getStatus().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AboutUsActivity.this, getString(R.string.error), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // A null response is reported as a connection problem; the exception e is not
                    // looked at.
                    Toast.makeText(AboutUsActivity.this, getString(R.string.checkConnection), Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
    }

}
