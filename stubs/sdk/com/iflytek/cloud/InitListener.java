package com.iflytek.cloud;

/**
 * Stand-in for the iFlytek MSC speech SDK (no registry serves it): the result of creating an
 * engine, ErrorCode.SUCCESS when it can be used.
 */
public interface InitListener {
    void onInit(int code);
}
