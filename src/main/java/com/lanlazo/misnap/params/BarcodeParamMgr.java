/*
 * Supplies default barcode settings and reads barcode speed and type from a JSON parameter object.
 * getDefaultIntThreshold maps a key to its default, using the document type only for types.
 * getDefaultParameters builds the full default JSON through that same mapping, and the two getters
 * pass that default and their bounds to the inherited range lookup.
 */
package com.lanlazo.misnap.params;

import org.json.JSONObject;

public class BarcodeParamMgr extends BaseParamMgr {

    @SuppressWarnings("SpellCheckingInspection")
    private static String[] barcodeTypesKey = {"BarCodeTypes"};
    @SuppressWarnings("SpellCheckingInspection")
    private static String[] barcodeSpeedKey = {"BarCodeSpeed"};

    public BarcodeParamMgr(JSONObject params) {
        super(params);
    }

    @SuppressWarnings("SpellCheckingInspection")
    static int getDefaultBarcodeTypes(DocType docType) {
        // PDF417 documents get 64 and every other type gets 4063, both inside the 0 to 4095 bounds
        // that getBarcodeTypes uses.
        if (docType.isPDF417()) {
            return 64;
        } else { // DocType.Barcode:
            return 4063;
        }
    }

    public static int getDefaultIntThreshold(String intThreshold, DocType docType) {
        int val;

        switch (intThreshold) {
            case "BarCodeSpeed":
                val = 2;
                break;

            case "BarCodeTypes":
                val = BarcodeParamMgr.getDefaultBarcodeTypes(docType);
                break;

            // Unknown keys yield -1, which getDefaultParameters never asks for since it only
            // iterates the two key arrays.
            default:
                val = -1;
        }

        return val;
    }

    /**
     * Returns the default barcode parameters for the given document type.
     *
     * @return a JSONObject with default values for barcodes
     */
    public static JSONObject getDefaultParameters(DocType docType) {
        ApiParameterBuilder jsonObjectBuilder = new ApiParameterBuilder();
        jsonObjectBuilder.addParam("MiSnapDocumentType", docType.toString());

        for (String s : barcodeSpeedKey) {
            jsonObjectBuilder.addParam(s, getDefaultIntThreshold(s, docType));
        }

        for (String s : barcodeTypesKey) {
            jsonObjectBuilder.addParam(s, getDefaultIntThreshold(s, docType));
        }

        return jsonObjectBuilder.build();
    }

    public int getBarcodeSpeed() {
        // Bounds 1 to 3 and the default 2 go to the inherited lookup, with docType inherited from
        // BaseParamMgr.
        return getIntParameterValueInRange("BarCodeSpeed", 1, 3, getDefaultIntThreshold("BarCodeSpeed", docType));
    }

    @SuppressWarnings("SpellCheckingInspection")
    public int getBarcodeTypes() {
        return getIntParameterValueInRange("BarCodeTypes", 0, 4095, getDefaultIntThreshold("BarCodeTypes", docType));
    }
}
