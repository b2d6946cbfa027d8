package com.selnotro.atwork.infrastructure.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain file operations on paths.
 */
public class FileUtils {

    /**
     * Images above this size (5 MB) count as large.
     */
    public static final long LARGE_FILE_SIZE = 5L * 1024 * 1024;

    public static boolean isFileExist(String path) {
        return !StringUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Deletes the file at the path; a missing file or an empty path is left alone.
     */
    public static boolean deleteFile(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return deleteFile(new File(path), true);
    }

    /**
     * Deletes a file, or a directory with everything in it when recursive (a non-empty
     * directory is kept otherwise).
     */
    public static boolean deleteFile(File file, boolean recursive) {
        if (null == file || !file.exists()) {
            return false;
        }
        if (recursive && file.isDirectory()) {
            File[] children = file.listFiles();
            if (null != children) {
                for (File child : children) {
                    deleteFile(child, true);
                }
            }
        }
        return file.delete();
    }

    /**
     * Copies the file, replacing the target; the target's directory is created when missing.
     */
    public static void copyFile(String sourcePath, String targetPath) throws IOException {
        File target = new File(targetPath);
        File parent = target.getParentFile();
        if (null != parent && !parent.exists()) {
            parent.mkdirs();
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(sourcePath);
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            while (-1 != (read = in.read(buffer))) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            if (null != in) {
                in.close();
            }
            if (null != out) {
                out.close();
            }
        }
    }

    /**
     * An empty path, or one that climbs out of its directory through "..", is not used.
     */
    public static boolean isIllegalPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return true;
        }
        for (String segment : path.replace('\\', '/').split("/")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isLargeFile(String path) {
        return !StringUtils.isEmpty(path) && LARGE_FILE_SIZE < new File(path).length();
    }

    /**
     * The whole file's bytes, or null when it cannot be read.
     */
    public static byte[] readFileBytes(String path) {
        if (!isFileExist(path)) {
            return null;
        }
        try {
            return org.apache.commons.io.FileUtils.readFileToByteArray(new File(path));
        } catch (IOException e) {
            LogUtil.e("FileUtils", "read failed: " + path, e);
            return null;
        }
    }

    /**
     * The last path segment: "/a/b/report.pdf" gives "report.pdf".
     */
    public static String getName(String path) {
        return null == path ? null : new File(path).getName();
    }

    /**
     * Size in bytes, 0 for a missing file.
     */
    public static long getFileSize(String path) {
        return StringUtils.isEmpty(path) ? 0 : new File(path).length();
    }
}
