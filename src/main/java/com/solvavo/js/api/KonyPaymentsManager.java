/*
 * Bridges script code to the Google Pay wallet API: it checks whether the device can pay, builds
 * and launches a payment-data request from a script table, and hands results back to script
 * functions. canWeMakePayment sends an isReadyToPay request, and onComplete forwards the Boolean
 * answer to the stored ready callback. getPaymentData stores the success and error callbacks and
 * runs buildPaymentDataRequest, which validates merchant and summary fields and fills several
 * per-instance builders. It then starts loadPaymentData and lets AutoResolveHelper show the wallet
 * sheet. Results are reported through onPaymentDataReceived or notifyError, which post to the
 * script thread via executeAsync and then clear the static pending task and cached instance, so
 * the next getInstance builds a fresh object.
 */
package com.solvavo.js.api;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardInfo;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.ShippingAddressRequirements;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Registered as a completion listener only for the isReadyToPay task in canWeMakePayment;
 * payment-data tasks go through AutoResolveHelper instead, which is why onComplete treats its
 * result as a Boolean.
 */
public class KonyPaymentsManager implements OnCompleteListener {
    /**
     * Receives the PaymentDataTable on success; getPaymentData throws unless a Function is given
     * for it.
     */
    private Function successCallback;
    /**
     * Optional; when it is absent, notifyError still clears the session but reports nothing to
     * script code.
     */
    private Function errorCallback;
    /**
     * Replaced on each accepted canWeMakePayment call and nulled at the end of onComplete.
     */
    private Function readyCallback;
    /**
     * This is static and is only ever switched to production, never back. Once any instance is
     * built with KonyMain.debugMode false, every later client uses production.
     */
    static int walletEnvironment = WalletConstants.ENVIRONMENT_TEST;  // Switched to production in the constructor when KonyMain.debugMode is false
    /**
     * Keys must match the network names CardInfo.getCardNetwork returns; the lookup is exact and
     * case-sensitive, and a network not listed gives null in selectedCardInfo.
     */
    private static Hashtable<String, String> cardNetworkMap = new Hashtable<String, String>();
    /**
     * Cached manager; getInstance keeps it only while pendingPaymentTask is non-null, and
     * notifyError, onPaymentDataReceived and reset drop it.
     */
    private static KonyPaymentsManager instance = null;
    /**
     * Kept so that canWeMakePayment can tell whether an earlier readiness check is still running;
     * while it is unfinished, later calls return silently.
     */
    private Task<Boolean> readyToPayTask = null;
    /**
     * Static so the pending state outlives a single instance: while it is non-null, getInstance
     * returns the same object, and getPaymentData refuses new requests until the task is complete.
     */
    static Task<PaymentData> pendingPaymentTask = null;

    /**
     * Built once in the constructor from the environment in force at that moment; a later change
     * to walletEnvironment does not reach an existing client.
     */
    PaymentsClient paymentsClient;
    /**
     * The five builders are created once per instance and filled step by step by the validate and
     * configure methods. buildPaymentDataRequest builds them into the final request, so calling it
     * twice on one instance adds entries to the same builders.
     */
    private CardRequirements.Builder cardRequirementsBuilder;
    private ShippingAddressRequirements.Builder shippingRequirementsBuilder;
    private PaymentDataRequest.Builder paymentDataRequestBuilder;
    private PaymentMethodTokenizationParameters.Builder tokenizationBuilder;
    private TransactionInfo.Builder transactionInfoBuilder;

    static {
        // Values are the script-side network names returned in selectedCardInfo.cardNetwork.
        cardNetworkMap.put("MASTERCARD", "KONY_PAYMENT_NETWORK_MASTERCARD");
        cardNetworkMap.put("VISA", "KONY_PAYMENT_NETWORK_VISA");
        cardNetworkMap.put("DISCOVER", "KONY_PAYMENT_NETWORK_DISCOVER");
        cardNetworkMap.put("AMEX", "KONY_PAYMENT_NETWORK_AMEX");
        cardNetworkMap.put("INTERAC", "KONY_PAYMENT_NETWORK_INTERAC");
        cardNetworkMap.put("JCB", "KONY_PAYMENT_NETWORK_JCB");
    }

    /**
     * Package-private, so code outside the package obtains a manager through getInstance. The
     * environment must be settled first because the wallet options are built from it on the
     * following lines.
     */
    KonyPaymentsManager() {

        if(KonyMain.debugMode == false) {
            walletEnvironment = WalletConstants.ENVIRONMENT_PRODUCTION;
        }

        Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder().setEnvironment(walletEnvironment).build();
        // Built from the application context; the activity context is needed only later, when
        // AutoResolveHelper shows the payment sheet.
        paymentsClient = Wallet.getPaymentsClient(KonyMain.getAppContext(), walletOptions);
        cardRequirementsBuilder = CardRequirements.newBuilder();
        shippingRequirementsBuilder = ShippingAddressRequirements.newBuilder();
        paymentDataRequestBuilder = PaymentDataRequest.newBuilder();
        tokenizationBuilder = PaymentMethodTokenizationParameters.newBuilder();
        transactionInfoBuilder = TransactionInfo.newBuilder();
    }

