package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.ServiceDetail;
import com.squareup.picasso.Picasso;

/**
 * A service detail with plus and minus buttons. It counts from the detail's seed value, never
 * below zero, and tells the listener each new count with the detail's time and price steps.
 */
public class ServiceDetailItem extends AdapterItem {

    /**
     * Told each change: the detail, the plus_one or minuse_one view tapped, the steps and the new
     * count.
     */
    public interface QuantityChangeListener {
        void onDetailChanged(ServiceDetail detailModel, View view, int timeStep, int priceStep, int unitValue);
    }

    private ServiceDetail detail;
    private QuantityChangeListener listener;
    private int quantity;

    public void setDetail(ServiceDetail detail) {
        this.detail = detail;
        quantity = detail.getSeedValue();
    }

    public void setListener(QuantityChangeListener listener) {
        this.listener = listener;
    }

    @Override
    int getLayout() {
        return R.layout.item_plus_minus;
    }

    @Override
    RecyclerView.ViewHolder createHolder(View itemView) {
        return new PlusMinusHolder(itemView);
    }

    @Override
    void bind(RecyclerView.ViewHolder holder) {
        final PlusMinusHolder plusMinusHolder = (PlusMinusHolder) holder;
        plusMinusHolder.titleView.setText(detail.getTitle());
        plusMinusHolder.valueView.setText(NumberFormatter.toPersianDigits(String.valueOf(quantity)));
        if (detail.getIconUrl() != null && detail.getIconUrl().length() > 0)
            Picasso.with(holder.itemView.getContext()).load(detail.getIconUrl()).into(plusMinusHolder.iconView);
        View.OnClickListener stepListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int unitValue = v.getId() == R.id.plus_one ? quantity + 1 : quantity - 1;
                if (unitValue < 0)
                    return;
                quantity = unitValue;
                plusMinusHolder.valueView.setText(NumberFormatter.toPersianDigits(String.valueOf(quantity)));
                listener.onDetailChanged(detail, v, detail.getTimeStep(), detail.getPriceStep(), unitValue);
            }
        };
        plusMinusHolder.plusButton.setOnClickListener(stepListener);
        plusMinusHolder.minusButton.setOnClickListener(stepListener);
    }
}
