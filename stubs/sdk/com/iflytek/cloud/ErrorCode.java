package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK: the codes the app checks.
 */
public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int ERROR_ENGINE_NOT_SUPPORTED = 20021;
}
