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
    static DualCache<String> cache = (new DualCacheBuilder<>("strings", 1, new StringStore$2())).a(0x500000, new StringStore$1()).a(0xa00000, true);

    public static void clearAll()
    {
        cache.c();
    }

    public static String get(String s)
    {
        return (String)cache.a(s);
    }

    public static <T> T getTyped(String s, TypeToken<T> typetoken)
    {
        // If get returns null, Gson returns null too.
        return AppProvider.getGson().fromJson(get(s), typetoken.b());
    }

    public static void putObject(String s, Object obj)
    {
        // Read back with getTyped and a TypeToken of the same type.
        putString(s, AppProvider.getGson().toJson(obj));
    }

    public static void putString(String s, String s1)
    {
        cache.a(s, s1);
    }

    public static void remove(String s)
    {
        cache.b(s);
    }

}
