package com.selnotro.atwork.infrastructure.model;

/**
 * Account handed over by the enterprise sign-in client, used to fill the login form.
 */
public class IesAccount {

    public String iesAccountName;

    public String iesPassword;
}
