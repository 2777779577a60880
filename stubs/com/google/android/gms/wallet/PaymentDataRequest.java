package com.google.android.gms.wallet;

/*
 * Stand-in for the Google Pay API (play-services-wallet, not served by the registry): only the
 * members KonyPaymentsManager calls. Payment services are not rebuilt: this device has no Google Pay,
 * so the readiness check answers false and no payment data is ever loaded.
 */
public final class PaymentDataRequest {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setTransactionInfo(TransactionInfo info) { return this; }
        public Builder setCardRequirements(CardRequirements requirements) { return this; }
        public Builder setShippingAddressRequirements(ShippingAddressRequirements requirements) { return this; }
        public Builder setPaymentMethodTokenizationParameters(PaymentMethodTokenizationParameters parameters) { return this; }
        public Builder addAllowedPaymentMethod(int method) { return this; }
        public Builder setShippingAddressRequired(boolean required) { return this; }
        public Builder setEmailRequired(boolean required) { return this; }
        public Builder setPhoneNumberRequired(boolean required) { return this; }

        public PaymentDataRequest build() {
            return new PaymentDataRequest();
        }
    }
}
