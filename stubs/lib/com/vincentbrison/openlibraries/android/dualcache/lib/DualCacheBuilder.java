/*
 * Stand-in for the dualcache 2.x library (not served by any registry): first step of building a
 * cache, choosing its RAM level. The value type is given as a Gson TypeToken, as the callers pass it.
 */
package com.vincentbrison.openlibraries.android.dualcache.lib;

import com.google.gson.reflect.TypeToken;

public class DualCacheBuilder<T> {
    final String id;
    final int appVersion;
    final TypeToken<T> type;

    public DualCacheBuilder(String id, int appVersion, TypeToken<T> type) {
        this.id = id;
        this.appVersion = appVersion;
        this.type = type;
    }

    /** RAM level keeping the objects themselves, measured by sizeOf. */
    public DualCacheDiskBuilder<T> useReferenceInRam(int maxRamSize, SizeOf<T> sizeOf) {
        return new DualCacheDiskBuilder<>(this, maxRamSize, sizeOf, false);
    }

    /** RAM level keeping the JSON of each object, measured in characters. */
    public DualCacheDiskBuilder<T> useDefaultSerializerInRam(int maxRamSize) {
        return new DualCacheDiskBuilder<>(this, maxRamSize, null, true);
    }

    public DualCacheDiskBuilder<T> noRam() {
        return new DualCacheDiskBuilder<>(this, 0, null, false);
    }
}
