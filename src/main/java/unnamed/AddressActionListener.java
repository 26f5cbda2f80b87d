/*
 * Two callbacks, each receiving the AddressNew that a delete or edit click targets.
 */
package unnamed;

import com.norrivex.zavosh.sepita.model.AddressNew;

public interface AddressActionListener {
    void onDeleteClicked(AddressNew addressNew);

    void onEditClicked(AddressNew addressNew);
}
