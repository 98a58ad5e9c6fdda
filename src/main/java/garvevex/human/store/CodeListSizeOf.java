/*
 * Sizes every cached code list at a fixed 1024, whatever its length, for the RAM layer of
 * codeListCache.
 */
package garvevex.human.store;

import com.vincentbrison.openlibraries.android.dualcache.lib.SizeOf;

import java.util.ArrayList;

final class CodeListSizeOf implements SizeOf<ArrayList<String>> {
    @Override
    public int sizeOf(ArrayList<String> t) {
        return 1024;
    }
}
