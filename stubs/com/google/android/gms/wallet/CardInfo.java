package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

/*
 * Stand-in for the Google Pay API (play-services-wallet, not served by the registry): only the
 * members KonyPaymentsManager calls. Payment services are not rebuilt: this device has no Google Pay,
 * so the readiness check answers false and no payment data is ever loaded.
 */
public final class CardInfo {
    private String cardNetwork;
    private int cardClass;
    private UserAddress billingAddress;

    public String getCardNetwork() { return cardNetwork; }
    public int getCardClass() { return cardClass; }
    public UserAddress getBillingAddress() { return billingAddress; }
}
