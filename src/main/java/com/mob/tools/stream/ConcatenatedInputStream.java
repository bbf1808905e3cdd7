/*
 * Reads a list of input streams one after another as one stream, moving to the next whenever the
 * current one reports end of data. close closes every added stream.
 */
package com.mob.tools.stream;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

// 合并流
public class ConcatenatedInputStream extends InputStream {
    private ArrayList<InputStream> streams;
    /**
     * Index of the stream being read; it only moves forward, so an exhausted stream is not read
     * again.
     */
    private int index;

    ConcatenatedInputStream() {
        streams = new ArrayList<InputStream>();
    }

    private boolean isEmpty() {
        return streams == null || streams.size() <= 0;
    }

    public void addStream(InputStream is) throws Throwable {
        streams.add(is);
    }

    @Override
    public int available() throws IOException {
        return isEmpty() || index >= streams.size() ? 0 : streams.get(index).available();
    }

    @Override
    public void close() throws IOException {
        for (InputStream stream : streams) {
            stream.close();
        }
    }

    @Override
    public int read() throws IOException {
        if(!isEmpty() && index < streams.size()){
            int b = streams.get(index).read();
            // Empty streams are passed over: with streams of 2, 0 and 1 bytes, the third read gets
            // -1 from the first, skips the second and returns the third's byte.
            while (b < 0) {
                index++;
                if (index < streams.size()) {
                    b = streams.get(index).read();
                } else {
                    break;
                }
            }
            return b;
        }
        return -1;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if(!isEmpty() && index < streams.size()) {
            // One call returns bytes from the current stream only, so it can return fewer than
            // length even when later streams hold data.
            int len = streams.get(index).read(buffer, offset, length);
            while (len < 0) {
                index++;
                if (index < streams.size()) {
                    len = streams.get(index).read(buffer, offset, length);
                } else {
                    break;
                }
            }
            return len;
        }
        return -1;
    }

    @Override
    public long skip(long byteCount) throws IOException {
        // Skipping is not supported and always throws.
        throw new IOException();
    }

}
