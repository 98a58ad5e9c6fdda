/*
 * An event telling listeners whether the user is now logged in.
 */
package garvevex.common;

public class LoginEvent {
    public boolean loggedIn;

    public LoginEvent(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }
}
