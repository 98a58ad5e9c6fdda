/*
 * Reads the "credit" key as a double; if the key is absent, it stays 0.0.
 */
package garvevex.human.api.response.specialreponseobjects;

import java.io.Serializable;

public class CreditResponse implements Serializable{
    public double credit;
}
