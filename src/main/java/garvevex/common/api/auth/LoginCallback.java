/*
 * Callback type for loginAsync; success delivers no value, hence the Void type argument.
 */
package garvevex.common.api.auth;

import garvevex.common.callbackutils.TCallback;

public interface LoginCallback extends TCallback<Void> {
    public void onLoggedIn();
}
