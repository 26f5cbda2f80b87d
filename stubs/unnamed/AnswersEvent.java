// Stand-in for the analytics library's (Fabric Answers) event base class: a named event with
// custom string attributes. Nothing is sent anywhere.
package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An analytics event: a name and custom attributes, kept in the order they were put.
 *
 * @param <T> the event's own type, so that the put methods chain
 */
public abstract class AnswersEvent<T extends AnswersEvent<T>> {

    private final String name;
    private final Map<String, String> attributes = new LinkedHashMap<>();

    protected AnswersEvent(String name) {
        if (name == null) {
            throw new NullPointerException("event name must not be null");
        }
        this.name = name;
    }

    /** Adds (or replaces) a custom attribute; a null key is ignored. */
    public T putCustomAttribute(String key, String value) {
        if (key != null) {
            attributes.put(key, value);
        }
        return self();
    }

    public String getName() {
        return name;
    }

    /** The custom attributes, in the order they were first put. */
    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    @SuppressWarnings("unchecked")
    protected final T self() {
        return (T) this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + name + ", attributes=" + attributes + "}";
    }
}
