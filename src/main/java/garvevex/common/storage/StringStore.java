/*
 * A thin static wrapper over one DualCache of strings, held in RAM and on disk, with objects
 * stored as Gson JSON text.
 */
package garvevex.common.storage;

import com.google.gson.reflect.TypeToken;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCacheBuilder;
import com.vincentbrison.openlibraries.android.dualcache.lib.SizeOf;

import garvevex.common.AppProvider;

public class StringStore
{

    /**
     * A single static cache under the name "strings", sized by StringLengthSizeOf.
     */
    static DualCache<String> cache = (new DualCacheBuilder<>("strings", 1, new StringTypeToken())).useReferenceInRam(0x500000, new StringLengthSizeOf()).useDefaultSerializerInDisk(0xa00000, true);

    public static void clearAll()
    {
        // Drops the stored entries, including the logged user and the PrefPair values.
        cache.invalidate();
    }

    public static String get(String key)
    {
        return cache.get(key);
    }

    public static <T> T getTyped(String key, TypeToken<T> typetoken)
    {
        // Reads the raw JSON and lets Gson decode it to the token's type; a missing key gives a
        // null string, which Gson turns into null.
        return AppProvider.getGson().fromJson(get(key), typetoken.getType());
    }

    public static void putObject(String key, Object value)
    {
        // Because objects are stored as Gson JSON, getTyped with a matching token reads them back.
        putString(key, AppProvider.getGson().toJson(value));
    }

    public static void putString(String key, String value)
    {
        cache.put(key, value);
    }

    public static void remove(String key)
    {
        cache.delete(key);
    }

    static final class StringLengthSizeOf
        implements SizeOf<String>
    {

        @Override
        public int sizeOf(String s)
        {
            // The RAM budget counts characters, not bytes, so the 0x500000 limit means 5242880
            // characters.
            return s.length();
        }
    }

    static final class StringTypeToken extends TypeToken<String>
    {
    }
}
