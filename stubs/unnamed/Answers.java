// Stand-in for the analytics library (Fabric Answers): keeps the logged events in memory, in the
// order they were logged, so tests can read them. Nothing is sent anywhere.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Answers {

    private static final Answers INSTANCE = new Answers();

    private final List<AnswersEvent<?>> events = new ArrayList<>();

    private Answers() {
    }

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logLogin(LoginEvent event) {
        record(event);
    }

    public void logSignUp(SignUpEvent event) {
        record(event);
    }

    public void logCustom(CustomEvent event) {
        record(event);
    }

    /** A copy of every event logged since the start or the last {@link #clear()}, oldest first. */
    public synchronized List<AnswersEvent<?>> getLoggedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    /** Forgets the logged events. */
    public synchronized void clear() {
        events.clear();
    }

    private synchronized void record(AnswersEvent<?> event) {
        if (event == null) {
            throw new NullPointerException("event must not be null");
        }
        events.add(event);
    }
}
