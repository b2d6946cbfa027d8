package com.selnotro.atwork.infrastructure.utils;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class ZipUtils {

    /**
     * 解压文件
     *
     * @param zipPath       源文件路径
     * @param descDir       目标地址
     * @param cleanOldFiles 是否要清除解压文件夹内的旧文件
     * @return true 执行解压过程是否没有异常
     * @throws IOException
     */
    public static boolean unzip(String zipPath, String descDir, boolean cleanOldFiles) throws IOException {

        // A missing archive returns false and leaves descDir untouched.
        if (!FileUtils.isFileExist(zipPath)) {
            return false;
        }

        if (cleanOldFiles) {
            // Runs before the archive is opened, so the old files are gone even if extraction then
            // fails.
            FileUtils.deleteFile(new File(descDir), true);
        }

        try {
            ZipFile zipFile = new ZipFile(zipPath, "GBK");
            Enumeration<?> enumeration = zipFile.getEntries();
            ZipEntry entry;
            File desFile;
            OutputStream os;
            InputStream is;
            // The canonical form resolves ".." and symlinks, so the prefix test below compares
            // real locations.
            String destCanonicalPath = new File(descDir + File.separator).getCanonicalPath();

            byte buffer[] = new byte[1024];
            while (enumeration.hasMoreElements()) {
                entry = (ZipEntry) enumeration.nextElement();
                // descDir is joined to the entry name with no separator, so callers pass it with a
                // trailing separator. For example, "out/" + "a/b.txt" gives "out/a/b.txt".
                desFile = new File(descDir + entry.getName());
                // 跳过解压后会落在目标目录之外的条目
                if (!desFile.getCanonicalPath().startsWith(destCanonicalPath)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    if (!desFile.exists()) {
                        desFile.mkdirs();
                    }
                } else {
                    if (!desFile.exists()) {
                        desFile.createNewFile();
                    }
                    is = zipFile.getInputStream(entry);
                    os = new BufferedOutputStream(new FileOutputStream(desFile));
                    int count;
                    // Copies in 1 KB chunks, reusing one buffer for every entry.
                    while ((count = is.read(buffer)) > 0) {
                        os.write(buffer, 0, count);
                    }
                    os.flush();
                    os.close();
                }
            }

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // An IOException during extraction returns false. Files already written stay in place.
            return false;
        }
    }
}
