/*
 * Stand-in for jcaki's Bytes (not served by any registry): integers to bytes in either byte order.
 */
package org.jcaki;

public class Bytes {
    public static byte[] toByteArray(int i, boolean bigEndian) {
        byte[] b = {(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i};
        return bigEndian ? b : new byte[]{b[3], b[2], b[1], b[0]};
    }

    public static byte[] toByteArray(short s, boolean bigEndian) {
        byte[] b = {(byte) (s >>> 8), (byte) s};
        return bigEndian ? b : new byte[]{b[1], b[0]};
    }
}
