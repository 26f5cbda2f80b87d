// Stand-in for the analytics library's (Fabric Answers) login event. Nothing is sent anywhere.
package unnamed;

/** A login: how the user logged in and whether it worked, plus custom attributes. */
public class LoginEvent extends AnswersEvent<LoginEvent> {

    private String method;
    private Boolean success;

    public LoginEvent() {
        super("login");
    }

    public LoginEvent putMethod(String method) {
        this.method = method;
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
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
