package com.melletix.k9.helper;

import java.io.File;

/**
 * File names for saved attachments.
 */
public class FileUtils {

    /**
     * Replaces the characters that are not allowed in file names (path separators, control and
     * reserved characters) with underscores.
     */
    public static String sanitizeFilename(String filename) {
        return filename == null ? "" : filename.replaceAll("[\\\\/:*?\"<>|\\x00-\\x1f]", "_");
    }

    /**
     * A file of that name in the directory, or, when one exists, the first free "name-1.ext",
     * "name-2.ext" ...
     */
    public static File createUniqueFile(File directory, String filename) {
        File file = new File(directory, filename);
        if (!file.exists()) {
            return file;
        }
        int dot = filename.lastIndexOf('.');
        String base = dot > 0 ? filename.substring(0, dot) : filename;
        String extension = dot > 0 ? filename.substring(dot) : "";
        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            file = new File(directory, base + "-" + i + extension);
            if (!file.exists()) {
                return file;
            }
        }
        return null;
    }
}
