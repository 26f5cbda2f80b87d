package unnamed;

import com.norrivex.zavosh.sepita.R;

/**
 * The starred workers screen: the workers screen under its own title.
 */
public class StaredWorkersFragment extends WorkersFragment {

    @Override
    String getTitle() {
        return getString(R.string.stared_workers);
    }
}
