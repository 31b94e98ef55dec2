/*
 * Copies one file byte for byte from the cache folder into the app's folder under Pictures. The
 * source is found by name only: the last path segment of the given URI is looked up in
 * cacheDirectory, and the copy keeps that name. Every failure, from folder creation to I/O, ends
 * in a false return instead of an exception.
 */
package app.util;

import android.net.Uri;

import com.quasafen.toolslibrary.activity.CommonToolsActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a card image from the cache folder into the app's folder under Pictures.
 */
public class ImageCopier {

    public final String cacheDirectory;
    public final String appName;

    public ImageCopier(String cacheDirectory, String appName) {
        this.cacheDirectory = cacheDirectory;
        this.appName = appName;
    }

    /**
     * Copies the file that fileUri names, under the same name, into the Pictures folder of the
     * app, making the folder if needed. Returns true when the copy is written.
     */
    public boolean copyToPictures(Uri fileUri) {
        // Only the last segment counts, so the URI must name a file that lies directly in
        // cacheDirectory.
        final String name = fileUri.getLastPathSegment();
        final File target = CommonToolsActivity.getPicturesFile(appName);
        // An existing folder is reused; false is returned only when the folder is missing and
        // cannot be made.
        if (!target.exists() && !target.mkdirs()) return false;

        // Try-with-resources closes both streams on every path; a missing source file throws here
        // and ends in the catch below.
        try (InputStream in = new FileInputStream(new File(cacheDirectory, name));
             OutputStream out = new FileOutputStream(new File(target, name))) {
            final byte[] buffer = new byte[8192];
            int read;
            // read returns -1 only at end of file, and a short read writes only the bytes that
            // were read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
