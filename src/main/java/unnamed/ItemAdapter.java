/*
 * Hosts mixed rows in a RecyclerView by letting each AdapterItem name its layout, build its holder
 * and bind itself. The layout resource id is used as the view type, so holders are recycled only
 * between items that share a layout.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows AdapterItems of any kind; each item's layout is its view type.
 */
public class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private List<AdapterItem> items = new ArrayList<>();

    public ItemAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows and redraws them.
     */
    public void setItems(List<AdapterItem> items) {
        // The list is taken by reference, so later changes to the caller's list show only after
        // another redraw.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getLayout();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any item with that layout can build the holder, because the holder depends only on the
        // inflated view; the first match is used. If no current item has that layout, an
        // IllegalStateException is thrown.
        for (AdapterItem item : items) {
            if (item.getLayout() == viewType)
                return item.createHolder(LayoutInflater.from(context).inflate(viewType, parent, false));
        }
        throw new IllegalStateException("no item for view type " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        items.get(position).bind(holder);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
