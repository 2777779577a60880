/*
 * Wraps one named operation entry from object metadata. The four-argument constructor reads a
 * required "name" and "actions" array and builds SupportedObjects from the shared dependency maps
 * and the hierarchy root name; the one-argument constructor reads "name" and an optional "$expand"
 * value, which is empty when absent. A null JSON leaves every field null.
 */
package sync.kony.com.syncv2library.Android.ObjectModel;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperationObject {

    public String getName() {
        return name;
    }


    private String name;

    private SupportedObjects supportedObjects;

    private String rootObjectName;

    private String dollarExpandValue;

    public String getHierarchyRootObjectName() {
        return rootObjectName;
    }

    public SupportedObjects getSupportedObjects() {
        return supportedObjects;
    }

    public String getDollarExpandValue() {
        return dollarExpandValue;
    }

     public OperationObject(JSONObject operationsObjectJson, Map<String, List<String>> forwardHierarchicalDependencyMap, Map<String, List<String>> reverseHierarchicalDependencyMap, String rootObjectName) throws JSONException {
         if(operationsObjectJson != null) {
             this.rootObjectName = rootObjectName;
             // getString and getJSONArray throw JSONException when the key is missing, and the
             // constructor passes it on to the caller.
             this.name = operationsObjectJson.getString("name");
             JSONArray supportedObjectsJson = operationsObjectJson.getJSONArray("actions");
                 if (supportedObjectsJson != null) {
                     supportedObjects = new SupportedObjects(supportedObjectsJson, forwardHierarchicalDependencyMap, reverseHierarchicalDependencyMap, this.rootObjectName);
                 }
          }
     }

     public OperationObject(JSONObject operationsObjectJson) throws JSONException {
         if(operationsObjectJson != null){
             this.name = operationsObjectJson.getString("name");
             this.dollarExpandValue = operationsObjectJson.optString("$expand");
         }
     }
}
