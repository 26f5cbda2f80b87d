/*
 * Maps each position straight onto the AddressSaved at that index. getItemViewType returns
 * typeItem everywhere, so onCreateViewHolder always inflates item_lat_lon and the cast to
 * AddressSavedHolder in onBindViewHolder holds. Clicks go through the outer addressClickListener
 * field, which is read at tap time.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.AddressSaved;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

import java.util.List;

/**
 * Lists saved addresses from item_lat_lon with only the title bound. A tap hands its position to
 * addressClickListener through onValueChanged.
 */
public class AddressSavedAdapter extends RecyclerView.Adapter {
    /**
     * Assign this before rows can be tapped. Each click reads the field anew, so swapping it later
     * also affects rows already on screen.
     */
    public ValueListener addressClickListener;

    private final int typeHeader = 0;
    private final int typeSpace = 1;
    private final int typeItem = 2;

    /**
     * Held by reference, not copied, so later edits the caller makes to this list are what
     * counting and binding see.
     */
    private List<AddressSaved> addresses ;
    private Activity activity;

    public AddressSavedAdapter(List<AddressSaved> addresses, Activity activity) {
        this.addresses = addresses;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_lat_lon, parent, false);
            return new AddressSavedHolder(itemView);

        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AddressSavedHolder addressSavedHolder = (AddressSavedHolder) holder;
        // Position equals list index because this adapter adds no header or footer rows.
        AddressSaved address = addresses.get(position);

        addressSavedHolder.titleView.setText(address.getTitle());

    }


    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public int getItemViewType(int position) {
        return typeItem;
    }

    public class AddressSavedHolder extends RecyclerView.ViewHolder {
        public IranSansTextView titleView;
        public LinearLayout itemLayout;

        public AddressSavedHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.address_title);
            itemLayout = itemView.findViewById(R.id.item_latLon);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's place at click time, so a recycled holder
                    // reports the index it currently shows.
                    addressClickListener.onValueChanged(getAdapterPosition());
                }
            });
        }

    }
}
