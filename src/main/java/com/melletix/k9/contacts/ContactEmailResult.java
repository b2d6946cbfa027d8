package com.melletix.k9.contacts;

import java.util.List;

/**
 * A contact picked from the address book: its name and its e-mail addresses.
 */
public class ContactEmailResult {

    public final String name;
    public final List<String> emails;

    public ContactEmailResult(String name, List<String> emails) {
        this.name = name;
        this.emails = emails;
    }
}
