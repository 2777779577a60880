package com.lanlazo.misnap.serverconnection;

import android.os.Bundle;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * A class that can store and manage evidence
 *
 * Evidence contains captured document and user data.
 */
public class ServerTransaction {
    /**
     * The layout is evidence[0] = IdDocument with its images, and evidence[1] = an optional
     * Biometric selfie.
     */
    private JSONObject payload;

    private boolean faceLiveness;
    private boolean faceComparison;

    /**
     * A Constructor using the default customerReferenceId
     */
    public ServerTransaction() {
        // Passing null leaves dossierMetadata out of the payload entirely.
        this(null);
    }

    /**
     * A Constructor using a specified customerReferenceId
     *
     * @param customerReferenceId the dossiers customerReferenceId
     */
    public ServerTransaction(String customerReferenceId) {
        payload = new JSONObject();
        try {
            JSONArray evidence = new JSONArray();
            JSONObject idDocument = new JSONObject();
            idDocument.put("type", "IdDocument");
            idDocument.put("images", new JSONArray());
            // Index 0 is reserved for the ID document; the other methods rely on this position.
            evidence.put(0, idDocument);
            payload.put("evidence", evidence);

            if (customerReferenceId != null) {
                JSONObject dossierMetadata = new JSONObject();
                dossierMetadata.put("customerReferenceId", customerReferenceId);
                payload.put("dossierMetadata", dossierMetadata);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds MiSnap results to a JSONObject stored by the class
     *
     * @param extras the Android Intent extras containing the MiSnap Result Bundle
     */
    public void addMiSnapResults(Bundle extras) {
        addMiSnapResults(extras, null);
    }

    /**
     * Looked up by reflection so this class works without the barcode API class; any failure
     * returns null.
     */
    private String getPdf417Data(Bundle extras) {
        String result = null;
        try {
            Class cls = Class.forName("com.lanlazo.misnap.params.BarcodeApi");
            Field field = cls.getField("RESULT_PDF417_DATA");
            String key = (String) field.get(null);
            result = extras.getString(key);
        } catch (Exception e) {
            // barcode plugin isnt present. fine.
        }

        return result;
    }

    /**
     * Adds MiSnap results to a JSONObject stored by the class
     *
     * @param extras the Android Intent extras containing the MiSnap Result Bundle
     * @param customerReferenceId the customerReferenceId of the image corresponding to the document
     */
    public void addMiSnapResults(Bundle extras, String customerReferenceId) {
        try {
            JSONArray images = payload.getJSONArray("evidence")
                    .getJSONObject(0)
                    .getJSONArray("images");

            // at most 2 images are kept
            if (images.length() < 2 && extras.containsKey("com.lanlazo.misnap.PICTURE")) {
                JSONObject regulaImage = new JSONObject();

                String imageData = Base64.encodeToString(extras.getByteArray("com.lanlazo.misnap.PICTURE"), Base64.DEFAULT);
                regulaImage.put("data", imageData);

                if (customerReferenceId != null) {
                    regulaImage.put("customerReferenceId", customerReferenceId);
                }

                String pdf417Data = getPdf417Data(extras);

                if (pdf417Data != null) {
                    JSONObject encodedData = new JSONObject();
                    encodedData.put("PDF417", pdf417Data);
                    regulaImage.put("encodedData", encodedData);
                }

                images.put(regulaImage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds FacialCapture results to a JSONObject stored by the class with face comparison and liveness enabled
     *
     * @param extras the Android Intent extras containing the FacialCapture Result Bundle
     */
    public void addFacialCaptureResults(Bundle extras) {
        addFacialCaptureResults(extras, true, true);
    }

    /**
     * Adds FacialCapture results to a JSONObject stored by the class with a configuration.
     *
     * @param extras the Android Intent extras containing the FacialCapture Result Bundle
     * @param faceComparison whether or not to run face comparison with this image
     * @param faceLiveness whether or not to run face liveness with this image
     */
    public void addFacialCaptureResults(Bundle extras, boolean faceComparison, boolean faceLiveness) {
        // Without a picture, the liveness and comparison flags stay unchanged.
        if (!extras.containsKey("com.lanlazo.misnap.PICTURE")) {
            return;
        }

        this.faceComparison = faceComparison;
        this.faceLiveness = faceLiveness;
        try {
            JSONArray evidence = payload.getJSONArray("evidence");
            // The selfie entry is created only once, so later calls overwrite its data rather than
            // appending.
            if (evidence.length() == 1) {
                JSONObject selfie = new JSONObject();
                selfie.put("type", "Biometric");
                selfie.put("biometricType", "Selfie");

                evidence.put(selfie);
            }

            String imgData = Base64.encodeToString(extras.getByteArray("com.lanlazo.misnap.PICTURE"), Base64.DEFAULT);
            // Index 1 exists here because the entry was either just added or already present.
            evidence.getJSONObject(1).put("data", imgData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /***
     * Creates a JSON object from the member variable
     *
     * @return the JSON formatted String of the class member variable
     */
    public String getRequest() {
        try {
            JSONArray evidence = payload.getJSONArray("evidence");
            JSONArray images = evidence.getJSONObject(0).getJSONArray("images");
            // With no document image, configuration is left as it is.
            if (images.length() > 0) {
                // if there is an image to work with, set its configuration.
                if (!payload.has("configuration") || faceComparison || faceLiveness) {
                    JSONObject configuration;

                    if (payload.has("configuration")) {
                        // use an existing configuration
                        configuration = payload.getJSONObject("configuration");
                    } else {
                        // no? make one
                        configuration = new JSONObject();
                        // A new configuration starts with an empty verifications object so the
                        // lookup below succeeds.
                        configuration.put("verifications", new JSONObject());
                    }

                    JSONObject verifications = configuration.getJSONObject("verifications");
                    verifications.put("faceComparison", faceComparison);
                    verifications.put("faceLiveness", faceLiveness);
                    configuration.put("verifications", verifications);

                    payload.put("configuration", configuration);
                } else {
                    // this remove works fine if it isnt there already.
                    payload.remove("configuration");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any JSON error is logged, and the payload is still returned in its current state.
        return payload.toString();
    }
}
