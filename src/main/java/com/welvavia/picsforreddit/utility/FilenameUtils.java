/*
 * Splits a string at its last dot: "a.b.jpg" gives base name "a.b" and extension ".jpg", dot
 * included.
 */
package com.welvavia.picsforreddit.utility;

public class FilenameUtils {
    public static String getBaseName(String filename) {
        int dotIndex = filename.lastIndexOf('.');

        return (dotIndex != -1) ? filename.substring(0, dotIndex) : filename;
    }

    public static String getExtension(String filename) {
        int dotIndex = filename.lastIndexOf('.');
        return (dotIndex != -1) ? filename.substring(dotIndex, filename.length()) : filename;
    }
}
