package garvevex.machine.api.bing;

/**
 * A service reply: the HTTP status (or a speech code such as 2000 end, 5000 no speech) and its
 * content.
 */
public class BingResponse<T> {
    public int responseCode;
    public T message;

    public BingResponse(int responseCode, T message) {
        this.responseCode = responseCode;
        this.message = message;
    }
}
