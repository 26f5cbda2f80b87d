// Stand-in for the analytics library's login event. Nothing is sent anywhere.
package unnamed;

/** A login: how the user logged in and whether it worked, plus custom attributes. */
public class LoginEvent extends PredefinedEvent<LoginEvent> {

    public LoginEvent() {
        super("login");
    }
}
