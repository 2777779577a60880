package com.google.android.gms.wallet;

/*
 * Stand-in for the Google Pay API (play-services-wallet, not served by the registry): only the
 * members KonyPaymentsManager calls. Payment services are not rebuilt: this device has no Google Pay,
 * so the readiness check answers false and no payment data is ever loaded.
 */
public final class TransactionInfo {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setTotalPriceStatus(int status) { return this; }
        public Builder setTotalPrice(String price) { return this; }
        public Builder setCurrencyCode(String currencyCode) { return this; }

        public TransactionInfo build() {
            return new TransactionInfo();
        }
    }
}
