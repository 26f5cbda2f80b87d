// Stand-in for the listener interface of the WheelView library (io.blackbox_vision:wheelview):
// told the index of the wheel's selected item whenever it changes.
package unnamed;

public interface OnLoopListener {
    void onItemSelect(int index);
}
