package garvevex.common.storage;

import com.vincentbrison.openlibraries.android.dualcache.lib.SizeOf;

final class StringStore$1
    implements SizeOf<String>
{

    @Override
    public int sizeOf(String s)
    {
        // Size in characters, not bytes: "hello" counts 5.
        return s.length();
    }
}
