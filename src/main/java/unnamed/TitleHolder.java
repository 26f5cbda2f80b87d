/*
 * Caches one row's title text view, looked up by id once at construction and reused on every bind.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.R;

public class TitleHolder extends RecyclerView.ViewHolder {

    public TextView titleView ;

    public TitleHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.title);

    }

}
