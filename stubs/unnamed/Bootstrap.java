// Stand-in for the crash-reporting/analytics library's (Fabric) start call: it only records that
// the kits were started. Nothing is sent anywhere.
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Bootstrap {

    private static final List<String> startedKits = new ArrayList<>();
    private static int startCount;

    private Bootstrap() {
    }

    /** Starts the kits of {@code config}. Starting again adds no kit twice. */
    public static synchronized void with(Context context, BootstrapConfig config) {
        if (context == null || config == null) {
            throw new IllegalArgumentException("context and config must not be null");
        }
        for (String kit : config.getKits()) {
            if (!startedKits.contains(kit)) {
                startedKits.add(kit);
            }
        }
        startCount++;
    }

    /** Whether {@link #with} has been called. */
    public static synchronized boolean isStarted() {
        return startCount > 0;
    }

    /** How many times {@link #with} has been called. */
    public static synchronized int getStartCount() {
        return startCount;
    }

    /** The names of the kits started so far, in start order. */
    public static synchronized List<String> getStartedKits() {
        return Collections.unmodifiableList(new ArrayList<>(startedKits));
    }
}
