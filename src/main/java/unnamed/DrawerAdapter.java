/*
 * Feeds a ListView in the navigation drawer: each row shows a DrawerItem's icon and title, with
 * the title in app blue when the item is selected. Rows are read straight from the held list, so
 * add() and any change the caller makes to that list appear once notifyDataSetChanged runs.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivex.zavosh.sepita.R;
import com.norrivex.zavosh.sepita.model.DrawerItem;

import java.util.List;

/**
 * Drawer rows with their icon and title; the selected row is shown in blue.
 */
public class DrawerAdapter<T extends DrawerItem> extends BaseAdapter {

    private final List<T> items;

    public DrawerAdapter(List<T> items) {
        this.items = items;
    }

    /**
     * Appends a row, and redraws the list when notify is true.
     */
    public void add(T item, boolean notify) {
        // With notify false, several rows can be appended before a single redraw; until that
        // redraw the ListView keeps drawing the old rows.
        items.add(item);
        if (notify)
            notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused. Title, colour and icon are all set below, so nothing from
        // its previous item stays.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.item_drawer, parent, false);
        T item = items.get(position);
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(item.getTitle());
        titleView.setTextColor(parent.getResources().getColor(item.isSelected() ? R.color.app_blue1 : R.color.text_color));
        ((ImageView) view.findViewById(R.id.iv_icon)).setImageResource(item.getIcon());
        return view;
    }
}
