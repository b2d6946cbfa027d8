/*
 * Stand-in for the Sangfor SSL VPN SDK (com.sangfor.ssl); see SangforAuth.
 */
package com.sangfor.ssl;

public class SFException extends Exception {

    public SFException(String message) {
        super(message);
    }
}
