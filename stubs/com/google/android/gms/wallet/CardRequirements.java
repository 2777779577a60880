package com.google.android.gms.wallet;

/*
 * Stand-in for the Google Pay API (play-services-wallet, not served by the registry): only the
 * members KonyPaymentsManager calls. Payment services are not rebuilt: this device has no Google Pay,
 * so the readiness check answers false and no payment data is ever loaded.
 */
public final class CardRequirements {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder addAllowedCardNetwork(int network) { return this; }
        public Builder setAllowPrepaidCards(boolean allow) { return this; }
        public Builder setBillingAddressFormat(int format) { return this; }
        public Builder setBillingAddressRequired(boolean required) { return this; }

        public CardRequirements build() {
            return new CardRequirements();
        }
    }
}
