/*
 * Holds a single float score read from the "rate" key.
 */
package garvevex.human.api.response.specialreponseobjects;

import java.io.Serializable;

public class Rating implements Serializable {
    public float rate;
}
