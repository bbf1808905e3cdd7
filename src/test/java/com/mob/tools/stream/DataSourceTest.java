/*
 * Checks that a composite of a string source, a file source and another string source opens as one
 * stream in the order the parts were added, and reports the sum of their lengths. It also checks
 * that an offset and a byte transformer act on the joined content. Each composite test builds
 * fresh sources, with the file in a JUnit temporary folder, and drains the opened stream through
 * read. The last test drives ConcatenatedInputStream directly, to cover an empty inner stream and
 * repeated reads at the end.
 */
package com.mob.tools.stream;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** String, file and composite data sources, and the concatenated stream they open. */
public class DataSourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(InputStream is) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Only 3 bytes per read, so each part is taken in several reads and the output must join
        // them in order.
        byte[] buffer = new byte[3];
        int len;
        while ((len = is.read(buffer)) >= 0) {
            out.write(buffer, 0, len);
        }
        is.close();
        return out.toString("utf-8");
    }

    private CompositeDataSource composite() throws Throwable {
        File file = tmp.newFile("part.txt");
        try (FileOutputStream os = new FileOutputStream(file)) {
            os.write("file-part|".getBytes("utf-8"));
        }
        FileDataSource fileSource = new FileDataSource();
        fileSource.setFile(file.getPath());
        return new CompositeDataSource()
                .addSource(new StringDataSource().append("head|"))
                .addSource(fileSource)
                .addSource(new StringDataSource().append("tail"));
    }

    @Test
    public void compositeReadsItsSourcesInOrder() throws Throwable {
        CompositeDataSource source = composite();
        assertEquals("head|file-part|tail", read(source.open()));
        // 5 bytes of "head|", 10 of "file-part|" and 4 of "tail" make 19.
        assertEquals(19, source.contentLength());
    }

    @Test
    public void offsetAndTransformerApplyToTheWholeComposite() throws Throwable {
        CompositeDataSource source = composite();
        source.setOffset(3);
        source.setTransformer((buffer, offset, length) -> {
            for (int k = offset; k < offset + length; k++) {
                buffer[k] = (byte) Character.toUpperCase(buffer[k]);
            }
        });
        // Offset 3 skips "hea" of the joined content, leaving "d|file-part|tail", which the
        // transformer upper-cases.
        assertEquals("D|FILE-PART|TAIL", read(source.open()));
    }

    @Test
    public void concatenatedStreamPassesOverEmptyStreamsAndStaysAtItsEnd() throws Throwable {
        ConcatenatedInputStream cis = new ConcatenatedInputStream();
        cis.addStream(new ByteArrayInputStream("ab".getBytes("utf-8")));
        cis.addStream(new ByteArrayInputStream(new byte[0]));
        cis.addStream(new ByteArrayInputStream("c".getBytes("utf-8")));
        assertEquals('a', cis.read());
        assertEquals('b', cis.read());
        assertEquals('c', cis.read());
        assertEquals(-1, cis.read());
        // A second read at the end still gives -1, as do the array read and available after it.
        assertEquals(-1, cis.read());
        assertEquals(-1, cis.read(new byte[2], 0, 2));
        assertEquals(0, cis.available());
    }
}
