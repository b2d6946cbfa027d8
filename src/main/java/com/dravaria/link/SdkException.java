package com.dravaria.link;

/**
 * Error of the secure link SDK, with its code: 1 send or handshake failed, 2 receive timeout,
 * 3 invalid socket, 9 not licensed yet (a licence request was started, try again later), 51 SDK not
 * initialised, 102 the licence server answered with an exception, 9002 relay setting missing or
 * invalid.
 */
public class SdkException extends Exception {

    private final int errorCode;

    public SdkException(int errorCode) {
        this(errorCode, describe(errorCode));
    }

    public SdkException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    private static String describe(int errorCode) {
        switch (errorCode) {
            case 1:
                return "send or handshake failed";
            case 2:
                return "receive timeout";
            case 3:
                return "socket is invalid";
            case 9:
                return "not licensed, connecting";
            case 51:
                return "sdk not initialized";
            case 102:
                return "licence server refused";
            case 9002:
                return "relay setting missing or invalid";
            default:
                return "error " + errorCode;
        }
    }
}
