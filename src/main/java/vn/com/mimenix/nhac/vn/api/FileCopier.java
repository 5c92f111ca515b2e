/*
 * Copies a file's bytes to another location through a 1 KB buffer, and can remove the source
 * afterwards. Each stream is closed in its own finally block, so an IOException during reading or
 * writing still releases both before it propagates. An existing destination is truncated and
 * overwritten.
 */
package vn.com.mimenix.nhac.vn.api;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

    // Copies the file, overwriting the destination
    public void copyFile(File fileInLocation, File fileOutLocation) throws IOException {

        InputStream in = new FileInputStream(fileInLocation);
        try {
            OutputStream out = new FileOutputStream(fileOutLocation);
            try {
                byte[] buf = new byte[1024];
                int len;
                // The loop ends when read returns -1 at end of file. Each chunk writes only the
                // len bytes actually read, so a short final chunk is not padded.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    // Copies the file, then deletes the source
    public void copyFileAndDelete(File fileInLocation, File fileOutLocation, Context context) throws IOException {

        // If copyFile throws, the exception propagates before delete runs, so the source is kept
        // whenever the copy fails.
        copyFile(fileInLocation, fileOutLocation);
        fileInLocation.delete();
    }
}
