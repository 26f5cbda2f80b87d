/*
 * Shows RateText choices from item_rate and styles each by its isSelected flag: gray background
 * and white text when selected, silver background and the regular text color otherwise. Taps
 * report the row's position through selectionListener. The adapter never changes the flags itself,
 * so the highlight moves only after the owner updates the list and rebinds.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.RateText;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

import java.util.List;

public class RateTextAdapter extends RecyclerView.Adapter {
    /**
     * Read when a row is clicked, not when holders are built, so it can be assigned after the
     * adapter is attached.
     */
    public IndexListener selectionListener;

    private final int typeHeader = 0;
    private final int typeSpace = 1;
    private final int typeItem = 2;

    private List<RateText> rateTexts ;
    private Activity activity;

    public RateTextAdapter(List<RateText> rateTexts, Activity activity) {
        this.rateTexts = rateTexts;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_rate, parent, false);
            return new RateTextHolder(itemView);

        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RateTextHolder rateTextHolder = (RateTextHolder) holder;
        // Position equals list index, since every row is an item row.
        RateText rateText = rateTexts.get(position);

        rateTextHolder.titleView.setText(rateText.getTitle());

        // Both branches set the background and the text color, so a recycled row never keeps the
        // previous row's styling.
        if (rateText.isSelected()){
            rateTextHolder.backgroundLayout.setBackgroundResource(R.drawable.bg_button_gray);
            rateTextHolder.titleView.setTextColor(activity.getResources().getColor(R.color.white));
        } else {
            rateTextHolder.backgroundLayout.setBackgroundResource(R.drawable.bg_button_silver);
            rateTextHolder.titleView.setTextColor(activity.getResources().getColor(R.color.text_color));
        }
    }


    @Override
    public int getItemCount() {
        // One row per entry; an empty list shows nothing.
        return rateTexts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return typeItem;
    }

    public class RateTextHolder extends RecyclerView.ViewHolder {
        LinearLayout backgroundLayout;
        IranSansTextView titleView;

        public RateTextHolder(View itemView) {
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
