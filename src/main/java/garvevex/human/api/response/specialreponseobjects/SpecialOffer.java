/*
 * Built in code from id, amount and credit; selected starts false and is the only field the
 * constructor leaves alone.
 */
package garvevex.human.api.response.specialreponseobjects;

import java.io.Serializable;

public class SpecialOffer implements Serializable {


    public SpecialOffer(int id, double amount, double credit) {
        this.id = id;
        this.amount = amount;
        this.credit = credit;
    }

    public int id;
    public double amount;
    public double credit;

    public boolean selected = false;
}
