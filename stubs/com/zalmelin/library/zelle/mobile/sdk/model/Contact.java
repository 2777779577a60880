package com.zalmelin.library.zelle.mobile.sdk.model;

import java.util.List;

/**
 * Stand-in for the payment SDK's contact model (not part of this source): the contact that
 * WebAppInterface reads from the picked entry and hands to the page as JSON (Gson, field names
 * as keys).
 */
public class Contact {
    private String firstName;
    private String lastName;
    private List<String> phoneNumbers;
    private List<String> emailAddresses;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public List<String> getPhoneNumbers() {
        return phoneNumbers;
    }

    public void setPhoneNumbers(List<String> phoneNumbers) {
        this.phoneNumbers = phoneNumbers;
    }

    public List<String> getEmailAddresses() {
        return emailAddresses;
    }

    public void setEmailAddresses(List<String> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }
}
