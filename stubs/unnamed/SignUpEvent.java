// Stand-in for the analytics library's sign-up event. Nothing is sent anywhere.
package unnamed;

/** A sign-up: how the user signed up and whether it worked, plus custom attributes. */
public class SignUpEvent extends PredefinedEvent<SignUpEvent> {

    public SignUpEvent() {
        super("signUp");
    }
}
