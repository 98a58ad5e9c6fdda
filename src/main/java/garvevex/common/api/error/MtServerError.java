package garvevex.common.api.error;

/**
 * The server's own error body, {"status": int, "message": "..."}.
 */
public class MtServerError extends MtException {
    public int status;
    public String message;

    public MtServerError(int status, String message) {
        super(message);
        this.status = status;
        this.message = message;
    }

    /**
     * Instances that Gson fills by reflection never set Throwable's message, so message is read
     * here.
     */
    @Override
    public String getMessage() {
        return message;
    }
}
