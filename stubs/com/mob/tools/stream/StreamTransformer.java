/*
 * Stand-in for MobTools' StreamTransformer (com.mob.tools.stream), which no registry serves: turns
 * the bytes a DataSource's stream yields (a cipher, a mask) as ProcessedInputStream reads them.
 */
package com.mob.tools.stream;

public interface StreamTransformer {

    /** Rewrites buffer[offset, offset + length) in place. */
    void transform(byte[] buffer, int offset, int length);
}
