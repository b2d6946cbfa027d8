package com.selnotro.atwork.manager.callback;

/**
 * 异步接口回调
 */
public interface ResultCallback<T> {

    /**
     * 异步获取结果
     */
    void onResult(T envelope);

}
