package org.bytedeco.a.e;

/**
 * Stand-in for the JavaCV FFmpeg recorder's exception (the output file could not be written).
 */
public class a_2 extends Exception {
    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
