/*
 * Caches the views of one order row: text for phone, service title, date, address, status and
 * order code, icon views for status and cancel, a details layout and the status card. Each is
 * resolved by id once when the holder is created, so an adapter binding many rows reuses them
 * without searching the view tree again.
 */
package unnamed;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.utils.FontIconTextView;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

public class OrderHolder extends RecyclerView.ViewHolder {

    public IranSansTextView phoneView;
    public IranSansTextView serviceTitleView;
    public IranSansTextView dateView;
    public IranSansTextView addressView;
    public FontIconTextView statusIcon;
    public IranSansTextView statusView;
    public LinearLayout detailsLayout;
    public FontIconTextView cancelIcon;
    public IranSansTextView orderCodeView;
    public CardView statusCard;

    public OrderHolder(View itemView) {
        super(itemView);

        phoneView = itemView.findViewById(R.id.TV_phone);
        serviceTitleView = itemView.findViewById(R.id.txt_service_title);
        dateView = itemView.findViewById(R.id.TV_date);
        addressView = itemView.findViewById(R.id.TV_address);
        statusIcon = itemView.findViewById(R.id.Icon_Status);
        statusView = itemView.findViewById(R.id.TV_status);
        detailsLayout = itemView.findViewById(R.id.layout_details);
        cancelIcon = itemView.findViewById(R.id.Icon_cancel);
        orderCodeView = itemView.findViewById(R.id.TV_Order_Code);
        statusCard = itemView.findViewById(R.id.layout_status);
    }

}
