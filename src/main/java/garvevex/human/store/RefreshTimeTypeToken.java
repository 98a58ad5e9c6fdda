/*
 * Gson type token for the stored language refresh time, a Long.
 */
package garvevex.human.store;

import com.google.gson.reflect.TypeToken;

final class RefreshTimeTypeToken extends TypeToken<Long> {
}
