package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row of an ItemAdapter: it names its layout, makes the holder for it and binds itself.
 */
public abstract class AdapterItem {

    abstract int getLayout();

    abstract RecyclerView.ViewHolder createHolder(View itemView);

    abstract void bind(RecyclerView.ViewHolder holder);
}
