package com.google.android.gms.wallet;

/*
 * Stand-in for the Google Pay API (play-services-wallet, not served by the registry): only the
 * members KonyPaymentsManager calls. Payment services are not rebuilt: this device has no Google Pay,
 * so the readiness check answers false and no payment data is ever loaded.
 */
public final class ShippingAddressRequirements {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder addAllowedCountryCode(String countryCode) { return this; }

        public ShippingAddressRequirements build() {
            return new ShippingAddressRequirements();
        }
    }
}
