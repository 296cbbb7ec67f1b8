package com.callalin.core.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NXFileUtil {

    private static boolean copyToFile(InputStream inputStream, File destFile) {
        boolean isSuccess = false;
        try {
            OutputStream out = new FileOutputStream(destFile);
            try {
                byte[] buffer = new byte[65536];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                out.close();
            }
            isSuccess = true;
        } catch (IOException e) {
            isSuccess = false;
        }
        return isSuccess;
    }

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
}
