/*
 * Every position reports typeItem, so each row is inflated from item_buying and bound from the
 * ServiceDetail at the same index: the title text, a Picasso-loaded icon and a check box whose
 * background shows selection. Binding is the only place that check box style is applied, so a
 * changed flag shows only after the row is rebound.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.ServiceDetail;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

import java.util.List;

/**
 * Lists ServiceDetail rows from item_buying. A tap only passes its position to selectionListener; this
 * adapter never changes isSelected, so the listener's owner must update selection.
 */
public class ServiceDetailAdapter extends RecyclerView.Adapter {
    /**
     * Looked up at click time, so it may be set at any point before the first tap.
     */
    public IndexListener selectionListener;

    private final int typeHeader = 0;
    private final int typeSpace = 1;
    private final int typeItem = 2;

    private List<ServiceDetail> services ;
    private Activity activity;

    public ServiceDetailAdapter(List<ServiceDetail> services, Activity activity) {
        this.services = services;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_buying, parent, false);
            return new ServiceDetailHolder(itemView);

        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ServiceDetailHolder serviceDetailHolder = (ServiceDetailHolder) holder;
        // Position is the list index directly, since no header rows exist here.
        ServiceDetail serviceDetail = services.get(position);

        serviceDetailHolder.titleView.setText(serviceDetail.getTitle());

        // Picasso loads asynchronously and supersedes any earlier pending request for the same
        // recycled ImageView.
        Picasso.with(activity)
                .load(serviceDetail.getIconUrl())
                .into(serviceDetailHolder.iconView);

        // Both branches assign a background, so a recycled row cannot keep the previous row's blue
        // state.
        if (serviceDetail.isSelected()) {
            serviceDetailHolder.checkBox.setBackgroundResource(R.drawable.bg_button_blue);
        } else {
            serviceDetailHolder.checkBox.setBackgroundResource(R.drawable.bg_button_gray);
        }
    }

    @Override
    public int getItemCount() {
        return services.size();
    }


    @Override
    public int getItemViewType(int position) {
        return typeItem;
    }

    public class ServiceDetailHolder extends RecyclerView.ViewHolder {

        /**
         * A LinearLayout whose background drawable, not a checked state, marks selection.
         */
        LinearLayout checkBox;
        ImageView iconView;
        IranSansTextView titleView;
        LinearLayout containerLayout;

        public ServiceDetailHolder(View itemView) {
            super(itemView);

            checkBox = itemView.findViewById(R.id.checkbox);
            iconView = itemView.findViewById(R.id.iv_icon);
            titleView = itemView.findViewById(R.id.tv_title);
            containerLayout = itemView.findViewById(R.id.linearBox);


            // The handler is attached once per holder, not per bind, so it reads the position at click time
            // instead of capturing one row's value.
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionListener.onIndexChanged(getAdapterPosition());
                }
            });
        }
    }
}
