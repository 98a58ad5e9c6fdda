/*
 * Reads only the "status" key of the completion reply into a plain string.
 */
package garvevex.human.api.response.specialreponseobjects;

import java.io.Serializable;

public class CompleteTaskResponse implements Serializable {
    public String status;
}
