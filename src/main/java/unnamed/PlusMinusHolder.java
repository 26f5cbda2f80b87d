/*
 * Caches a row's title and value texts, its plus and minus button layouts and an icon, each found
 * by id once at construction so binding and click wiring can reuse them.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

public class PlusMinusHolder extends RecyclerView.ViewHolder {

    public IranSansTextView titleView, valueView;
    public LinearLayout plusButton, minusButton;
    public ImageView iconView;


    public PlusMinusHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.TV_title);
        valueView = itemView.findViewById(R.id.TV_value);
        plusButton = itemView.findViewById(R.id.plus_one);
        minusButton = itemView.findViewById(R.id.minuse_one);
        iconView = itemView.findViewById(R.id.icon);
    }

}
