/*
 * Stand-in for the dualcache 2.x library (not served by any registry): the size of a value held by
 * reference in the RAM level.
 */
package com.vincentbrison.openlibraries.android.dualcache.lib;

public interface SizeOf<T> {
    int sizeOf(T object);
}
