/*
 * Reports user actions as analytics events through the Answers singleton; each static method
 * builds one event, attaches its attributes and sends it at once. Sign-in and sign-up use the
 * dedicated login and sign-up event types with a fixed method name and a success flag of true. The
 * other methods send custom events identified by a name string. No state is kept between calls.
 */
package unnamed;

public class AnalyticsEvents {

    public static void logSignIn(String phoneNumber) {

        // Success is always recorded as true, so call this only after a sign-in has gone through.
        Answers.getInstance().logLogin(new LoginEvent()
                .putMethod("SignIn")
                .putSuccess(true)
                .putCustomAttribute("Phone Number", phoneNumber));
    }

    public static void logSignUp(String phoneNumber) {

        Answers.getInstance().logSignUp(new SignUpEvent()
                .putMethod("SignUp")
                .putSuccess(true)
                .putCustomAttribute("Phone Number", phoneNumber));

    }

    public static void logServiceSelected(String title) {
        Answers.getInstance().logCustom(new CustomEvent("Service Selected")
                .putCustomAttribute("Title", title));
    }

    public static void logNewOrder(String phoneNumber) {
        Answers.getInstance().logCustom(new CustomEvent("New Order")
                .putCustomAttribute("Phone Number",phoneNumber));
    }

    public static void logSupportViewed() {
        Answers.getInstance().logCustom(new CustomEvent("Support Viewed"));
    }

    public static void logAboutUsViewed() {
        Answers.getInstance().logCustom(new CustomEvent("About Us Viewed"));
    }

    public static void logForgotPassword(String phoneNumber) {
        Answers.getInstance().logCustom(new CustomEvent("Forgot Password")
                .putCustomAttribute("PhoneNumber", phoneNumber));

    }

    public static void logDiscount(String discount) {
        Answers.getInstance().logCustom(new CustomEvent("Discount")
                .putCustomAttribute("Discount", discount));
    }

    /**
     * Custom attributes here take strings, so the flag is sent as the text "true" or "false".
     */
    public static void logUpdateProfile(boolean isChangePhoto) {
        Answers.getInstance().logCustom(new CustomEvent("Update Profile")
                .putCustomAttribute("Is Change Photo", isChangePhoto + ""));

    }

}
