/*
 * Turns an OpenVPN config, read from a file path or a stream, into a stored profile.
 * importFromStream parses the config and tags the profile with mapPath. processParsedConfig then
 * replaces each referenced cert, key, auth, PKCS12 and password file with inline content, or with
 * an absolute path for the CRL, using files found by searching candidate directories. saveProfile
 * finally hands the result to the profile store. The profile, the password and the PKCS12-derived
 * name stay in fields between these steps, so one instance serves one import. After a failed
 * parse, getProfile returns null.
 */
package com.selnotro.atwork.modules.vpn.manager;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import com.selnotro.atwork.AtworkApplication;
import com.selnotro.atwork.infrastructure.utils.LogUtil;
import org.apache.commons.io.IOUtils;

import de.blinkt.openvpn.a.v;
import de.blinkt.openvpn.core.o;
import de.blinkt.openvpn.views.FileSelectLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class OpenVpnProfileImporter {

    /**
     * Result of the last import. It is set to null when parsing fails, but is left unchanged when
     * importFromPath cannot open the file.
     */
    private de.blinkt.openvpn.a_2 profile;
    private String userPassword;
    private String profileName = null;

    /**
     * Directory segments that findFileOnStorage searches, longest prefix first. While this list is
     * empty, only external storage and the filesystem root are searched.
     */
    private transient List<String> pathSegments = new ArrayList<>();
    /**
     * Records each file kind that findFile looked up, always mapped to a null view.
     */
    private Map<v.a_2, FileSelectLayout> fileSelectViews = new HashMap<>();


    public de.blinkt.openvpn.a_2 getProfile() {
        return profile;
    }

    /**
     * A missing file is only printed, and IOUtils.closeQuietly also accepts the null stream left
     * in that case.
     */
    public void importFromPath(String pathName, final String mapPath) {

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(pathName);
            importFromStream(inputStream, mapPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(inputStream);
        }

    }

    public void importFromStream(InputStream stream, final String mapPath) {

        de.blinkt.openvpn.core.b_2 cp = new de.blinkt.openvpn.core.b_2();
        try {

            // Parsing must come first, because the profile read on the next line comes from this
            // parser.
            cp.a(new InputStreamReader(stream));

            profile = cp.aqm();

            profile.oO(mapPath);

            // Files are resolved before saveProfile, so the stored profile holds inline content or
            // resolved paths.
            processParsedConfig(cp);

            saveProfile();
        } catch (IOException | de.blinkt.openvpn.core.b_2.a_2 e) {
            LogUtil.e(e.getLocalizedMessage());
            // Any parse or read failure discards the half-built profile, so callers get null from
            // getProfile.
            profile = null;
        }
    }

    void processParsedConfig(de.blinkt.openvpn.core.b_2 cp) {

        // The name has to be taken here, while mPKCS12Filename still holds a path, because the
        // resolve step below replaces it with inline content. Example: a config naming
        // certs/client.p12 that is found on storage gives profileName client.
        if (profile.mPKCS12Filename != null) {
            File p12 = findFileOnStorage(profile.mPKCS12Filename);
            if (p12 != null)
                profileName = p12.getName().replace(".p12", "");
            else
                profileName = "Imported PKCS12";
        }

        profile.mCaFilename = resolveFilePath(profile.mCaFilename, v.a_2.CA_CERTIFICATE, false);
        profile.mClientCertFilename =
                resolveFilePath(profile.mClientCertFilename, v.a_2.CLIENT_CERTIFICATE, false);
        profile.mClientKeyFilename = resolveFilePath(profile.mClientKeyFilename, v.a_2.KEYFILE, false);
        profile.mTLSAuthFilename = resolveFilePath(profile.mTLSAuthFilename, v.a_2.TLS_AUTH_FILE, false);
        profile.mPKCS12Filename = resolveFilePath(profile.mPKCS12Filename, v.a_2.PKCS12, false);
        // Only the CRL passes keepFilePath true. It is therefore dropped when missing and stored
        // as an absolute path when found.
        profile.mCrlFilename = resolveFilePath(profile.mCrlFilename, v.a_2.CRL_FILE, true);

        // The user/password entry is resolved like a key file, so a found file becomes an inline
        // [[NAME]]…[[INLINE]] string that saveProfile later uses.
        if (cp != null) {
            userPassword = cp.aql();
            userPassword = resolveFilePath(cp.aql(), v.a_2.USERPW_FILE, false);
        }
    }

    /**
     * Null input gives null. A pathname for which a_2.oU returns true is returned unchanged, with
     * no file lookup.
     */
    private String resolveFilePath(String pathname, v.a_2 filekind, boolean keepFilePath) {
        // try to find file from configuration on storage
        String result = pathname;

        if (pathname == null) {
            result = null;
        } else if (!de.blinkt.openvpn.a_2.oU(pathname)) {
            File file = findFile(pathname, filekind);

            /* Missing optional files are dropped, other missing files keep their original path */
            if (file == null) {
                if (keepFilePath) {
                    result = null;
                }
            } else if (keepFilePath) {
                result = file.getAbsolutePath();
            } else {
                // Only PKCS12 content is Base64-encoded; the other kinds are inlined as text. A
                // read failure yields null here, which replaces the path.
                result = toInlineConfig(file, filekind == v.a_2.PKCS12);
            }
        }
        return result;
    }


    private File findFile(String fileName, v.a_2 fileType) {
        File foundFile = findFileOnStorage(fileName);

        // Only a non-empty name that was not found is logged. findFileOnStorage returns null
        // without searching when the name is null or empty.
        if (foundFile == null && !(fileName == null || fileName.equals(""))) {
            LogUtil.e(String.format("Could not find file %1$s mentioned in the imported config file", fileName));
        }

        fileSelectViews.put(fileType, null);

        return foundFile;
    }


    String toInlineConfig(File file, boolean base64encode) {
        byte[] bytes;
        try {
            bytes = readFileBytes(file);
        } catch (IOException e) {
            LogUtil.e(e.getLocalizedMessage());
            return null;
        }

        String base64content;
        if (base64encode) {
            base64content = Base64.encodeToString(bytes, Base64.DEFAULT);
        } else {
            // Text files are decoded with the platform default charset.
            base64content = new String(bytes);
        }

        return "[[NAME]]" + file.getName() + "[[INLINE]]" + base64content;
    }

    private byte[] readFileBytes(File file) throws IOException {
        // 2097152 bytes is 2 MiB. Larger files are rejected before any read, so the buffer length
        // always fits in an int.
        final int MAX_BUFFER_SIZE = 2097152;
        InputStream input = new FileInputStream(file);

        long fileSize = file.length();

        if (fileSize > MAX_BUFFER_SIZE) {
            input.close();
            throw new IOException("File size of file to import too large.");
        }

        byte[] buffer = new byte[(int) fileSize];
        int offset = 0;

        // read may return fewer bytes than requested, so the loop continues until the buffer is
        // full. If the stream ends early, the unread tail stays zero.
        while (offset < buffer.length) {
            int bytesRead = input.read(buffer, offset, buffer.length - offset);

            if (bytesRead < 0)
                break;
            offset += bytesRead;

        }
        input.close();
        return buffer;
    }


    private File findFileOnStorage(String filenameraw) {
        if (filenameraw == null || filenameraw.equals(""))
            return null;

        File sdcard = Environment.getExternalStorageDirectory();
        File root = new File("/");

        HashSet<File> dirlist = new HashSet<>();

        // Joins prefixes of pathSegments as /seg0/seg1/..., from the longest prefix to the
        // shortest.
        for (int i = pathSegments.size() - 1; i >= 0; i--) {
            String path = "";
            for (int j = 0; j <= i; j++)
                path += "/" + pathSegments.get(j);

            // A prefix with a colon followed later by a slash is also mapped onto external
            // storage. The text after the first colon is URL-decoded and its last segment is
            // dropped. Example: /document/primary:vpn/client.ovpn gives vpn, so sdcard/vpn is
            // added.
            if (path.indexOf(':') != -1 && (path.lastIndexOf('/') > path.indexOf(':'))) {
                String dirname = path.substring(path.indexOf(':') + 1,
                        path.length());
                try {
                    dirname = URLDecoder.decode(dirname, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                }
                dirname = dirname.substring(0, dirname.lastIndexOf('/'));

                dirlist.add(new File(sdcard, dirname));
            }

            dirlist.add(new File(path));
        }

        // External storage and / are always candidates, even when pathSegments adds nothing.
        dirlist.add(sdcard);
        dirlist.add(root);


        // Example: certs/ca.crt is tried as ca.crt and then as certs/ca.crt below each directory.
        // Because dirlist is a HashSet, the order of directories is not defined, so when several
        // matches are readable, which one is returned does not follow insertion order.
        String[] filename = filenameraw.split("/");

        // try ever longer trailing parts of the path below each candidate directory
        for (File rootdir : dirlist) {
            String relativePath = "";
            for (int i = filename.length - 1; i >= 0; i--) {
                if (i == filename.length - 1)
                    relativePath = filename[i];
                else
                    relativePath = filename[i] + "/" + relativePath;

                File possibleFile = new File(rootdir, relativePath);

                // canRead, not existence, decides the match, so a file that exists but cannot be
                // read is skipped.
                if (possibleFile.canRead()) {
                    return possibleFile;
                }
            }

        }
        return null;
    }


    /**
     * Uses the application context, not a caller's. The password step runs only for a non-empty
     * userPassword, and it runs before the store calls h, d and hj, which happen in that order.
     */
    private void saveProfile() {
        Context context = AtworkApplication.appContext;
        o vpl = o.hg(context);
        if (!TextUtils.isEmpty(userPassword)) {
            de.blinkt.openvpn.core.b_2.a(profile, userPassword);
        }

        vpl.h(profile);
        vpl.d(context, profile);
        vpl.hj(context);
    }
}
