/*
 * Decides what the details screen shows from its intent extras. If "drawer" is true, it finishes
 * and opens HistoryActivity. If "workers" is true, it shows a WorkersFragment. Otherwise it parses
 * the "service" JSON and picks a fragment by the service type code. It extends BaseActivity for
 * the drawer behaviour and wires its own toolbar back button to onBackPressed.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.Service;

import unnamed.BuyingHomeFragment;
import unnamed.FragmentNavigator;
import unnamed.ServiceDetailsFragment;
import unnamed.WorkersFragment;

public class DetailsActivity extends BaseActivity {

    Service service;
    String serviceData;
    private LinearLayout backLayout;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // The toolbar is looked up again here because the layout exists only after setContentView.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        //find from where the activity has been called
        serviceData = getIntent().getExtras().getString("service", null);
        // "drawer" is checked before "workers", so when both are true the history screen wins;
        // missing flags default to false.
        if(getIntent() !=null && getIntent().getExtras()!= null && getIntent().getExtras().getBoolean("drawer", false)){
            openHistory();
        }else if(getIntent() !=null && getIntent().getExtras()!= null && getIntent().getExtras().getBoolean("workers", false)) {
            FragmentNavigator navigator = new FragmentNavigator(DetailsActivity.this, getSupportFragmentManager());
            WorkersFragment workersFragment = new WorkersFragment();
            navigator.replaceFragment(workersFragment, false);
        }else
            showServiceFragment();

        backLayout = (LinearLayout) findViewById(R.id.toolbar_back);
        setBackListener();
    }

    private void openHistory() {
            // Finishing this activity keeps it off the stack, so back from the history screen does
            // not return here.
            finish();
            this.startActivity(new Intent(this, HistoryActivity.class));
    }

    //picks the details fragment by the service type code
    private void showServiceFragment() {
        // The parsed Service is used only for its type code; the fragment receives the same raw
        // JSON string under "service".
        service = new Gson().fromJson(serviceData, Service.class);
        FragmentNavigator navigator = new FragmentNavigator(DetailsActivity.this, getSupportFragmentManager());

        Bundle bundle = new Bundle();
        bundle.putString("service", serviceData);

        // Codes "1", "2" and "4" all open ServiceDetailsFragment and "3" opens BuyingHomeFragment.
        // A string switch compares with equals, and any other code matches no case, so no fragment
        // is shown.
        switch (service.getServiceTypeCode()) {

            case "1":
                ServiceDetailsFragment serviceDetailsFragment = new ServiceDetailsFragment();
                serviceDetailsFragment.setArguments(bundle);
                navigator.replaceFragment(serviceDetailsFragment, false);
                break;

            case "2":
                ServiceDetailsFragment serviceDetailsFragment2 = new ServiceDetailsFragment();
                serviceDetailsFragment2.setArguments(bundle);
                navigator.replaceFragment(serviceDetailsFragment2, false);
                break;
            //buy service
            case "3":
                BuyingHomeFragment buyingHomeFragment = new BuyingHomeFragment();
                buyingHomeFragment.setArguments(bundle);
                navigator.replaceFragment(buyingHomeFragment, false);
                break;
            case "4":
                ServiceDetailsFragment serviceDetailsFragment3 = new ServiceDetailsFragment();
                serviceDetailsFragment3.setArguments(bundle);
                navigator.replaceFragment(serviceDetailsFragment3, false);
                break;
        }
    }

    /**
     * Public entry point for BaseActivity's hideDrawerFragment.
     */
    public void hideDrawer() {
        hideDrawerFragment();
    }

    private void setBackListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BaseActivity's onBackPressed closes an open drawer before leaving.
                onBackPressed();
            }
        });
    }
}
