/*
 * Copies byte data into files or into memory. copyToFile streams 64 KiB chunks from an open stream
 * into a file and returns true or false; copyFile feeds it from a source file, and uriToFile feeds
 * it from a content resolver stream. fileToString base64-encodes the bytes that fileToByteArray
 * reads. Failures become false or null, except in uriToFile, which throws IOException.
 */
package com.callalin.core.util;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NXFileUtil {

    /**
     * Any IOException becomes false. The caller keeps ownership of inputStream and must close it,
     * because only the output stream is closed here. A failure partway through can leave a partly
     * written destFile.
     */
    private static boolean copyToFile(InputStream inputStream, File destFile) {
        boolean isSuccess = false;
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[65536];
                int bytesRead;
                // read returns -1 at end of stream. A return of 0 writes nothing and the loop
                // reads again.
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                // The file is closed even when write throws. An IOException from close itself also
                // reaches the catch and gives false.
                out.close();
            }
            isSuccess = true;
        } catch (IOException e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * Failing to open the source file and a false result from copyToFile both end up as false.
     */
    public static boolean copyFile(File sourceFile, File destFile) {
        boolean isSuccess = false;

        try {
            InputStream in = new FileInputStream(sourceFile);
            try {
                isSuccess = copyToFile(in, destFile);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * The file of a uri: a file uri's own file, or a copy of a content uri's data in the cache directory.
     */
    public static File uriToFile(Context context, Uri uri) throws IOException {
        // A file uri's own file is returned without copying. Every other scheme goes through the
        // content resolver.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // File.getName keeps only the part after the last separator, so the copy lands directly in
        // the cache directory. Uris with the same last segment overwrite the same cache file.
        String name = uri.getLastPathSegment() == null ? "upload" : new File(uri.getLastPathSegment()).getName();
        File file = new File(context.getCacheDir(), name);
        // openInputStream can return null, which is handled just below.
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            // copyToFile reports failure as false, and this turns it into an exception for the
            // caller.
            if (!copyToFile(in, file)) {
                throw new IOException("cannot copy " + uri);
            }
        } finally {
            in.close();
        }
        return file;
    }

    /** The file's bytes; null if it can't be read. */
    public static byte[] fileToByteArray(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The whole file is held in memory before the array is returned.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[65536];
                int bytesRead;
                while ((bytesRead = in.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The file's bytes in base64; null if it can't be read. */
    public static String fileToString(File file) {
        // A null file gives null rather than throwing.
        byte[] bytes = file == null ? null : fileToByteArray(file);
        // NO_WRAP produces a single line of base64 with no newline characters.
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
