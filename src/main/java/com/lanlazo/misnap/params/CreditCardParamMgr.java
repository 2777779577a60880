/*
 * Supplies defaults for credit-card capture settings and reads them back from a JSON parameter
 * object, preferring values that were passed in. Each getter checks wasParameterPassedIn before
 * reading, and on a parse failure prints the stack trace and falls back to a fixed result.
 * getDefaultParameters builds the default JSON from the same default methods.
 */
package com.lanlazo.misnap.params;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditCardParamMgr extends BaseParamMgr {

    public static String getDefaultStringThreshold(String strThreshold) {
        String val;

        switch (strThreshold) {
            case "CreditCardGuideColor":
                int color = 0x44FFFFFF;
                // Masking with 0xFFFFFFFFL and casting back leaves the int unchanged, so the hex
                // string is the unsigned eight digits, here 44ffffff.
                val = Integer.toHexString((int) (color & 0xFFFFFFFFL));
                break;

            default:
                val = "";
        }

        return val;
    }

    public static boolean getDefaultBooleanThreshold(String boolThreshold) {
        switch(boolThreshold) {
            case "CreditCardRequireCVV":
                return false;
            case "CreditCardRequireExpiry":
                return false;
            case "CreditCardSuppressConfirmScreen":
                return true;
            default:
                return false;
        }
    }

    /**
     * The default JSON holds the document type, the guide color as a hex string, and three boolean
     * flags, each taken from the default methods above.
     */
    public static JSONObject getDefaultParameters(DocType docType){
        ApiParameterBuilder jsonObjectBuilder = new ApiParameterBuilder();
        jsonObjectBuilder.addParam("MiSnapDocumentType", docType.toString());

        //single string
        jsonObjectBuilder.addParam("CreditCardGuideColor", getDefaultStringThreshold("CreditCardGuideColor"));

        //single param
        jsonObjectBuilder.addParam("CreditCardRequireCVV", getDefaultBooleanThreshold("CreditCardRequireCVV"));
        jsonObjectBuilder.addParam("CreditCardRequireExpiry", getDefaultBooleanThreshold("CreditCardRequireExpiry"));

        //single suppression
        jsonObjectBuilder.addParam("CreditCardSuppressConfirmScreen", getDefaultBooleanThreshold("CreditCardSuppressConfirmScreen"));

        return jsonObjectBuilder.build();
    }

    public CreditCardParamMgr(JSONObject params){
        super(params);
    }

    public boolean getCreditCardRequireCVV(){
        try {
            if (wasParameterPassedIn("CreditCardRequireCVV")) {
                // Only reached when the key was passed in; a value getBoolean cannot read as a
                // boolean throws, and the default is returned instead.
                return params.getBoolean("CreditCardRequireCVV");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getDefaultBooleanThreshold("CreditCardRequireCVV");
    }

    public boolean getCreditCardRequireExpiry(){
        try{
            if(wasParameterPassedIn("CreditCardRequireExpiry")){
                return params.getBoolean("CreditCardRequireExpiry");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return getDefaultBooleanThreshold("CreditCardRequireExpiry");
    }

    public int getCreditCardGuideColor()
    {
        try{
            // Any parse failure, such as bad hex, falls through to the default.
            if(wasParameterPassedIn("CreditCardGuideColor")){
                String color =  params.getString("CreditCardGuideColor");
                //the color may be passed in with or without a "0x" prefix
                if(color.startsWith("0x")){
                    // Only a lowercase "0x" prefix is stripped; other prefixes such as "#" make
                    // parseLong throw, so the default is returned.
                    color = color.substring(2);
                }

                // Parsed as long so values above 7FFFFFFF, for example "ffffffff", keep their
                // alpha bits.
                return (int) Long.parseLong(color, 16);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        // The same value as the string default 44ffffff, returned as an int.
        int defaultColor = 0x44FFFFFF;
        return defaultColor;
    }

    public boolean getCreditCardSuppressConfirmScreen(){
        try {
            if (wasParameterPassedIn("CreditCardSuppressConfirmScreen")) {
                return params.getBoolean("CreditCardSuppressConfirmScreen");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When the key is absent or unreadable, the result is false.
        return false;
    }
}
