package com.lanlazo.misnap.documents;

/**
 * Stand-in for the capture SDK's full MRZ reading (not part of this source).
 */
public class ExtendedMrz extends BaseDocument {
    private final String docNumber;
    private final String dateOfBirth;
    private final String dateOfExpiration;
    private final String docType;
    private final String country;

    public ExtendedMrz(String docNumber, String dateOfBirth, String dateOfExpiration, String docType, String country) {
        this.docNumber = docNumber;
        this.dateOfBirth = dateOfBirth;
        this.dateOfExpiration = dateOfExpiration;
        this.docType = docType;
        this.country = country;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDateOfExpiration() {
        return dateOfExpiration;
    }

    public String getDocType() {
        return docType;
    }

    public String getCountry() {
        return country;
    }
}
