package com.google.android.gms.identity.intents.model;

/*
 * Stand-in for the Google Pay API (play-services-wallet, not served by the registry): only the
 * members KonyPaymentsManager calls. Payment services are not rebuilt: this device has no Google Pay,
 * so the readiness check answers false and no payment data is ever loaded.
 */
public final class UserAddress {
    private String name, address1, address2, address3, address4, address5, administrativeArea, companyName,
            countryCode, emailAddress, locality, phoneNumber, postalCode, sortingCode;
    private boolean postBox;

    public String getName() { return name; }
    public String getAddress1() { return address1; }
    public String getAddress2() { return address2; }
    public String getAddress3() { return address3; }
    public String getAddress4() { return address4; }
    public String getAddress5() { return address5; }
    public String getAdministrativeArea() { return administrativeArea; }
    public String getCompanyName() { return companyName; }
    public String getCountryCode() { return countryCode; }
    public String getEmailAddress() { return emailAddress; }
    public String getLocality() { return locality; }
    public String getPhoneNumber() { return phoneNumber; }
    public String getPostalCode() { return postalCode; }
    public String getSortingCode() { return sortingCode; }
    public boolean isPostBox() { return postBox; }
}
