// Stand-in for the analytics library's (Fabric Answers) sign-up event. Nothing is sent anywhere.
package unnamed;

/** A sign-up: how the user signed up and whether it worked, plus custom attributes. */
public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    private String method;
    private Boolean success;

    public SignUpEvent() {
        super("signUp");
    }

    public SignUpEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public SignUpEvent putSuccess(boolean success) {
        this.success = success;
        return this;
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
