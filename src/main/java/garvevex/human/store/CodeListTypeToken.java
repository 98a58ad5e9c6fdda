/*
 * Gson type token that lets the cache deserialize ArrayList<String> values.
 */
package garvevex.human.store;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

final class CodeListTypeToken extends TypeToken<ArrayList<String>> {
}
