/*
 * Callback interface that receives a new integer value when it changes.
 */
package unnamed;

public interface ValueListener {

    void onValueChanged(int value);
}
