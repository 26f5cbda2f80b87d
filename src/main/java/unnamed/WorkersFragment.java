package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.R;

/**
 * The workers screen: its title over a list that has no source of workers yet, so it stays empty.
 */
public class WorkersFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_workers, container, false);
        ((TextView) view.findViewById(R.id.tv_title)).setText(getTitle());
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        return view;
    }

    String getTitle() {
        return getString(R.string.workers);
    }
}
