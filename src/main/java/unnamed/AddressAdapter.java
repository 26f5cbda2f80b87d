/*
 * Shows the user's saved addresses in a list. Each row shows the title and the area joined to the
 * address, and its background marks whether the address is selected. Both listener fields are
 * public and must be set before any tap, because the click handlers call them directly. The list
 * is kept by reference, so the caller changes it and then notifies the adapter.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.AddressNew;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

import java.util.List;

/**
 * The user's addresses. A tap on a row reports its position to valueListener (choose); the delete
 * and edit buttons hand the address to actionListener.
 */
public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressHolder> {

    public AddressActionListener actionListener;
    public ValueListener valueListener;

    private final List<AddressNew> addresses;
    private final Activity activity;

    public AddressAdapter(List<AddressNew> addresses, Activity activity) {
        this.addresses = addresses;
        this.activity = activity;
    }

    @Override
    public AddressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent for its layout params but not attached, because RecyclerView
        // attaches rows itself.
        return new AddressHolder(LayoutInflater.from(activity).inflate(R.layout.item_address, parent, false));
    }

    @Override
    public void onBindViewHolder(AddressHolder holder, int position) {
        AddressNew address = addresses.get(position);
        holder.titleView.setText(address.getTitle());
        // Joins area and address with an Arabic comma and a space; area North and address Main St
        // 5 become "North، Main St 5".
        holder.addressView.setText(address.getNeighborhood() + "، " + address.getAddress());
        // Both branches set a background because holders are reused, and a row left blue would
        // otherwise show on an unselected address.
        holder.itemLayout.setBackgroundResource(address.isSelected() ? R.drawable.bg_button_blue : R.drawable.bg_button_silver);
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    public class AddressHolder extends RecyclerView.ViewHolder {
        IranSansTextView titleView, addressView;
        LinearLayout itemLayout;

        public AddressHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            addressView = itemView.findViewById(R.id.tv_address);
            itemLayout = itemView.findViewById(R.id.linearBox);
            // Reports only the position; getAdapterPosition reads the holder's current place, so
            // it stays correct after items move.
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    valueListener.onValueChanged(getAdapterPosition());
                }
            });
            itemView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Looks the address up at tap time by current position rather than keeping the
                    // object that was bound.
                    actionListener.onDeleteClicked(addresses.get(getAdapterPosition()));
                }
            });
            itemView.findViewById(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onEditClicked(addresses.get(getAdapterPosition()));
                }
            });
        }
    }
}
