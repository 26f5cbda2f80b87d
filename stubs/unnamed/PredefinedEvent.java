// Stand-in for the analytics library's predefined events (login, sign-up): a method and a
// success flag besides the custom attributes. Nothing is sent anywhere.
package unnamed;

/** A predefined event: how the user did it and whether it worked, plus custom attributes. */
public abstract class PredefinedEvent<T extends PredefinedEvent<T>> extends AnswersEvent<T> {

    private String method;
    private Boolean success;

    protected PredefinedEvent(String name) {
        super(name);
    }

    public T putMethod(String method) {
        this.method = method;
        return self();
    }

    public T putSuccess(boolean success) {
        this.success = success;
        return self();
    }

    /** The method put, or null. */
    public String getMethod() {
        return method;
    }

    /** The success flag put, or null when none was put. */
    public Boolean getSuccess() {
        return success;
    }

    @Override
    public String toString() {
        return super.toString() + "{method=" + method + ", success=" + success + "}";
    }
}
