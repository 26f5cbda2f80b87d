/*
 * Callback interface that hands a ready Context to whoever implements it.
 */
package unnamed;

import android.content.Context;

public interface ContextListener {

    void onContextReady(Context context);

}
