/*
 * Gson model for a contact, serialized under one-letter JSON keys. The getters and setters are
 * named after those keys rather than after the fields.
 */
package com.zalmelin.library.zelle.mobile.sdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactOptimized {
    
    /**
     * Keys e and p map to lists of strings, while f and l map to single strings. Any key missing
     * from the JSON leaves its field null.
     */
    @SerializedName("e")
    private List<String> emails;
    @SerializedName("f")
    private String firstName;
    @SerializedName("l")
    private String lastName;
    @SerializedName("p")
    private List<String> phones;

    public List<String> getE() {
        return emails;
    }

    public String getF() {
        return firstName;
    }

    public String getL() {
        return lastName;
    }

    public List<String> getP() {
        return phones;
    }


    public void setE(List<String> emails) {
        this.emails = emails;
    }

    public void setF(String firstName) {
        this.firstName = firstName;
    }

    public void setL(String lastName) {
        this.lastName = lastName;
    }

    public void setP(List<String> phones) {
        this.phones = phones;
    }

}
