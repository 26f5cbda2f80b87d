/*
 * Caches a row's title text view and background layout, each found by id once when the holder is
 * created, so binding code can style the row cheaply.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

public class TitleBackgroundHolder extends RecyclerView.ViewHolder {

    public IranSansTextView titleView ;
    public RelativeLayout backgroundLayout ;

    public TitleBackgroundHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.txt_title);
        backgroundLayout = itemView.findViewById(R.id.layout_bg);

    }

}
