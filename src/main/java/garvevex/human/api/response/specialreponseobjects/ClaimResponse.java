/*
 * Carries no fields, so Gson ignores every key in the claim reply body.
 */
package garvevex.human.api.response.specialreponseobjects;

public class ClaimResponse {
}
