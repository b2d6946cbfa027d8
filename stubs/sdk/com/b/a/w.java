/*
 * Stand-in for the zip library the app ships under obfuscated names (com.b.a): a zip file read
 * with a given file-name encoding. Only the members ZipUtils calls, over java.util.zip.
 */
package com.b.a;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class w {

    private final ZipFile zipFile;

    /**
     * Opens the archive; entry names are decoded with the given encoding (e.g. "GBK").
     */
    public w(String path, String encoding) throws IOException {
        this.zipFile = new ZipFile(path, Charset.forName(encoding));
    }

    /**
     * The archive's entries, as {@link u}.
     */
    public Enumeration<u> cB() {
        final Enumeration<? extends ZipEntry> entries = zipFile.entries();
        return new Enumeration<u>() {
            @Override
            public boolean hasMoreElements() {
                return entries.hasMoreElements();
            }

            @Override
            public u nextElement() {
                return new u(entries.nextElement());
            }
        };
    }

    /**
     * The entry's uncompressed content.
     */
    public InputStream b(u entry) throws IOException {
        return zipFile.getInputStream(entry.entry);
    }
}
