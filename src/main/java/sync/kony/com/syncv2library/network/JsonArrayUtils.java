package sync.kony.com.syncv2library.network;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Utilities for JSON arrays.
 */
public class JsonArrayUtils {

    /**
     * This method will return first numberOfRecords element of passed jsonArray,
     * or all of them if the array holds fewer elements.
     * @param jsonArray
     * @param numberOfRecords
     * @return - JSONArray
     * @throws JSONException - Throws an JSON exception if an element cannot be copied.
     */
    public static JSONArray copyFirstElements(JSONArray jsonArray, Integer numberOfRecords)
            throws JSONException {

        // Clamps the requested count to the array length, so asking for 10 from a 3-element array
        // copies 3; a null count would fail on unboxing here.
        if (jsonArray.length() < numberOfRecords) {
            numberOfRecords = jsonArray.length();
        }

        JSONArray retObjArray = new JSONArray();
        // Elements keep their original positions, so the result always starts at index 0.
        for (int i = 0; i < numberOfRecords; i++) {
            retObjArray.put(i, jsonArray.get(i));
        }
        return retObjArray;
    }
}
