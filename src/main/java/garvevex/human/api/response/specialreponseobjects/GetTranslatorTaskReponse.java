/*
 * Fixes the list type to TranslatorTask so Gson builds typed task entries.
 */
package garvevex.human.api.response.specialreponseobjects;

public class GetTranslatorTaskReponse extends TaskListReponse<TranslatorTask> {

}
