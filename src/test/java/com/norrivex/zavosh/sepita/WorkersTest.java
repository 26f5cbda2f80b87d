/*
 * A Robolectric test that StaredWorkersActivity shows StaredWorkersFragment with its title when
 * started with no extras, and with fromNav set to true and to false plus an id. It also checks
 * that DetailsActivity with the workers extra shows WorkersFragment. shows waits for a fragment in
 * fragment_container, then compares that fragment's simple class name and the exact visible texts
 * under the container, which must be the title alone followed by one newline.
 */
package com.norrivex.zavosh.sepita;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.norrivex.zavosh.sepita.view.activity.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {

    @Test
    public void theStarredWorkersAndTheWorkersScreensOpenWithTheirFragments() {
        TestSupport.startBackend();
        AppCompatActivity stared = Robolectric.buildActivity(StaredWorkersActivity.class).setup().get();
        assertTrue(shows(stared, "StaredWorkersFragment", "کارشناسان منتخب\n"));
        // Both values of fromNav are tried, so either branch of the launch must lead to the same
        // fragment.
        for (boolean fromNav : new boolean[]{true, false}) {
            Intent launch = new Intent(RuntimeEnvironment.getApplication(), StaredWorkersActivity.class).putExtra("fromNav", fromNav).putExtra("id", "7");
            assertTrue(shows(Robolectric.buildActivity(StaredWorkersActivity.class, launch).setup().get(), "StaredWorkersFragment", "کارشناسان منتخب\n"));
        }
        Intent workers = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("workers", true);
        assertTrue(shows(Robolectric.buildActivity(DetailsActivity.class, workers).setup().get(), "WorkersFragment", "کارشناسان\n"));
    }

    /** Whether the activity holds that fragment, showing that title. */
    private static boolean shows(AppCompatActivity activity, String fragment, String title) {
        // The fragment is added on the main looper, so the test idles for up to ten seconds until
        // the container holds one.
        TestSupport.idleUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass().getSimpleName().equals(fragment)
                && TestSupport.visibleTexts(activity.findViewById(R.id.fragment_container)).equals(title);
    }
}
