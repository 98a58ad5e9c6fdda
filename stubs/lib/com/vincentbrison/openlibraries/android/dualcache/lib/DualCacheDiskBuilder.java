/*
 * Stand-in for the dualcache 2.x library (not served by any registry): second step of building a
 * cache, choosing its disk level.
 */
package com.vincentbrison.openlibraries.android.dualcache.lib;

public class DualCacheDiskBuilder<T> {
    private final DualCacheBuilder<T> builder;
    private final int maxRamSize;
    private final SizeOf<T> sizeOf;
    private final boolean serializeInRam;

    DualCacheDiskBuilder(DualCacheBuilder<T> builder, int maxRamSize, SizeOf<T> sizeOf, boolean serializeInRam) {
        this.builder = builder;
        this.maxRamSize = maxRamSize;
        this.sizeOf = sizeOf;
        this.serializeInRam = serializeInRam;
    }

    /** Disk level of JSON files, in the app's private cache folder or the external one. */
    public DualCache<T> useDefaultSerializerInDisk(int maxDiskSize, boolean usePrivateFiles) {
        return new DualCache<>(builder.id, builder.appVersion, builder.type, maxRamSize, sizeOf,
                serializeInRam, maxDiskSize, usePrivateFiles);
    }
}