    /**
     * Builds a new manager on every call while no payment task is stored, so callbacks and
     * builders start empty. Once getPaymentData has stored a task, the same instance is returned,
     * even after the task completes, until a result, an error or reset clears the static fields.
     */
    public static KonyPaymentsManager getInstance() {
        if(pendingPaymentTask == null) {
            instance = new KonyPaymentsManager();
        }

        return instance;
    }

    /**
     * Reports a failure code to the script error callback and then ends the payment session. The
     * validators pass 101, 102, 103, 104 or 107. Clearing happens even when no error callback was
     * given or posting it threw.
     */
    public void notifyError(int errorStatusCode) {
        Object errorCallbackObj = errorCallback;
        if (errorCallbackObj instanceof Function) {
            try {
                // The int is boxed to an Integer, which is Serializable, so the cast in
                // executeAsync succeeds.
                executeAsync((Function) errorCallbackObj, errorStatusCode);
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, "KonyPaymentsManager", Log.getStackTraceString(e));
            }
        }
        // Clearing the task lets getPaymentData's pending check pass again, and clearing the
        // instance makes the next getInstance start from empty builders.
        pendingPaymentTask = null;
        instance = null;
    }

    /**
     * Wraps the result in a PaymentDataTable so that its fields are read only when script code
     * asks for them. It posts that table to the success callback and clears the session
     * afterwards, even if building or posting threw.
     */
    public void onPaymentDataReceived(PaymentData paymentData) {
        try {
            Object successCallBackObj = successCallback;
            if (successCallBackObj instanceof Function) {
                // PaymentDataTable is a non-static inner class, so it also holds a reference to
                // this manager besides paymentData.
                PaymentDataTable pDataInfo = new PaymentDataTable(paymentData);
                executeAsync((Function) successCallBackObj, pDataInfo);
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyPaymentsManager", Log.getStackTraceString(e));
        }
        // Clearing here lets the next getInstance and getPaymentData start a new request.
        pendingPaymentTask = null;
        instance = null;
    }

    /**
     * Converts a wallet card class to the script method-type name; any other class returns null,
     * which then goes into selectedCardInfo as cardPaymentMethod.
     */
    private static String toKonyPaymentMethodType(int cardClass) {
        String retVal = null;
        switch(cardClass) {
            case WalletConstants.CARD_CLASS_CREDIT:
                retVal = "KONY_METHODTYPE_CREDIT";
                break;
            case WalletConstants.CARD_CLASS_DEBIT:
                retVal = "KONY_METHODTYPE_DEBIT";
                break;
            case WalletConstants.CARD_CLASS_PREPAID:
                retVal = "KONY_METHODTYPE_PREPAID";
                break;
            case WalletConstants.CARD_CLASS_UNKNOWN:
                retVal = "KONY_METHODTYPE_UNKNOWN";
                break;
        }
        return retVal;
    }

    // Maps a Kony payment constant to the matching wallet constant, -1 if there is none
    private static int toNativeConstant(int customConst) {
        // -1 is the result for any input outside 0 to 7; configurePaymentCards checks for it and
        // skips such entries.
        int retVal = -1;
        switch(customConst) {
            // The mapping is not one-to-one: inputs 2, 4 and 6 all return 2, and inputs 3 and 7
            // both return 1.
            case 0:
                retVal = 4;
                break;
            case 1:
                retVal = 5;
                break;
            case 2:
                retVal = 2;
                break;
            case 3:
                retVal = 1;
                break;
            case 4:
                retVal = 2;
                break;
            case 5:
                retVal = 6;
                break;
            case 6:
                retVal = 2;
                break;
            case 7:
                retVal = 1;
                break;
        }

        return retVal;
    }

    /**
     * Asks the wallet whether the user can pay, with this manager registered as listener so that
     * onComplete delivers the Boolean to callBack. A call made while an earlier check is
     * unfinished returns before storing its callback, so that callback is never invoked. With null
     * requirements, only the two card payment methods are allowed and no networks are set. With a
     * table, an existing payment method is required, and a missing list falls back to defaults.
     */
    public void canWeMakePayment(Function callBack, LuaTable paymentRequirements) {
        if(readyToPayTask != null && !readyToPayTask.isComplete()) {
            return;
        }

        // Stored before the request is sent, because onComplete reads it and then nulls it.
        readyCallback = callBack;
        IsReadyToPayRequest.Builder request = IsReadyToPayRequest.newBuilder();
        Object paymentCardNetworksListObject;
        Object paymentMethodTypeObject;
        if(paymentRequirements != null) {
            // Once requirements are given, readiness also needs the user to already hold a
            // matching payment method, not just API availability.
            request.setExistingPaymentMethodRequired(true);

            paymentMethodTypeObject = paymentRequirements.getTable("paymentMethodType");
            if(paymentMethodTypeObject instanceof LuaTable) {
                LuaTable paymentMethodTypeList = (LuaTable) paymentMethodTypeObject;

                int paymentMethodType;
                // Script numbers arrive as Double; items that are not numbers are skipped, and
                // each number is truncated by intValue, so 1.9 becomes 1 and toNativeConstant
                // turns it into 5.
                for(Object paymentMethodTypeListItem: paymentMethodTypeList.list) {
                    if(paymentMethodTypeListItem instanceof Double) {
                        paymentMethodType = ((Double)paymentMethodTypeListItem).intValue();
                        request.addAllowedPaymentMethod(toNativeConstant(paymentMethodType));
                    }
                }
            }
            // Set card default card payment methods if not set in requirements
            else {
                request.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);
                request.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD);
            }

            // Networks are read independently of methods, so a table may supply one list and let
            // the other fall back to its defaults.
            paymentCardNetworksListObject = paymentRequirements.getTable("paymentCardNetworks");
            if(paymentCardNetworksListObject instanceof LuaTable) {
                LuaTable paymentCardNetworksList = (LuaTable) paymentCardNetworksListObject;

                int paymentCardNetwork;
                for(Object paymentCardNetworksListItem: paymentCardNetworksList.list) {
                    if(paymentCardNetworksListItem instanceof Double) {
                        paymentCardNetwork = ((Double)paymentCardNetworksListItem).intValue();
                        request.addAllowedCardNetwork(toNativeConstant(paymentCardNetwork));
                    }
                }
            }
            // Set card default card networks if not set in requirements
            else {
                request.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_MASTERCARD);
                request.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_VISA);
                request.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_DISCOVER);
                request.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_AMEX);
            }
        }
        // Set default card payment methods if no requirements are given
        else {
            request.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);
            request.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD);
        }

        // The task is kept so that a second call can see whether this check is still running.
        readyToPayTask = paymentsClient.isReadyToPay(request.build());
        readyToPayTask.addOnCompleteListener(this);
    }

    public void getPaymentData(Object paymentRequestData, Object successCallBack, Object errorCallBack) {

        // Only an unfinished task blocks; a completed one that has not yet been reported lets a
        // new request replace it.
        if(pendingPaymentTask != null && !pendingPaymentTask.isComplete()) {
            KonyApplication.getKonyLoggerInstance().log(0, "KonyPaymentsManager", "New getPaymentData() cannot be processed, previous getPaymentData() task is not yet completed ");
            return;
        }

        if (successCallBack instanceof Function) {
            this.successCallback = (Function) successCallBack;
        } else {
            throw new LuaError(101, "Error", "Invalid type of arguments to getPaymentData()");
        }

        if (errorCallBack instanceof Function) {
            // Must be stored before buildPaymentDataRequest runs, since its validators report
            // through notifyError, which reads this field.
            this.errorCallback = (Function) errorCallBack;
        }

        if (paymentRequestData instanceof LuaTable) {
            PaymentDataRequest request = buildPaymentDataRequest((LuaTable) paymentRequestData);
            // instanceof is false for null, so a request that failed validation never starts a
            // task; notifyError has already reported it and cleared the session.
            if(request instanceof PaymentDataRequest) {
                // Set before resolving so that getInstance keeps returning this instance while the
                // sheet is open, keeping the stored callbacks and builders reachable.
                pendingPaymentTask = paymentsClient.loadPaymentData(request);
                // AutoResolveHelper shows any UI the task needs over the current activity under
                // request code 991; the outcome is delivered through that activity, not through
                // this listener.
                AutoResolveHelper.resolveTask(pendingPaymentTask, KonyMain.getActContext(), 991);
            }
        }
    }

    /**
     * Validation runs first and stops at the first failure with null, in the order merchant info,
     * then payment summary. The card, shipping and billing steps never fail and fall back to
     * defaults when their tables are missing. Order matters: billing runs after shipping and
     * overwrites the email and phone flags, and the sub-builders are built only after every step.
     * With a null argument, no sub-builder is attached and the bare request builder is built.
     */
    private PaymentDataRequest buildPaymentDataRequest(LuaTable paymentRequestData) {
        LuaTable merchantInfo = null;
        LuaTable paymentSummaryInfo = null;
        LuaTable paymentCardsInfo = null;
        LuaTable shippingAddressInfo = null;
        LuaTable billingAddressInfo = null;
        if(paymentRequestData != null) {

            Object merchantInfoObject = paymentRequestData.getTable("merchantInfo");
            // A value that is not a table counts as missing: validateMerchantInfo then sees null,
            // keeps the gateway type, finds no merchant ID and reports 104.
            merchantInfo = (merchantInfoObject instanceof LuaTable) ? (LuaTable) merchantInfoObject : null;
            if (!validateMerchantInfo(merchantInfo)) {
                return null;
            }

            Object paymentSummaryInfoObject = paymentRequestData.getTable("paymentSummary");
            // A missing summary leaves the status final with no price, so validatePaymentSummary
            // reports 101.
            paymentSummaryInfo = (paymentSummaryInfoObject instanceof LuaTable) ? (LuaTable)paymentSummaryInfoObject : null;
            if(!validatePaymentSummary(paymentSummaryInfo)) {
                return null;
            }

            Object paymentCardsInfoObject = paymentRequestData.getTable("paymentCardsInfo");
            paymentCardsInfo = (paymentCardsInfoObject instanceof LuaTable) ? (LuaTable)paymentCardsInfoObject : null;
            configurePaymentCards(paymentCardsInfo);

            Object shippingAddressInfoObject = paymentRequestData.getTable("shippingAddressInfo");
            shippingAddressInfo = (shippingAddressInfoObject instanceof LuaTable) ? (LuaTable)shippingAddressInfoObject : null;
            configureShippingAddress(shippingAddressInfo);

            Object billingAddressInfoObject = paymentRequestData.getTable("billingAddressInfo");
            billingAddressInfo = (billingAddressInfoObject instanceof LuaTable) ? (LuaTable)billingAddressInfoObject : null;
            // Runs after configureShippingAddress, so the email and phone flags it sets replace
            // the shipping ones on paymentDataRequestBuilder.
            configureBillingAddress(billingAddressInfo);

            // Each sub-builder is built only here, after all validate and configure calls have
            // filled it.
            paymentDataRequestBuilder.setTransactionInfo(transactionInfoBuilder.build());
            paymentDataRequestBuilder.setCardRequirements(cardRequirementsBuilder.build());
            paymentDataRequestBuilder.setShippingAddressRequirements(shippingRequirementsBuilder.build());
            paymentDataRequestBuilder.setPaymentMethodTokenizationParameters(tokenizationBuilder.build());
        }

        return paymentDataRequestBuilder.build();
    }

    /**
     * Fills transactionInfoBuilder with currency, total price and price status, then checks them.
     * The status defaults to final; priceStatus 13 selects not-currently-known, 11 selects
     * estimated, and any other value keeps final. Only a not-currently-known status may omit the
     * price, and the currency is always required. The price is checked first, so with both missing
     * the error code is 101.
     */
    private boolean validatePaymentSummary(LuaTable paymentSummaryInfo) {
        boolean validPriceSpecified = false;
        boolean validCurrencyCodeSpecified = false;
        int priceStatus = WalletConstants.TOTAL_PRICE_STATUS_FINAL;

        if(paymentSummaryInfo instanceof LuaTable) {
            Object currencyCodeObject = paymentSummaryInfo.getTable("currencyCode");
            if(currencyCodeObject instanceof String) {
                validCurrencyCodeSpecified = true;
                transactionInfoBuilder.setCurrencyCode((String) currencyCodeObject);
            }

            Object priceDetailsTableObject = paymentSummaryInfo.getTable("priceDetails");
            if(priceDetailsTableObject instanceof LuaTable) {
                LuaTable priceDetailsTable = (LuaTable) priceDetailsTableObject;
                Object priceObject = priceDetailsTable.getTable("price");
                if(priceObject instanceof Double) {
                    validPriceSpecified = true;
                    // Double.toString formats the number, so 10 arrives as "10.0", and values of
                    // ten million or more come out in exponent form, such as "1.0E7".
                    transactionInfoBuilder.setTotalPrice(priceObject.toString());
                }


                Object priceStatusObject = priceDetailsTable.getTable("priceStatus");
                // -1 stands for "no status given" and matches neither check below, leaving the
                // final default.
                int priceStatusObjectValue = -1;
                if(priceStatusObject instanceof Double) {
                    priceStatusObjectValue = ((Double)priceStatusObject).intValue();
                }
                if(priceStatusObjectValue == 13) {
                    priceStatus = WalletConstants.TOTAL_PRICE_STATUS_NOT_CURRENTLY_KNOWN;
                }
                else if(priceStatusObjectValue == 11) {
                    priceStatus = WalletConstants.TOTAL_PRICE_STATUS_ESTIMATED;
                }
            }
        }

        // Set even when a check below fails; the caller then returns null and this builder is not
        // used.
        transactionInfoBuilder.setTotalPriceStatus(priceStatus);

        // ERROR: total price is mandatory unless the price status is not currently known
        if(priceStatus != WalletConstants.TOTAL_PRICE_STATUS_NOT_CURRENTLY_KNOWN && !validPriceSpecified) {
            notifyError(101);
            return false;
        }

        // ERROR: currency code is mandatory
        if(!validCurrencyCodeSpecified) {
            notifyError(102);
            return false;
        }

        return true;
    }

    /**
     * Copies merchant fields into the tokenization parameters and checks what the chosen
     * tokenization type needs. The type defaults to payment gateway, and tokenizationType 15
     * switches it to direct. Gateway needs merchantID and then merchantName, so a table missing
     * both reports 104. Direct needs publicKey and reports 107 without it. Fields the type does
     * not need are still added as parameters.
     */
    private boolean validateMerchantInfo(LuaTable merchantInfo) {
        boolean validMerchantNameSpecified = false;
        boolean validMerchantIDSpecified = false;
        boolean publicKeySpecified = false;
        int tokenizationTypeValue = WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY;
        if(merchantInfo instanceof LuaTable) {
            Object tokenizationTypeObject = merchantInfo.getTable("tokenizationType");
            if(tokenizationTypeObject instanceof Double) {
                // intValue truncates, so 15.7 also selects direct tokenization.
                if(((Double)tokenizationTypeObject).intValue() == 15) {
                    tokenizationTypeValue = WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_DIRECT;
                }
            }

            Object publicKeyObject = merchantInfo.getTable("publicKey");
            if(publicKeyObject instanceof String) {
                String publicKey = (String)publicKeyObject;
                publicKeySpecified = true;
                // Added whatever tokenization type is chosen.
                tokenizationBuilder.addParameter("publicKey", publicKey);
            }

            Object merchantNameObject = merchantInfo.getTable("merchantName");
            if(merchantNameObject instanceof String) {
                String merchantName = (String) merchantInfo.getTable("merchantName");
                validMerchantNameSpecified = true;
                // The merchant name is sent under the "gateway" parameter key.
                tokenizationBuilder.addParameter("gateway", merchantName);
            }

            Object merchantIDObject = merchantInfo.getTable("merchantID");
            if(merchantIDObject instanceof String) {
                String merchantID = (String)merchantIDObject;
                validMerchantIDSpecified = true;
                tokenizationBuilder.addParameter("gatewayMerchantId", merchantID);
            }

            // Adds every pair in additionalParameters whose key and value are both strings as an
            // extra tokenization parameter; other pairs are skipped, and the order follows the
            // map's key enumeration.
            Object additionalParametersTableObject = merchantInfo.getTable("additionalParameters");
            if(additionalParametersTableObject instanceof LuaTable) {
                LuaTable additionalParametersTable = (LuaTable) additionalParametersTableObject;
                Enumeration additionalParametersKeys = additionalParametersTable.map.keys();
                while (additionalParametersKeys.hasMoreElements()) {
                    Object additionalParametersKeyObject = additionalParametersKeys.nextElement();
                    if(additionalParametersKeyObject instanceof String) {
                        String additionalParametersKey = (String) additionalParametersKeyObject;
                        Object additionalParametersKeyValue;
                        if((additionalParametersKeyValue = additionalParametersTable.map.get(additionalParametersKey)) instanceof String) {
                            tokenizationBuilder.addParameter(additionalParametersKey, (String)additionalParametersKeyValue);
                        }
                    }
                }
            }
        }

        // Set after reading the table so that the type reflects tokenizationType, or gateway when
        // it is absent.
        tokenizationBuilder.setPaymentMethodTokenizationType(tokenizationTypeValue);

        // Gateway tokenization needs both a merchant ID and a gateway name
        if(tokenizationTypeValue == WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_PAYMENT_GATEWAY) {
            if(!validMerchantIDSpecified) {
                notifyError(104);
                return false;
            }


            if(!validMerchantNameSpecified) {
                notifyError(103);
                return false;
            }
        }
        else if(tokenizationTypeValue == WalletConstants.PAYMENT_METHOD_TOKENIZATION_TYPE_DIRECT) {
            if(!publicKeySpecified) {
                notifyError(107);
                return false;
            }
        }

        return true;
    }

    /**
     * Reads four flags through CommonUtil.getStrictBooleanValue. Only real Boolean results
     * override the defaults: name and postal address on, email and phone off. A billing address is
     * required when either name or postal address is on. The format defaults to minimal, becomes
     * full for billingAddressFormat 10, and any other number is passed on as it is. With a null
     * table, the format is not set at all and the defaults still make the address required.
     */
    private void configureBillingAddress(LuaTable billingAddressInfo) {
        Boolean billingAddressNameField = true;
        Boolean billingPostalAddressField = true;
        Boolean billingAddressEmailField = false;
        Boolean billingAddressPhoneNumberField = false;
        if (billingAddressInfo != null) {
            Object billingAddressNameFieldObject = CommonUtil.getStrictBooleanValue(billingAddressInfo.getTable("name"));
            if(billingAddressNameFieldObject instanceof Boolean) {
                billingAddressNameField = (Boolean)billingAddressNameFieldObject;
            }

            Object billingPostalAddressFieldObject = CommonUtil.getStrictBooleanValue(billingAddressInfo.getTable("postalAddress"));
            if(billingPostalAddressFieldObject instanceof Boolean) {
                billingPostalAddressField = (Boolean)billingPostalAddressFieldObject;
            }

            Object billingAddressEmailFieldObject = CommonUtil.getStrictBooleanValue(billingAddressInfo.getTable("email"));
            if(billingAddressEmailFieldObject instanceof Boolean) {
                billingAddressEmailField = (Boolean)billingAddressEmailFieldObject;
            }

            Object billingAddressPhoneNumberFieldObject = CommonUtil.getStrictBooleanValue(billingAddressInfo.getTable("phoneNumber"));
            if(billingAddressPhoneNumberFieldObject instanceof Boolean) {
                billingAddressPhoneNumberField = (Boolean)billingAddressPhoneNumberFieldObject;
            }

            Object billingAddressFormatObject = billingAddressInfo.getTable("billingAddressFormat");
            int billingAddressFormat = WalletConstants.BILLING_ADDRESS_FORMAT_MIN;
            if(billingAddressFormatObject instanceof Double) {
                // Truncated like other script numbers, so 10.5 also selects the full format.
                billingAddressFormat = ((Double)billingAddressFormatObject).intValue();
                if(billingAddressFormat == 10) {
                    billingAddressFormat = WalletConstants.BILLING_ADDRESS_FORMAT_FULL;
                }
            }
            cardRequirementsBuilder.setBillingAddressFormat(billingAddressFormat);
        }

        if(billingAddressNameField || billingPostalAddressField) {
            cardRequirementsBuilder.setBillingAddressRequired(true);
        } else {
            cardRequirementsBuilder.setBillingAddressRequired(false);
        }

        // These calls run after configureShippingAddress, so they decide the request's final email
        // and phone flags.
        paymentDataRequestBuilder.setEmailRequired(billingAddressEmailField);
        paymentDataRequestBuilder.setPhoneNumberRequired(billingAddressPhoneNumberField);
    }

    /**
     * Applies the same flag rules as the billing step, but the name-or-postal result sets
     * shippingAddressRequired on the request. Allowed country codes come from
     * allowedShippingCountryCodes, skipping items that are not strings. The email and phone flags
     * it sets are overwritten by configureBillingAddress, which runs next.
     */
    private void configureShippingAddress(LuaTable shippingAddressInfo) {
        Boolean shippingAddressNameField = true;
        Boolean shippingPostalAddressField = true;
        Boolean shippingAddressEmailField = false;
        Boolean shippingAddressPhoneNumberField = false;
        if (shippingAddressInfo != null) {
            Object shippingAddressNameFieldObject = CommonUtil.getStrictBooleanValue(shippingAddressInfo.getTable("name"));
            if(shippingAddressNameFieldObject instanceof Boolean) {
                shippingAddressNameField = (Boolean)shippingAddressNameFieldObject;
            }

            Object shippingPostalAddressFieldObject = CommonUtil.getStrictBooleanValue(shippingAddressInfo.getTable("postalAddress"));
            if(shippingPostalAddressFieldObject instanceof Boolean) {
                shippingPostalAddressField = (Boolean)shippingPostalAddressFieldObject;
            }

            Object shippingAddressEmailFieldObject = CommonUtil.getStrictBooleanValue(shippingAddressInfo.getTable("email"));
            if(shippingAddressEmailFieldObject instanceof Boolean) {
                shippingAddressEmailField = (Boolean)shippingAddressEmailFieldObject;
            }

            Object shippingAddressPhoneNumberFieldObject = CommonUtil.getStrictBooleanValue(shippingAddressInfo.getTable("phoneNumber"));
            if(shippingAddressPhoneNumberFieldObject instanceof Boolean) {
                shippingAddressPhoneNumberField = (Boolean)shippingAddressPhoneNumberFieldObject;
            }

            // Codes are added as given with no format check; a missing or empty list adds none.
            Object allowedShippingCountryCodesTableObject = shippingAddressInfo.getTable("allowedShippingCountryCodes");
            if(allowedShippingCountryCodesTableObject instanceof LuaTable) {
                LuaTable allowedShippingCountryCodesTable = (LuaTable) allowedShippingCountryCodesTableObject;
                for(Object allowedShippingCountryCodeItemObject: allowedShippingCountryCodesTable.list) {
                    if(allowedShippingCountryCodeItemObject instanceof String) {
                        shippingRequirementsBuilder.addAllowedCountryCode((String) allowedShippingCountryCodeItemObject);
                    }
                }
            }
        }
        // With no table both defaults are true, so a shipping address is required unless script
        // code turns off both name and postalAddress.
        if(shippingAddressNameField || shippingPostalAddressField) {
            paymentDataRequestBuilder.setShippingAddressRequired(true);
        } else {
            paymentDataRequestBuilder.setShippingAddressRequired(false);
        }

        paymentDataRequestBuilder.setEmailRequired(shippingAddressEmailField);
        paymentDataRequestBuilder.setPhoneNumberRequired(shippingAddressPhoneNumberField);
    }

    /**
     * Adds allowed card networks and payment methods from paymentCardsInfo, converting each number
     * through toNativeConstant and skipping results of -1. A list whose entries all map to -1
     * therefore behaves like a missing list and gets the defaults below. For example,
     * paymentMethodType [8] only allows prepaid cards, adds no method, and so falls back to card
     * and tokenized card.
     */
    private void configurePaymentCards(LuaTable paymentCardsInfo) {
        boolean cardNetworksSpecified = false;
        boolean cardPaymentMethodsSpecified = false;
        if (paymentCardsInfo != null) {

            Object paymentCardNetworksTableObject = paymentCardsInfo.getTable("paymentCardNetworks");
            if(paymentCardNetworksTableObject instanceof LuaTable) {
                LuaTable paymentCardNetworksTable = (LuaTable) paymentCardNetworksTableObject;
                int paymentCardNetworkConstant;
                for(Object paymentCardNetworksListItem: paymentCardNetworksTable.list) {
                    if(paymentCardNetworksListItem instanceof Double) {
                        int paymentCardNetwork = ((Double) paymentCardNetworksListItem).intValue();
                        paymentCardNetworkConstant = toNativeConstant(paymentCardNetwork);
                        // -1 marks an input outside 0 to 7 and is not added.
                        if(paymentCardNetworkConstant != -1) {
                            cardNetworksSpecified = true;
                            cardRequirementsBuilder.addAllowedCardNetwork(paymentCardNetworkConstant);
                        }
                    }
                }
            }

            Object paymentCardMethodsTableObject = paymentCardsInfo.getTable("paymentMethodType");
            if(paymentCardMethodsTableObject instanceof LuaTable) {
                LuaTable paymentCardMethodsTable = (LuaTable) paymentCardMethodsTableObject;
                for(Object paymentCardMethodssListItemObject: paymentCardMethodsTable.list) {
                    if(paymentCardMethodssListItemObject instanceof Double) {
                        int paymentCardMethodssListItem = ((Double) paymentCardMethodssListItemObject).intValue();
                        // Prepaid cards are a card requirement rather than a payment method
                        if(paymentCardMethodssListItem == 8) {
                            cardRequirementsBuilder.setAllowPrepaidCards(true);
                            continue;
                        }
                        int paymentCardMethodConstant = toNativeConstant(paymentCardMethodssListItem);
                        if (paymentCardMethodConstant != -1) {
                            cardPaymentMethodsSpecified = true;
                            paymentDataRequestBuilder.addAllowedPaymentMethod(paymentCardMethodConstant);
                        }
                    }
                }
            }
        }

        // Set card default card networks if not set in requirements
        if(!cardNetworksSpecified) {
            cardRequirementsBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_MASTERCARD);
            cardRequirementsBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_VISA);
            cardRequirementsBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_AMEX);
            cardRequirementsBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_DISCOVER);
        }

        // Set card default card payment methods if not set in requirements
        if(!cardPaymentMethodsSpecified) {
            paymentDataRequestBuilder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD);
            paymentDataRequestBuilder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);
        }
    }

    /**
     * Receives only the isReadyToPay task. getResult(ApiException.class) rethrows a wallet failure
     * as ApiException; that is printed and no callback runs. Any other failure, such as a result
     * that is not a Boolean, is logged at level 2.
     */
    @Override
    public void onComplete(Task task) {
        try {
            // If the task failed, this throws, so the ready callback is reached only with a real
            // result.
            Boolean result = (Boolean) task.getResult(ApiException.class);
            if (readyCallback instanceof Function) {
                executeAsync(readyCallback, result);
            }
        } catch (ApiException exception) {
            exception.printStackTrace();
        } catch (Throwable t) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyPaymentsManager", Log.getStackTraceString(t));
        }
        // This runs on every path, so each canWeMakePayment() call must supply its own callback.
        readyCallback = null;   // Expect new callback every time canWeMakePayment() is called
    }

    /**
     * Runs the script function with its argument on the script thread, as a callback message.
     */
    private static void executeAsync(Function function, Object arg) {
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = function;
        Bundle data = new Bundle();
        // The argument must be Serializable or this cast throws ClassCastException; each caller in
        // this class catches and logs that.
        data.putSerializable("key0", (java.io.Serializable) arg);
        msg.setData(data);
        KonyMain.getLuaHandler().sendMessage(msg);
    }

    /**
     * Drops the pending task and cached instance without invoking any callback, so the next
     * getInstance builds a fresh manager and getPaymentData accepts a new request; this object's
     * own fields are left unchanged.
     */
    public void reset() {
        pendingPaymentTask = null;
        instance = null;
    }

    /**
     * Exposes PaymentData to script code as a table whose fields are computed on each getTable
     * call rather than copied up front. Each address lookup builds a new LuaTable, and unknown
     * keys return null.
     */
    class PaymentDataTable extends JSTable {
        private PaymentData paymentData = null;

        PaymentDataTable(PaymentData pData) {
            paymentData = pData;
        }

        @Override
        public Object getTable(Object _key) {
            Object retVal = null;

            // The key is cast to String, so a key that is not a string throws ClassCastException
            // and a null key throws NullPointerException.
            switch (((String)_key).intern()) {
                case "transactionID":
                    retVal = paymentData.getGoogleTransactionId();
                    break;
                case "paymentToken":
                    // The token may be absent, and paymentToken then reads as null.
                    PaymentMethodToken paymentMethodToken = paymentData.getPaymentMethodToken();
                    if(paymentMethodToken != null) {
                        retVal = paymentMethodToken.getToken();
                    }
                    break;

                case "selectedCardInfo":
                    LuaTable selectedCardInfoTable = null;
                    CardInfo cardInfo = paymentData.getCardInfo();
                    if (cardInfo != null) {
                        selectedCardInfoTable = new LuaTable();
                        // A network missing from cardNetworkMap is stored as null.
                        selectedCardInfoTable.setTable("cardNetwork", cardNetworkMap.get(cardInfo.getCardNetwork()));

                        selectedCardInfoTable.setTable("cardPaymentMethod", toKonyPaymentMethodType(cardInfo.getCardClass()));
                    }
                    retVal = selectedCardInfoTable;
                    break;

                case "shippingAddressInfo":
                    LuaTable shippingAddressInfoTable = null;
                    UserAddress shippingAddressInfo = paymentData.getShippingAddress();
                    if (shippingAddressInfo != null) {
                        shippingAddressInfoTable = new LuaTable();
                        shippingAddressInfoTable.setTable("name", shippingAddressInfo.getName());
                        shippingAddressInfoTable.setTable("phoneNumber", shippingAddressInfo.getPhoneNumber());
                        shippingAddressInfoTable.setTable("email", shippingAddressInfo.getEmailAddress());
                        shippingAddressInfoTable.setTable("postalCode", shippingAddressInfo.getPostalCode());
                        shippingAddressInfoTable.setTable("country", shippingAddressInfo.getCountryCode());
                        shippingAddressInfoTable.setTable("administrativeArea", shippingAddressInfo.getAdministrativeArea());
                        shippingAddressInfoTable.setTable("locality", shippingAddressInfo.getLocality());
                        // Joins the five address lines with spaces and trims only the ends, so "1
                        // Main St", "Apt 2" and three empty lines give "1 Main St Apt 2", while an
                        // empty middle line leaves a double space.
                        String localAddress = shippingAddressInfo.getAddress1() + " " + shippingAddressInfo.getAddress2() + " " + shippingAddressInfo.getAddress3() + " " + shippingAddressInfo.getAddress4() + " " + shippingAddressInfo.getAddress5();
                        shippingAddressInfoTable.setTable("area", localAddress.trim());
                        shippingAddressInfoTable.setTable("sortingCode", shippingAddressInfo.getSortingCode());
                        shippingAddressInfoTable.setTable("companyName", shippingAddressInfo.getCompanyName());
                        shippingAddressInfoTable.setTable("isPostBox", shippingAddressInfo.isPostBox());
                    }
                    retVal = shippingAddressInfoTable;
                    break;

                case "billingAddressInfo":
                    LuaTable billingAddressInfoTable = null;
                    // The billing address is read from the card info rather than from the payment
                    // data itself.
                    UserAddress billingAddressInfo = paymentData.getCardInfo().getBillingAddress();
                    if (billingAddressInfo != null) {
                        billingAddressInfoTable = new LuaTable();
                        billingAddressInfoTable.setTable("name", billingAddressInfo.getName());
                        billingAddressInfoTable.setTable("phoneNumber", billingAddressInfo.getPhoneNumber());
                        billingAddressInfoTable.setTable("email", billingAddressInfo.getEmailAddress());
                        billingAddressInfoTable.setTable("postalCode", billingAddressInfo.getPostalCode());
                        billingAddressInfoTable.setTable("country", billingAddressInfo.getCountryCode());
                        billingAddressInfoTable.setTable("administrativeArea", billingAddressInfo.getAdministrativeArea());
                        billingAddressInfoTable.setTable("locality", billingAddressInfo.getLocality());
                        String localAddress = billingAddressInfo.getAddress1() + " " + billingAddressInfo.getAddress2() + " " + billingAddressInfo.getAddress3() + " " + billingAddressInfo.getAddress4() + " " + billingAddressInfo.getAddress5();
                        billingAddressInfoTable.setTable("area", localAddress.trim());
                        billingAddressInfoTable.setTable("sortingCode", billingAddressInfo.getSortingCode());
                        billingAddressInfoTable.setTable("companyName", billingAddressInfo.getCompanyName());
                        billingAddressInfoTable.setTable("isPostBox", billingAddressInfo.isPostBox());
                    }
                    retVal = billingAddressInfoTable;
                    break;
            }

            return retVal;
        }
    }
}
