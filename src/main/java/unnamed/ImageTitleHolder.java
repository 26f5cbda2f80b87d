/*
 * Caches one row's image view and title text view, looked up by id once in the constructor for
 * reuse across binds.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.R;

public class ImageTitleHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView titleView;

    public ImageTitleHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.img);
        titleView = itemView.findViewById(R.id.title);
    }

}
