/*
 * Stand-in for MobTools' ProcessedInputStream (com.mob.tools.stream), which no registry serves: the
 * stream DataSource.open() hands out, passing every byte read (skipped ones too) through the
 * source's StreamTransformer when one is set.
 */
package com.mob.tools.stream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ProcessedInputStream extends FilterInputStream {
    private StreamTransformer transformer;

    public ProcessedInputStream(InputStream in) {
        super(in);
    }

    public void setTransformer(StreamTransformer transformer) {
        this.transformer = transformer;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        int len = read(one, 0, 1);
        return len <= 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int len = in.read(buffer, offset, length);
        if (len > 0 && transformer != null) {
            transformer.transform(buffer, offset, len);
        }
        return len;
    }

    /** Reads and drops the bytes, so the transformer sees them and any source can skip. */
    @Override
    public long skip(long count) throws IOException {
        byte[] buffer = new byte[4096];
        long skipped = 0;
        while (skipped < count) {
            int len = read(buffer, 0, (int) Math.min(buffer.length, count - skipped));
            if (len < 0) {
                break;
            }
            skipped += len;
        }
        return skipped;
    }
}
