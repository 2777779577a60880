package com.lanlazo.misnap.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The capture settings' rules: values out of range or of the wrong form fall back to the
 * defaults, which depend on the document type.
 */
@RunWith(RobolectricTestRunner.class)
public class ParamMgrTest {

    @Test
    public void barcodeSettingsKeepValuesInRangeAndDefaultByDocumentType() throws Exception {
        JSONObject pdf417 = BarcodeParamMgr.getDefaultParameters(new DocType("PDF417"));
        assertEquals("{\"MiSnapDocumentType\":\"PDF417\",\"BarCodeSpeed\":2,\"BarCodeTypes\":64}", pdf417.toString());

        pdf417.put("BarCodeSpeed", 3).put("BarCodeTypes", 4096);
        BarcodeParamMgr manager = new BarcodeParamMgr(pdf417);
        assertEquals(3, manager.getBarcodeSpeed());
        assertEquals(64, manager.getBarcodeTypes());

        BarcodeParamMgr barcode = new BarcodeParamMgr(new JSONObject().put("MiSnapDocumentType", "BARCODES").put("BarCodeSpeed", 0));
        assertEquals(2, barcode.getBarcodeSpeed());
        assertEquals(4063, barcode.getBarcodeTypes());
    }

    @Test
    public void creditCardSettingsParseTheGuideColorAndFallBackOnBadValues() throws Exception {
        CreditCardParamMgr defaults = new CreditCardParamMgr(CreditCardParamMgr.getDefaultParameters(new DocType("CREDIT_CARD")));
        assertEquals(0x44FFFFFF, defaults.getCreditCardGuideColor());
        assertFalse(defaults.getCreditCardRequireCVV());

        CreditCardParamMgr given = new CreditCardParamMgr(new JSONObject().put("CreditCardGuideColor", "0x7f00ff00")
                .put("CreditCardRequireCVV", "yes").put("CreditCardSuppressConfirmScreen", true));
        assertEquals(0x7f00ff00, given.getCreditCardGuideColor());
        assertFalse(given.getCreditCardRequireCVV());
        assertTrue(given.getCreditCardSuppressConfirmScreen());

        CreditCardParamMgr overflow = new CreditCardParamMgr(new JSONObject().put("CreditCardGuideColor", "ffffffff"));
        assertEquals(0xFFFFFFFF, overflow.getCreditCardGuideColor());
        assertFalse(overflow.getCreditCardSuppressConfirmScreen());
    }
}
