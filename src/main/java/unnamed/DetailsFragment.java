/*
 * Shows a swipe-to-refresh list screen. The first onCreateView inflates the layout, gets an
 * ApiClient, takes focus and installs a back-key handler. initViews then wires the refresh layout,
 * tints the progress bar and attaches an ItemAdapter with a vertical LinearLayoutManager to the
 * RecyclerView. Later onCreateView calls return the cached root view unchanged.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.norrivex.zavosh.sepita.R;

public class DetailsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private ItemAdapter serviceAdapter;
    ProgressBar progressBar;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ApiClient apiClient;
    View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view skips re-inflating and runs view setup only once per fragment
        // instance.
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.frg_home, container, false);
        apiClient = ApiClient.getInstance(getContext());

        // The root must be focusable in touch mode and hold focus for its OnKeyListener to receive
        // hardware key events such as back.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener((v, keyCode, keyevent) -> onKey(v, keyCode, keyevent));
        initViews(rootView);
        return rootView;
    }

    /**
     * Only the back key's ACTION_UP is consumed, and it finishes the whole activity rather than
     * popping the fragment. The ACTION_DOWN and every other key return false, so normal handling
     * continues.
     */
    private boolean onKey(View v, int keyCode, KeyEvent keyevent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyevent.getAction() == KeyEvent.ACTION_UP) {
                getActivity().finish();
                return true;
            }
        }
        return false;
    }

    private void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.app_blue1);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        // SRC_ATOP paints the color only where the spinner drawable is opaque, recoloring it while
        // keeping its shape.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.app_blue2), android.graphics.PorterDuff.Mode.SRC_ATOP);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        serviceAdapter = new ItemAdapter(getContext());
        recyclerView.setAdapter(serviceAdapter);
        recyclerView.setLayoutManager(layoutManager);
        setLoading(false);
    }

    @Override
    public void onRefresh() {
        setLoading(true);
    }

    private void setLoading(boolean loading) {
    }
}
