/*
 * Pairs a page of History entries with the Pages paging data.
 */
package garvevex.human.api.response.specialreponseobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class GetTransactionResponse implements  Serializable{

    public ArrayList<History> history;
    public Pages pages;
}
