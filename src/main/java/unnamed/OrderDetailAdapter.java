/*
 * Shows one row per ServiceDetail of an order, with its quantity and an icon that Picasso loads
 * from the detail's URL. Every position has the same view type, so each row is built from
 * item_order_detail and maps one-to-one onto the list index.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.serverResult.orderDetailResult.ServiceDetail;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

import java.util.List;

public class OrderDetailAdapter extends RecyclerView.Adapter {

    private final int typeHeader = 0;
    private final int typeSpace = 1;
    private final int typeItem = 2;

    private List<ServiceDetail> details ;
    private Activity activity;

    /**
     * The list is kept by reference, so the caller's later changes to it are what counting and
     * binding read.
     */
    public OrderDetailAdapter(List<ServiceDetail> details, Activity activity) {
        this.details = details;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeItem) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_order_detail, parent, false);
            return new OrderDetailHolder(itemView);

        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        OrderDetailHolder orderDetailHolder = (OrderDetailHolder) holder;
        ServiceDetail detail = details.get(position);

        // Concatenating with "" makes the argument a String, so setText shows the value itself
        // instead of treating a number as a string resource id.
        orderDetailHolder.quantityView.setText(""+detail.getQuantity());

        // Picasso loads the icon asynchronously and, for a recycled ImageView, supersedes any
        // earlier pending request for that view.
        Picasso.with(activity)
                .load(detail.getIconUrl())
                .into(orderDetailHolder.iconView);

    }


    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public int getItemViewType(int position) {
        return typeItem;
    }

    public class OrderDetailHolder extends RecyclerView.ViewHolder {
        IranSansTextView quantityView;
        ImageView iconView;

        public OrderDetailHolder(View itemView) {
            super(itemView);

            // The quantity goes into the layout's tv_title view.
            quantityView = itemView.findViewById(R.id.tv_title);
            iconView = itemView.findViewById(R.id.iv_icon);
        }

    }
}
