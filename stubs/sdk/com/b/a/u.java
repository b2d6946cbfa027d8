/*
 * Stand-in for the zip library's entry class (com.b.a.u): one entry of a {@link w} archive.
 */
package com.b.a;

import java.util.zip.ZipEntry;

public class u {

    final ZipEntry entry;

    u(ZipEntry entry) {
        this.entry = entry;
    }

    public String getName() {
        return entry.getName();
    }

    public boolean isDirectory() {
        return entry.isDirectory();
    }
}
