/*
 * Starts the card scanner in onCreate, passing on options read from the launching intent, then
 * turns the scanner's result into extras under fixed keys and finishes. onCreate launches the scan
 * with request code 499. onActivityResult checks that code and, when a card came back, sets
 * RESULT_OK with the card number, its redacted and formatted forms, type, CVV, expiry and a
 * success result code. Otherwise it sets RESULT_CANCELED with a cancelled result code.
 */
package com.lanlazo.misnap.cardio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import io.card.payment.CardIOActivity;
import io.card.payment.CardType;
import io.card.payment.CreditCard;

/**
 * Wraps the Card.io scanner and converts its scan result into MiSnap result extras.
 */
public class CardIoWrapperActivity extends Activity{
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // 499 is the request code used when starting the Card.io scanner
        if(requestCode == 499) {
            Intent result = new Intent();
            CreditCard creditCard;
            // The card is read once inside the condition, so a null intent, a missing extra or a
            // null card all take the cancelled branch.
            if((data != null) && data.hasExtra("io.card.payment.scanResult") &&
                    (creditCard = (CreditCard) data.getParcelableExtra("io.card.payment.scanResult")) != null ) {
                result.putExtra("cc_number", creditCard.cardNumber);
                result.putExtra("cc_redacted_number", creditCard.getRedactedCardNumber());
                result.putExtra("cc_formatted_number", creditCard.getFormattedCardNumber());

                CardType cardType = creditCard.getCardType();
                result.putExtra("cc_type", cardType.toString());
                result.putExtra("cc_cvv", creditCard.cvv);
                result.putExtra("cc_expiry_month", creditCard.expiryMonth);
                result.putExtra("cc_expiry_year", creditCard.expiryYear);
                result.putExtra("com.lanlazo.misnap.ResultCode", "SuccessCreditCard");
                setResult(Activity.RESULT_OK, result);
            }
            else {
                result.putExtra("com.lanlazo.misnap.ResultCode", "Cancelled");
                setResult(Activity.RESULT_CANCELED, result);
            }
        }
        // finish runs after any request code, so a result under another code still closes this
        // activity without a result being set here.
        finish();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Intent mIntent = getIntent();
        // Missing extras fall back to a guide color of 0 and false for each flag, and these values
        // are handed to the scanner unchanged.
        int guideColor = mIntent.getIntExtra("CreditCardGuideColor", 0);
        boolean suppressConfirmation = mIntent.getBooleanExtra("CreditCardSuppressConfirmScreen", false);
        boolean requireCVV = mIntent.getBooleanExtra("CreditCardRequireCVV", false);
        boolean requireExpiry = mIntent.getBooleanExtra("CreditCardRequireExpiry", false);

        Intent scanIntent = new Intent(this, CardIOActivity.class);

        // customize these values to suit your needs.
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        scanIntent.putExtra("io.card.payment.useCardIOLogo", true);
        scanIntent.putExtra("io.card.payment.requirePostalCode", false);
        scanIntent.putExtra("io.card.payment.guideColor", guideColor);
        scanIntent.putExtra("io.card.payment.suppressConfirmation", suppressConfirmation);
        scanIntent.putExtra("io.card.payment.requireCVV", requireCVV);
        scanIntent.putExtra("io.card.payment.requireExpiry", requireExpiry);

        // The scanner's outcome returns through onActivityResult, which only acts when the request
        // code is this same 499.
        startActivityForResult(scanIntent, 499);
    }
}
