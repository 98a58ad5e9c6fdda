package garvevex.common.api.error;

public class NetworkError extends MtException {
    public NetworkError(Exception e) {
        super(e);
    }

    public NetworkError(String s) {
        super("Network Error");
    }

}
