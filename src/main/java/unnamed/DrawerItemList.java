package unnamed;

import com.norrivex.zavosh.sepita.model.DrawerItem;

import java.util.ArrayList;

/**
 * The rows of the navigation drawer, in order.
 */
public class DrawerItemList extends ArrayList<DrawerItem> {
}
