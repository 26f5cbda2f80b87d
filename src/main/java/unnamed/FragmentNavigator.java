/*
 * Swaps the fragment shown in the activity's R.id.fragment_container through the supplied
 * FragmentManager. Each replacement is tagged with the fragment's simple class name, which also
 * serves as the back-stack entry name when one is requested. Exceptions during the transaction are
 * caught and dropped, so a failed swap leaves the current fragment in place and raises no error.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.norrivex.zavosh.sepita.R;

public class FragmentNavigator {

    FragmentManager fragmentManager;
    Activity activity;

    public FragmentNavigator(Activity activity, FragmentManager fragmentManager) {
        this.activity = activity;
        this.fragmentManager = fragmentManager;

    }

    public void replaceFragment(Fragment fragment, boolean addToBackStack) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            String tag = fragment.getClass().getSimpleName();
            fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
            if (addToBackStack)
                fragmentTransaction.addToBackStack(tag);
            // commit() schedules the swap to run later on the main thread rather than immediately.
            fragmentTransaction.commit();
        } catch (Exception e) {
        }
    }

    public void replaceFragmentWithArguments(Fragment fragment, boolean addToBackStack, Bundle arguments) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            String tag = fragment.getClass().getSimpleName();

            // Null arguments leave any arguments already on the fragment as they are.
            if (arguments != null)
                fragment.setArguments(arguments);

            fragmentTransaction.replace(R.id.fragment_container, fragment, tag);
            if (addToBackStack)
                fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        } catch (Exception e) {
        }
    }
}
