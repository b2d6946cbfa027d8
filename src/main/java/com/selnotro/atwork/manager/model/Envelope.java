/*
 * Pairs an ApiResponse with a typed payload in two public, mutable fields.
 */
package com.selnotro.atwork.manager.model;

import com.selnotro.atwork.api.sdk.response.ApiResponse;

public class Envelope<T> {

    public ApiResponse request;
    public T payload;

}
