package org.bytedeco.a.d;

/**
 * Stand-in for the JavaCV frame recorder's exception (a recording could not start).
 */
public class a_2 extends Exception {
    public a_2(String message, Throwable cause) {
        super(message, cause);
    }
}
