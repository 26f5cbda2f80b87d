/*
 * Caches one selectable row's title text, background layout and check box, each found by id once
 * in the constructor so an adapter can update selection state on bind.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.R;

public class SelectableHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public RelativeLayout backgroundLayout;
    public CheckBox checkBox;

    public SelectableHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.TV_title);
        backgroundLayout = itemView.findViewById(R.id.layout_background);
        checkBox = itemView.findViewById(R.id.checkbox);
    }

}
