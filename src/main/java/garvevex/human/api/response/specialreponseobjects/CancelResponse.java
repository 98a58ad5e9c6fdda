/*
 * Holds the single message string that Gson reads from the cancel reply's "message" key.
 */
package garvevex.human.api.response.specialreponseobjects;

import java.io.Serializable;

public class CancelResponse implements Serializable {
    public String message;
}
