package com.selnotro.atwork.infrastructure.utils.encryption;

import android.os.Handler;
import android.os.Looper;

import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.utils.FilePaths;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import com.selnotro.atwork.infrastructure.utils.StringUtils;
import com.selnotro.atwork.infrastructure.utils.file.Base64Bytes;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands out readable paths for the app's files. A file kept encrypted on disk is decrypted once
 * into the encrypted-dir cache (SecureFileHelper.toEncryptedFilePath) and that plain copy's path
 * is given out; it is decrypted again when the source is newer. Plain files are handed out as
 * they are.
 */
public class FileCache {

    private static final FileCache INSTANCE = new FileCache();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FileCache getInstance() {
        return INSTANCE;
    }

    /**
     * A plain path to read the file from. encryptedAnywhere treats the file as encrypted wherever
     * it lies (files saved outside the app root through Base64Bytes.getOutputStream); otherwise
     * only files under the app root are. On a failed decryption the original path is returned.
     */
    public String getFilePath(String path, boolean encryptedAnywhere) {
        if (StringUtils.isEmpty(path) || !isEncrypted(path, encryptedAnywhere)) {
            return path;
        }
        File source = new File(path);
        if (!source.exists()) {
            return path;
        }
        File plain = new File(SecureFileHelper.toEncryptedFilePath(path));
        if (plain.exists() && plain.lastModified() >= source.lastModified()) {
            return plain.getAbsolutePath();
        }
        try {
            byte[] bytes = FileUtils.readFileToByteArray(source);
            FileUtils.writeByteArrayToFile(plain, SecureFileHelper.createDecryptCipher().doFinal(bytes));
            return plain.getAbsolutePath();
        } catch (Exception e) {
            LogUtil.e("FileCache", "decrypt failed: " + path, e);
        }
        return path;
    }

    /**
     * getFilePath off the main thread; the callback gets the path on the main thread.
     */
    public void resolvePath(final String path, final boolean encryptedAnywhere, final SecureFileHelper.PathCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = getFilePath(path, encryptedAnywhere);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    private static boolean isEncrypted(String path, boolean encryptedAnywhere) {
        if (encryptedAnywhere) {
            return AppConfig.FILE_ENCRYPT_ENABLED && !path.startsWith(FilePaths.getInstance().getEncryptedDirPath());
        }
        return SecureFileHelper.isEncryptedFile(path);
    }
}
