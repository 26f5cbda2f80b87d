/*
 * Caches a row's single title text view, found by id once in the constructor for reuse on each
 * bind.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

public class TextTitleHolder extends RecyclerView.ViewHolder {

    public IranSansTextView titleView ;

    public TextTitleHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.txt_title);

    }

}
