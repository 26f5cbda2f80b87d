/*
 * Lays out one header row, one row per Item_history and a trailing spacer row, so getItemCount is
 * items.size() + 2 and getItemViewType chooses the type from the position. Only item rows carry
 * data. onBindViewHolder fills their texts, paints a rounded status badge in the entry's own color
 * and picks the badge text color from the status code. Pressing a row's detail area opens
 * OrderDetailsActivity for that order.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.Item_history;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;
import com.norrivex.zavosh.sepita.view.activity.OrderDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter {

    private final int typeHeader = 0;
    private final int typeSpace = 1;
    private final int typeItem = 2;

    /**
     * The constructor replaces this with the caller's list, held by reference; binding and the
     * detail click both read from it.
     */
    List<Item_history> items = new ArrayList<>();
    private Activity activity;

    public HistoryAdapter(List<Item_history> item, Activity activity) {
        this.items = item;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == typeHeader) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_history, parent, false);
            return new HeaderHolder(itemView);

        } else if (viewType == typeItem) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_history, parent, false);
            return new ItemHistoryHolder(itemView);

        } else if (viewType == typeSpace) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.space, parent, false);
            // The spacer reuses HeaderHolder because neither row has views to bind, and
            // onBindViewHolder skips both through its instanceof check.
            return new HeaderHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // the first row is the header, so items start at position 1
        int index = position - 1;
        // Header and spacer holders fail this check, so their index (-1 for the header,
        // items.size() for the spacer) never reads the list.
        if (holder instanceof ItemHistoryHolder) {
            ItemHistoryHolder historyHolder = (ItemHistoryHolder) holder;
            Item_history item_history = items.get(index);

            historyHolder.titleView.setText(item_history.getServiceTitle());
            historyHolder.orderCodeView.setText(item_history.getOrderCode());
            historyHolder.dateView.setText(item_history.getOrderDate());
            historyHolder.cityView.setText(item_history.getCityArea());
            historyHolder.paymentTypeView.setText(item_history.getPaymentType());
            historyHolder.statusView.setText(item_history.getStatusTitle());
            historyHolder.hourView.setText(item_history.getDuration());
            historyHolder.priceView.setText(item_history.getAmount());

            // The corner radius is recomputed in pixels for the current screen on every bind.
            int radius = dpToPx(15, activity);
            GradientDrawable drawable = new GradientDrawable();
            // A '#' is prepended before parsing, so the stored status color must be bare hex, such
            // as 4CAF50.
            drawable.setColor(Color.parseColor("#" + item_history.getStatusColor()));
            drawable.setCornerRadius(radius);
            // A zero-width stroke in the fill color leaves the badge a plain filled rounded shape.
            drawable.setStroke(0, Color.parseColor("#" + item_history.getStatusColor()));
            historyHolder.statusLayout.setBackground(drawable);

            // Status 1 gets the regular text color and statuses 2 to 4 get white. Any other code
            // leaves whatever color the recycled view last had.
            switch (item_history.getStatusCode()) {
                case "1":
                    historyHolder.statusView.setTextColor(activity.getResources().getColor(R.color.text_color));
                    break;
                case "2":
                    historyHolder.statusView.setTextColor(activity.getResources().getColor(R.color.white));
                    break;
                case "3":
                    historyHolder.statusView.setTextColor(activity.getResources().getColor(R.color.white));
                    break;
                case "4":
                    historyHolder.statusView.setTextColor(activity.getResources().getColor(R.color.white));
                    break;
            }

        }

    }

    @Override
    public int getItemCount() {
        // The header and spacer add two rows, so an empty list still yields 2 rows.
        return (items.size() + 2);
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items, position 0 is the header, positions 1 to 3 are items and position 4
        // (items.size() + 1) is the spacer.
        if (position == 0) {
            return typeHeader;
        } else if (position == items.size() + 1) {
            return typeSpace;
        } else {
            return typeItem;
        }
    }

    /**
     * Scales dp by densityDpi over the 160 dpi baseline and truncates toward zero, so 15 dp at 240
     * dpi gives 22.5, stored as 22 px.
     */
    public static int dpToPx(float dp, Context context) {
        float px = dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    /**
     * Shared by the header and spacer rows; it binds nothing.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {

        public HeaderHolder(View itemView) {
            super(itemView);
        }

    }

    public class ItemHistoryHolder extends RecyclerView.ViewHolder {
        IranSansTextView titleView, orderCodeView, dateView, cityView, hourView, priceView, paymentTypeView, statusView;
        LinearLayout statusLayout, detailButtonLayout;

        public ItemHistoryHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            orderCodeView = itemView.findViewById(R.id.tv_numberOrder);
            dateView = itemView.findViewById(R.id.tv_date);
            cityView = itemView.findViewById(R.id.tv_city);
            hourView = itemView.findViewById(R.id.tv_hour);
            priceView = itemView.findViewById(R.id.tv_price);
            paymentTypeView = itemView.findViewById(R.id.tv_paymentType);
            statusView = itemView.findViewById(R.id.tv_status);
            statusLayout = itemView.findViewById(R.id.linearLayout_status);
            detailButtonLayout = itemView.findViewById(R.id.linearLayout_showDetail);

            // Attached once per holder. The order is resolved from getAdapterPosition when
            // clicked, so a recycled holder opens the order it now shows.
            detailButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, OrderDetailsActivity.class);
                    // The adapter position is reduced by one, the same header offset that
                    // onBindViewHolder applies.
                    Item_history item_history = items.get(getAdapterPosition() - 1);
                    // The order's status code and id are passed along with the fixed origin tag
                    // "history".
                    intent.putExtra("status", item_history.getStatusCode());
                    intent.putExtra("id", item_history.getOrderId());
                    intent.putExtra("from", "history");
                    activity.startActivity(intent);
                }
            });

        }

    }
}
