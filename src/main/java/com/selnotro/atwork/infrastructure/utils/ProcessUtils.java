/*
 * Runs external commands and collects their output, and uses this to apply chmod permissions to a
 * file, its directory and the app's base directory. runCommand blocks until the child closes both
 * output streams. It then returns stderr text, a newline and stdout text as one string, or an
 * empty string if starting or reading fails.
 */
package com.selnotro.atwork.infrastructure.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class ProcessUtils {

    public static String runCommand(String[] commands) {

        ProcessBuilder ps = new ProcessBuilder(commands);
        Process pr = null;
        ByteArrayOutputStream os = null;
        InputStream err = null;
        InputStream in = null;
        String result = null;
        try {
            os = new ByteArrayOutputStream();
            // No exit code is checked; the caller only gets the text output.
            pr = ps.start();
            // Read stdout from the child process on its own thread while stderr is read here, so
            // that neither pipe fills up and stalls the child.
            in = pr.getInputStream();
            final InputStream stdout = in;
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            Thread outReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int b;
                        while ((b = stdout.read()) != -1) {
                            out.write(b);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            outReader.start();
            err = pr.getErrorStream();
            int c;
            while ((c = err.read()) != -1) {
                os.write(c);
            }
            // Separate stderr output from stdout output.
            os.write('\n');
            outReader.join();
            out.writeTo(os);
            byte[] raw = os.toByteArray();
            // Bytes become text with the platform default charset.
            result = new String(raw);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != err)
                    err.close();
                if (null != in)
                    in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Both streams have ended by now; destroying the process stops it if it is still
            // running.
            if(null!=pr)
                pr.destroy();
        }
        return null == result ? "" : result;
    }

    public static void makeExecutable(File file) {
        // The three commands run in this order and their output is discarded. Mode 705 gives the
        // owner full access, the group none, and others read and execute on the base and parent
        // directories. Mode 604 gives the file's owner read and write and others read only.
        String[] cmdProc = {"chmod", "705", FilePaths.BASE_DIR};
        String[] cmdDir = {"chmod", "705", file.getParent()};
        String[] cmdFile = {"chmod", "604", file.getAbsolutePath()};
        ProcessUtils.runCommand(cmdProc);
        ProcessUtils.runCommand(cmdDir);
        ProcessUtils.runCommand(cmdFile);
    }
}
