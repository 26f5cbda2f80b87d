/*
 * Caches one service row's title, big title and English title texts, its container layout and its
 * image view, looked up by id once so binds can reuse them.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.R;

public class ServiceHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public TextView bigTitleView;
    public LinearLayout serviceLayout;
    public ImageView imageView;
    public TextView englishTitleView;

    public ServiceHolder(View itemView) {
        super(itemView);

        titleView = itemView.findViewById(R.id.title);
        bigTitleView = itemView.findViewById(R.id.bigTitle);
        serviceLayout = itemView.findViewById(R.id.linearBox_service);
        imageView = itemView.findViewById(R.id.img);
        englishTitleView = itemView.findViewById(R.id.english_title);
    }

}
