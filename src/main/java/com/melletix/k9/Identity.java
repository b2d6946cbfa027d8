/*
 * Holds a sender's name, address and description, with the name and address settable after
 * construction, and formats the name and address for display.
 */
package com.melletix.k9;

/**
 * A sender identity of an account: the name and address its mail is sent under.
 */
public class Identity {

    private String mName;
    private String mEmail;
    private String mDescription;

    public Identity(String name, String email, String description) {
        this.mName = name;
        this.mEmail = email;
        this.mDescription = description;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getDescription() {
        return mDescription;
    }

    @Override
    public String toString() {
        // With a name this gives "name <email>"; a null or empty name gives the email alone.
        return mName == null || mName.isEmpty() ? mEmail : mName + " <" + mEmail + ">";
    }
}
