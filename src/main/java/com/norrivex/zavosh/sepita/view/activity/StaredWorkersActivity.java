/*
 * Shows StaredWorkersFragment under a toolbar. On creation it chooses from the launching intent's
 * extras whether to give the fragment an id argument.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.norrivex.zavosh.sepita.R;

import unnamed.FragmentNavigator;
import unnamed.StaredWorkersFragment;

public class StaredWorkersActivity extends BaseActivity {

    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stared_workers);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        FragmentNavigator fragmentNavigator = new FragmentNavigator(this, getSupportFragmentManager());


        // The fragment is added plainly when the launching intent carries no extras or comes from
        // the navigation, and with the intent's id as its argument otherwise.
        if (getIntent().getExtras() == null) {
            fragmentNavigator.replaceFragment(new StaredWorkersFragment(), false);

        } else {
            // getBoolean defaults to true, so a missing fromNav key counts as coming from
            // navigation, and only an explicit false passes the id. For example, extras
            // {fromNav=false, id="7"} give the fragment a bundle with id "7".
            if (getIntent().getExtras() != null && !getIntent().getExtras().getBoolean("fromNav", true)) {
                Bundle bundle = new Bundle();
                bundle.putString("id", getIntent().getExtras().getString("id"));
                fragmentNavigator.replaceFragmentWithArguments(new StaredWorkersFragment(), false, bundle);
            } else {
                fragmentNavigator.replaceFragment(new StaredWorkersFragment(), false);
            }

        }
    }


}
