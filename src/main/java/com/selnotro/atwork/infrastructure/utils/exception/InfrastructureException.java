/*
 * Unchecked exception that can be thrown bare or wrap an underlying cause, so callers never have
 * to declare it.
 */
package com.selnotro.atwork.infrastructure.utils.exception;

public class InfrastructureException extends RuntimeException {

    /**
     * serialId
     */
    private static final long serialVersionUID = -6213149635297151442L;

    public InfrastructureException() {
        super();
    }

    public InfrastructureException(Throwable cause) {
        super(cause);
    }

}
