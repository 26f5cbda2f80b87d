/*
 * Caches a row's title text view and background layout, looked up by id once when the holder is
 * created so later binds skip findViewById.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.R;

public class BackgroundTitleHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public RelativeLayout backgroundLayout;

    public BackgroundTitleHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.TV_title);
        backgroundLayout = itemView.findViewById(R.id.layout_background);
    }

}
