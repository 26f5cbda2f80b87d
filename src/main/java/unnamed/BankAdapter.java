/*
 * Shows banks as tappable title buttons in a RecyclerView. Each title is drawn blue with white
 * text when its Bank reports selected, and silver with the normal text colour otherwise. The
 * adapter keeps no selection of its own: a tap only passes the row's position to listener. The
 * colours change only when the Bank objects' flags change and the adapter is told to redraw, and
 * then every visible row is repainted from those flags.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.Bank;
import com.norrivex.zavosh.sepita.utils.IranSansTextView;

import java.util.List;

/**
 * The banks to pay through; the selected one is blue. A tap reports its position to listener,
 * which marks the selection and redraws.
 */
public class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankHolder> {

    /**
     * Must be set before any row is tapped, because each holder's click handler calls it directly.
     */
    public IndexListener listener;

    /**
     * This is the caller's list itself, so the row count and order follow whatever the caller does
     * to it.
     */
    private final List<Bank> banks;
    private final Activity activity;

    public BankAdapter(List<Bank> banks, Activity activity) {
        this.banks = banks;
        this.activity = activity;
    }

    @Override
    public BankHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BankHolder(LayoutInflater.from(activity).inflate(R.layout.item_bank, parent, false));
    }

    @Override
    public void onBindViewHolder(BankHolder holder, int position) {
        Bank bank = banks.get(position);
        holder.titleView.setText(bank.getTitle());
        // The background and the text colour below come from the same flag, so a row always shows
        // exactly one of the two looks.
        holder.titleView.setBackgroundResource(bank.isSelected() ? R.drawable.bg_button_blue : R.drawable.bg_button_silver);
        holder.titleView.setTextColor(activity.getResources().getColor(bank.isSelected() ? R.color.white : R.color.text_color));
    }

    @Override
    public int getItemCount() {
        return banks.size();
    }

    public class BankHolder extends RecyclerView.ViewHolder {
        IranSansTextView titleView;

        public BankHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than fixed at bind, so a recycled
                    // holder reports the row it shows now. While the adapter is being updated this
                    // can be RecyclerView.NO_POSITION (-1), which is passed on as is.
                    listener.onIndexChanged(getAdapterPosition());
                }
            });
        }
    }
}
