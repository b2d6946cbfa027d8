/*
 * Base for handlers; isFailed treats any nonzero ApiResponse status as failure.
 */
package com.selnotro.atwork.api.sdk.response;

public abstract class ResponseHandler {

    protected boolean isFailed(ApiResponse response) {
        return response.isHttpError() || response.isError() || response.status != 0;
    }
}
