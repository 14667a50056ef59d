// Stand-in for the message texts of the customised Exchange Web Services client the app was
// built with (flat package microsoft.exchange.webservices.data); only the one the mail code
// compares a failed request's message with.
package microsoft.exchange.webservices.data;

public final class Strings {

    /** The message of a request the server refused for bad credentials. */
    public static final String UserNameOrPasswordInvalid = "The user name or password is incorrect.";

    private Strings() {
    }
}
