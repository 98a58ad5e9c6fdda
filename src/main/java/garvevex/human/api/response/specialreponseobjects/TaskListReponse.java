/*
 * Generic page of tasks with a status string and Pages; subclasses fix the type parameter I.
 */
package garvevex.human.api.response.specialreponseobjects;

import java.io.Serializable;
import java.util.ArrayList;

public class TaskListReponse<I> implements Serializable {

    public ArrayList<I> tasks;

    public String status;

    public Pages pages;

}
