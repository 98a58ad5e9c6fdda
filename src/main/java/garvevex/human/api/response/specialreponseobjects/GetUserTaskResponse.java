/*
 * Fixes the list type to UserTask; Serializable also comes through TaskListReponse.
 */
package garvevex.human.api.response.specialreponseobjects;

import java.io.Serializable;

public class GetUserTaskResponse extends TaskListReponse<UserTask> implements Serializable {

}
