/*
 * Gson type token for GetTransactionResponse entries in the history cache.
 */
package garvevex.human.store;

import com.google.gson.reflect.TypeToken;

import garvevex.human.api.response.specialreponseobjects.GetTransactionResponse;

final class HistoryTypeToken extends TypeToken<GetTransactionResponse> {
}
