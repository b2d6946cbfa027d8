/*
 * Failure payload built through failure(msg); result stays FAIL because nothing else assigns it.
 */
package com.selnotro.atwork.cordova.plugin.model;

public class FailureResult {
    private String result = "FAIL";
    private String msg;

    public static FailureResult failure(String msg){
        FailureResult result = new FailureResult();
        result.msg = msg;
        return result;
    }
}
