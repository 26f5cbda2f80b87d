/*
 * Shows TypeCarWash options using the item_rate row layout, with each row mapped straight to the
 * same list index. A selected option gets a blue background and white text; the others get a
 * silver background and the regular text color. Taps pass the row position to selectionListener.
 * The adapter never changes isSelected itself, so the owner updates the flags and rebinds to move
 * the highlight.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.TypeCarWash;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

import java.util.List;

public class TypeCarWashAdapter extends RecyclerView.Adapter {
    /**
     * Each holder reads this at click time, so it may be assigned after construction but before
     * the first tap.
     */
    public IndexListener selectionListener;

    private final int typeHeader = 0;
    private final int typeSpace = 1;
    private final int typeItem = 2;

    /**
     * Held by reference, so flags the owner changes in this list appear after a rebind.
     */
    private List<TypeCarWash> washes ;
    private Activity activity;

    public TypeCarWashAdapter(List<TypeCarWash> washes, Activity activity) {
        this.washes = washes;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_rate, parent, false);
            return new TypeCarWashHolder(itemView);

        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TypeCarWashHolder typeCarWashHolder = (TypeCarWashHolder) holder;
        TypeCarWash carWash = washes.get(position);

        typeCarWashHolder.titleView.setText(carWash.getTitle());

        // Each branch sets both the background and the text color, so a recycled row does not
        // carry over the previous option's look.
        if (carWash.isSelected()){
            typeCarWashHolder.backgroundLayout.setBackgroundResource(R.drawable.bg_button_blue);
            typeCarWashHolder.titleView.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            typeCarWashHolder.backgroundLayout.setBackgroundResource(R.drawable.bg_button_silver);
            typeCarWashHolder.titleView.setTextColor(activity.getResources().getColor(R.color.text_color));
        }
    }


    @Override
    public int getItemCount() {
        // One row per option; an empty list yields no rows.
        return washes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return typeItem;
    }

    public class TypeCarWashHolder extends RecyclerView.ViewHolder {
        LinearLayout backgroundLayout;
        IranSansTextView titleView;

        public TypeCarWashHolder(View itemView) {
            super(itemView);

            backgroundLayout = itemView.findViewById(R.id.linBg);
            titleView = itemView.findViewById(R.id.tv_title);

            // The handler is attached once per holder, so it passes the position at click time rather than
            // a value fixed at creation.
            backgroundLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionListener.onIndexChanged(getAdapterPosition());
                }
            });
        }

    }
}
