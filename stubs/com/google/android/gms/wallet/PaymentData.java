package com.google.android.gms.wallet;

import com.google.android.gms.identity.intents.model.UserAddress;

/*
 * Stand-in for the Google Pay API (play-services-wallet, not served by the registry): only the
 * members KonyPaymentsManager calls. Payment services are not rebuilt: this device has no Google Pay,
 * so the readiness check answers false and no payment data is ever loaded.
 */
public final class PaymentData {
    private String googleTransactionId;
    private PaymentMethodToken paymentMethodToken;
    private CardInfo cardInfo;
    private UserAddress shippingAddress;

    public String getGoogleTransactionId() { return googleTransactionId; }
    public PaymentMethodToken getPaymentMethodToken() { return paymentMethodToken; }
    public CardInfo getCardInfo() { return cardInfo; }
    public UserAddress getShippingAddress() { return shippingAddress; }
}
