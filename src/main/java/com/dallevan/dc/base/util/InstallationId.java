/*
 * Gives this installation a random id that survives restarts. The first call ever writes a UUID to
 * the INSTALLATION file in the app's private files directory; the first call in each process reads
 * it back and caches it in a static field. The method is synchronized, so concurrent first calls
 * in one process do not race on the file.
 */
package com.dallevan.dc.base.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class InstallationId {
    private static String installationId = null;

    public synchronized static String getInstallationId(Context ctx) {
        if (installationId == null) {
            File ins = new File(ctx.getFilesDir(), "INSTALLATION");
            try {
                if (!ins.exists() )
                    writeInstallationFile(ins);
                installationId = readInstallationFile(ins);
            } catch (Exception e) {
                // I/O failures surface as an unchecked RuntimeException instead of a null id.
                throw new RuntimeException(e);
            }
        }
        return installationId;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallationFile(File installation) throws IOException {
        FileOutputStream out  = new FileOutputStream(installation);
        String id = UUID.randomUUID().toString();
        out.write(id.getBytes());
        out.close();
    }
}
