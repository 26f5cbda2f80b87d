/*
 * Caches one row's name, days-ago and comment text views, each found by id once at construction so
 * an adapter can fill them on every bind.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

public class CommentHolder extends RecyclerView.ViewHolder {
    public IranSansTextView nameView;
    public IranSansTextView daysAgoView;
    public IranSansTextView commentView;

    public CommentHolder(View itemView) {
        super(itemView);


        nameView = itemView.findViewById(R.id.TV_Name);
        daysAgoView = itemView.findViewById(R.id.TV_days_ago);
        commentView = itemView.findViewById(R.id.TV_comment);

    }

}
