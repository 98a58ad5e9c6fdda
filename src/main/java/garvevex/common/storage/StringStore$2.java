package garvevex.common.storage;

import com.google.gson.reflect.TypeToken;

/**
 * Captures the String type for the cache builder.
 */
final class StringStore$2 extends TypeToken<String>
{
}
