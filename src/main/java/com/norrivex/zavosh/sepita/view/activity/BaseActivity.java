/*
 * Abstract base for screens with a toolbar and a left navigation drawer whose content is a
 * DrawerFragment. Subclass layouts must contain drawer_layout, left_drawer and toolbar, because
 * onPostCreate looks them up and wires the drawer toggle to them. Across the lifecycle, onCreate
 * forces right-to-left layout, and onStart adds the drawer fragment (reusing one tagged "drawer").
 * onPostCreate, which runs after onStart, then hands that fragment the drawer views, and onStop
 * drops the fragment reference again. Back presses and home-button taps close or toggle the drawer
 * before the activity handles them.
 */
package com.norrivex.zavosh.sepita.view.activity;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.norrivex.zavosh.sepita.R;

import java.util.Date;

import unnamed.DrawerFragment;

public abstract class BaseActivity extends AppCompatActivity {

    protected LinearLayout leftDrawer;
    public DrawerLayout drawerLayout;
    private DrawerFragment drawerFragment;
    public static boolean drawerEnabled;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Holds the current title; onPostCreate sets it and initialTitle to the activity title, and
     * setTitle overwrites it.
     */
    private CharSequence title;
    private CharSequence initialTitle;
    private Toolbar toolbar;
    private FragmentManager fragmentManager;


    /**
     * Does nothing when no fragment is held, for example between onStop and the next onStart.
     */
    public void hideDrawerFragment() {
        if (drawerFragment != null) {
            drawerFragment.hide();
        }
    }

    /**
     * Needs drawerLayout and toolbar already found, which onPostCreate does before calling this.
     * The open and close callbacks are overridden with empty bodies.
     */
    void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
            }
        };
        drawerLayout.setDrawerListener(drawerToggle);
        // Any exception from these action bar calls is caught and dropped, for example when
        // getSupportActionBar returns null, so syncState below still runs.
        try {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0);
            getSupportActionBar().setTitle(null);

        } catch (Exception e) {

        }
        // Makes the toggle icon match the drawer's current open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Turns the title text back on and the home and up icons off, undoing the hidden title set
        // in setupDrawerToggle.
        this.title = title;
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(this.title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(false);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        title = initialTitle = getTitle();
        // These ids must exist in the subclass's content view; findViewById returns null
        // otherwise.
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        leftDrawer = (LinearLayout) findViewById(R.id.left_drawer);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setupDrawerToggle();
        // Clears the title again after the toggle setup, so no title shows until setTitle is
        // called.
        getSupportActionBar().setTitle(null);

        // On first creation drawerFragment is already set, because onStart (addDrawerFragment)
        // runs before onPostCreate.
        if (drawerFragment != null) {
            drawerFragment.setDrawerLayout(drawerLayout);
            drawerFragment.setDrawerContainer(leftDrawer);
        }
        Log.d("BaseActivity", "onPostCreate: " + new Date().getTime());
    }

    private void addDrawerFragment() {
        fragmentManager = getSupportFragmentManager();
        // Reusing the fragment the manager still holds under the tag "drawer" avoids creating a
        // second drawer instance.
        drawerFragment = (DrawerFragment) fragmentManager.findFragmentByTag("drawer");
        if (drawerFragment == null)
            drawerFragment = new DrawerFragment();

        //the drawer fragment is committed on a background thread
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The "drawer" tag used here is what findFragmentByTag finds on the next
                    // onStart. Any exception from the transaction is caught and dropped.
                    fragmentTransaction.replace(R.id.left_drawer, drawerFragment, "drawer");
                    fragmentTransaction.commit();
                } catch (Exception e) {

                }
            }
        });
        thread.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Right-to-left direction is set on the window's decor view, so it covers every subclass
        // layout.
        setRtlLayoutDirection();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes home-button taps to open or close the drawer; other items fall
        // through to the default handling.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the toggle's icon in step with the new configuration.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        addDrawerFragment();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The reference is dropped on every stop; onStart looks it up again by tag. System.gc is
        // only a request to the runtime.
        drawerFragment = null;
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("BaseActivity", "onResume: " + new Date().getTime());
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Closes the drawer every time the activity comes back to the foreground.
        drawerFragment.hide();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is cleared here only when this activity is the root of its task.
        if (isTaskRoot())
            drawerFragment = null;
    }

    /**
     * Forces a right-to-left layout direction on API 17 and above.
     */

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void setRtlLayoutDirection() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
    }

    @Override
    public void onBackPressed() {
        // An open drawer is closed first; only when it is closed does back leave the screen.
        if (drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
        } else {
            super.onBackPressed();
        }

    }

}
