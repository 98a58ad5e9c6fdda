package garvevex.common.storage;

import com.google.gson.reflect.TypeToken;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCache;
import com.vincentbrison.openlibraries.android.dualcache.lib.DualCacheBuilder;

import garvevex.common.AppProvider;

/**
 * All values are kept as strings. Objects pass through the app's Gson as JSON.
 */
public class StringStore
{

    /**
     * A single static cache under the name "strings", sized by StringStore$1.
     */
    static DualCache<String> cache = (new DualCacheBuilder<>("strings", 1, new StringStore$2())).useReferenceInRam(0x500000, new StringStore$1()).useDefaultSerializerInDisk(0xa00000, true);

    public static void clearAll()
    {
        cache.invalidate();
    }

    public static String get(String s)
    {
        return (String)cache.get(s);
    }

    public static <T> T getTyped(String s, TypeToken<T> typetoken)
    {
        // If get returns null, Gson returns null too.
        return AppProvider.getGson().fromJson(get(s), typetoken.getType());
    }

    public static void putObject(String s, Object obj)
    {
        // Read back with getTyped and a TypeToken of the same type.
        putString(s, AppProvider.getGson().toJson(obj));
    }

    public static void putString(String s, String s1)
    {
        cache.put(s, s1);
    }

    public static void remove(String s)
    {
        cache.delete(s);
    }

}
