/*
 * A service tile for the home grid, shown through ItemAdapter. It supplies the item_service layout
 * and builds a ServiceHolder. On bind it fills the title and English title, loads the image with
 * Picasso when a URL is present, and routes taps on the tile to the ServiceListener. setService
 * and setListener both have to be called before the item is bound or tapped.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.Service;
import com.squareup.picasso.Picasso;

/**
 * A service on the home grid; a tap goes to the listener.
 */
public class ServiceItem extends AdapterItem {

    /**
     * Told which service was tapped.
     */
    public interface ServiceListener {
        /**
         * view is the serviceLayout view that received the tap.
         */
        void onServiceClicked(Service service, View view);
    }

    private Service service;
    private ServiceListener listener;

    public void setService(Service service) {
        this.service = service;
    }

    public void setListener(ServiceListener listener) {
        this.listener = listener;
    }

    @Override
    int getLayout() {
        return R.layout.item_service;
    }

    @Override
    RecyclerView.ViewHolder createHolder(View itemView) {
        return new ServiceHolder(itemView);
    }

    @Override
    void bind(RecyclerView.ViewHolder holder) {
        ServiceHolder serviceHolder = (ServiceHolder) holder;
        serviceHolder.titleView.setText(service.getTitle());
        serviceHolder.englishTitleView.setText(service.getEnglishTitle());
        // A null or empty URL skips the load, and the image view keeps whatever it already shows.
        if (service.getImageUrl() != null && service.getImageUrl().length() > 0)
            Picasso.with(holder.itemView.getContext()).load(service.getImageUrl()).into(serviceHolder.imageView);
        // The click handler is set again on every bind, so a holder reused for another service
        // reports that service.
        serviceHolder.serviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so it must be set by the time the
                // tile can be tapped.
                listener.onServiceClicked(service, v);
            }
        });
    }
}
