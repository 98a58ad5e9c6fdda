/*
 * An OAuth failure whose fields are named after the keys of an OAuth error body. getMessage
 * returns error_description, whether it was parsed from a body or set by the constructor.
 */
package garvevex.common.api.error;

public class OAuthError extends MtException {
    public String error;
    public String error_description;

    public OAuthError(String message) {
        super(message);
        error_description = message;
    }

    @Override
    public String getMessage() {
        return this.error_description;
    }
}
