/*
 * Derives a per-user AES key for files stored on the device and decides which paths are encrypted
 * and where their encrypted copies go. The key comes from loadSecretKey, is cut to 16 characters
 * by getAesKey, and backs both cipher factories, so a file encrypted by one cipher decrypts with
 * the other only while the same user is logged in.
 */
package com.selnotro.atwork.infrastructure.utils.encryption;

import android.support.annotation.NonNull;

import com.selnotro.atwork.infrastructure.BaseApplication;
import com.selnotro.atwork.infrastructure.support.AppConfig;
import com.selnotro.atwork.infrastructure.orgsettings.AccountManager;
import com.selnotro.atwork.infrastructure.utils.FilePaths;

import java.io.File;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

public class SecureFileHelper {

    public interface PathCallback {
        void onResult(String lastPathSeg);
    }

    /**
     * The hex of the encrypted seed's text (not its MD5): the key that the files already stored
     * encrypted on the device were written with.
     */
    public static String loadSecretKey() {
        // AesCipher.encryptString returns "" if the login user id's bytes are not a valid AES key
        // length, and the hex of "" is also empty.
        return Md5Util.toHex(AesCipher.encryptString(AppConfig.ENCRYPT_KEY_SEED, AccountManager.getInstance().getLoginUserId(BaseApplication.appContext)).getBytes());
    }

    public static String getAesKey() {

        // The first 16 hex characters are ASCII, so they give a 16-byte AES-128 key; an empty or
        // shorter string from loadSecretKey makes substring throw StringIndexOutOfBoundsException.
        return loadSecretKey().substring(0, 16);
    }

    public static Cipher createEncryptCipher() throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {

        return AesCipher.createAesCipher(getAesKey(), Cipher.ENCRYPT_MODE);
    }



    public static Cipher createDecryptCipher() throws NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeyException {

        return AesCipher.createAesCipher(getAesKey(), Cipher.DECRYPT_MODE);
    }


    public static boolean isEncryptedFile(String path) {
        // With encryption disabled this returns false without touching path; otherwise the path
        // must be non-null, lie under the root path and not already under the encrypted directory.
        return AppConfig.FILE_ENCRYPT_ENABLED && path.startsWith(FilePaths.getInstance().getRootPath()) && !path.startsWith(FilePaths.getInstance().getEncryptedDirPath());
    }

    @NonNull
    public static String toEncryptedFilePath(String path) {

        // Takes the segment after the last separator, or the whole path if there is none.
        String filename = path.substring(path.lastIndexOf(File.separator) + 1);

        int lastIndex = filename.lastIndexOf(".");

        // Only a name with a dot is renamed, keeping the extension after the last dot:
        // "/x/photo.jpg" becomes MD5("photo") + ".jpg" and "a.tar.gz" becomes MD5("a.tar") +
        // ".gz"; a name without a dot keeps its name.
        if (-1 < lastIndex) {

            String prefix = filename.substring(0, lastIndex);

            String suffix = filename.substring(lastIndex, filename.length());

            filename = Md5Util.stringMd5(prefix) + suffix;
        }


        // No separator is inserted here, so the encrypted directory path must already end with
        // one.
        return FilePaths.getInstance().getEncryptedDirPath() + filename;

    }




}
