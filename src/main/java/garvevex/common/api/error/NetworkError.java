/*
 * Signals a connection failure, which toErrorType maps to NETWORK.
 */
package garvevex.common.api.error;

public class NetworkError extends MtException {
    public NetworkError(Exception e) {
        super(e);
    }

    public NetworkError(String message) {
        super("Network Error");
    }

}
