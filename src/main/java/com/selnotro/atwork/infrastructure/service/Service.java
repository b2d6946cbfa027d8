/*
 * Marker interface with no methods; ServiceCallbacks.AccountService extends it.
 */
package com.selnotro.atwork.infrastructure.service;

public interface Service {

}
