/*
 * Counts every cached MtLanguage as a fixed 1024 in the RAM layer of languageCache.
 */
package garvevex.human.store;

import com.vincentbrison.openlibraries.android.dualcache.lib.SizeOf;

import garvevex.human.language.MtLanguage;

final class LanguageSizeOf implements SizeOf<MtLanguage> {
    @Override
    public int sizeOf(MtLanguage t) {
        return 1024;
    }
}
