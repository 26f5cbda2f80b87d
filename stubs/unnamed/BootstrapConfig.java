// Stand-in for the crash-reporting/analytics library's (Fabric) start-up settings.
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Which kits {@link Bootstrap#with} starts: crash reporting and analytics. */
public class BootstrapConfig {

    public static final String KIT_CRASH_REPORTS = "Crashlytics";
    public static final String KIT_ANSWERS = "Answers";

    public List<String> getKits() {
        return Collections.unmodifiableList(Arrays.asList(KIT_CRASH_REPORTS, KIT_ANSWERS));
    }
}
