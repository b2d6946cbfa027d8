package com.selnotro.atwork.api.sdk.auth.model;

/**
 * Body of the login endpoint request; the callers set no fields, so it is sent as {}.
 */
public class LoginEndpointPostJson {
}
