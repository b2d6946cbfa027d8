/*
 * Carries the outcome of an API call in one mutable object. The status field encodes the kind: 0
 * for success, -1 for an error message and -2 for an HTTP failure with a code. The setters return
 * this so that calls can be chained.
 */
package com.selnotro.atwork.api.sdk.response;

import com.selnotro.atwork.api.sdk.model.BasicResponseJSON;

import java.net.HttpURLConnection;

public class ApiResponse {
    public int status;

    public int statusCode;
    public String error;
    public String result;

    public BasicResponseJSON responseJson;
    public byte[] data;

    public static ApiResponse create() {
        return new ApiResponse();
    }

    public ApiResponse markSuccess() {
        status = 0;
        statusCode = HttpURLConnection.HTTP_OK;
        return this;
    }

    public ApiResponse failWithStatusCode(int errorCode) {
        status = -2;
        statusCode = errorCode;
        return this;
    }

    public ApiResponse failWithError(String error) {
        status = -1;
        this.error = error;
        return this;
    }

    public ApiResponse setResult(String result) {
        this.result = result;
        return this;
    }

    public ApiResponse setResponseJson(BasicResponseJSON basicResponseJson) {
        this.responseJson = basicResponseJson;
        return this;
    }

    public ApiResponse setData(byte[] data) {
        this.data = data;
        return this;
    }


    public boolean isError() {
        return -1 == status;
    }

    public boolean isHttpError() {
        return -2 == status;
    }

    public boolean isSuccess() {
        return 0 == status;
    }

    public boolean isConnectionLost() {
        // Detects a dropped connection only by exact match on two known error strings.
        return "sendto failed: EPIPE (Broken pipe)".equals(error) || "EXCEPTION_EOF".equals(error);
    }

    public boolean hasValidResponse() {
        // Checks the parsed body's own status, which is separate from this object's status field.
        return responseJson != null && responseJson.status == 0;
    }
}
