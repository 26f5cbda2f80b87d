// Stand-in for the analytics library's (Fabric Answers) custom event. Nothing is sent anywhere.
package unnamed;

/** An event with a name of the app's choosing and custom attributes. */
public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String name) {
        super(name);
    }
}
