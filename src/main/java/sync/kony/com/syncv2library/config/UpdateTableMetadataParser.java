/*
 * Sorts the field changes the server sends for one object into created, updated and deleted
 * groups. The constructor does all the parsing from the JSON object's optional fields array,
 * resolving created and updated names to Attribute objects from the given root metadata while
 * deleted fields stay plain names; the getters then expose the results.
 */
package sync.kony.com.syncv2library.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sync.kony.com.syncv2library.constants.ChangeType;
import sync.kony.com.syncv2library.core.logging.SyncLogger;
import sync.kony.com.syncv2library.metadata.Attribute;
import sync.kony.com.syncv2library.metadata.NamespaceMetadata;
import sync.kony.com.syncv2library.metadata.ObjectMetadata;
import sync.kony.com.syncv2library.objects.metadata.ObjectSetupHelper;

public class UpdateTableMetadataParser {

	private List<Attribute> createdFields, updatedFields;
	private List<String> deletedFields;
	private String objectServiceName;
	private String objectName;
	private NamespaceMetadata rootMetadata;

	public UpdateTableMetadataParser(NamespaceMetadata rootMetaData, String objectServiceName, String objectName,
			JSONObject jsonObject) throws JSONException {
		this.objectServiceName = objectServiceName;
		this.objectName = objectName;
		createdFields = new ArrayList<Attribute>(4);
		updatedFields = new ArrayList<Attribute>(4);
		deletedFields = new ArrayList<String>(4);
		rootMetadata = rootMetaData;
		// With no fields array, all three lists stay empty.
		JSONArray fieldsArray = jsonObject.optJSONArray("fields");
		if (null != fieldsArray) {
			for (int i = 0; i < fieldsArray.length();i++) {
				JSONObject jsonObject2 = fieldsArray.getJSONObject(i);
				String key = jsonObject2.getString("name");
				ChangeType action = ObjectSetupHelper.parseAction(jsonObject2);
				if (action == ChangeType.DELETE) {
					deletedFields.add(key);
				} else if (action == ChangeType.CREATE) {
					this.createdFields.add(lookupField(key));
				} else if (action == ChangeType.UPDATE) {
					this.updatedFields.add(lookupField(key));
				} else {
					SyncLogger.getInstance().verbose("UpdateTableMetadataParser", "Invalid action type recevied from server");
				}
			}

		}
	}

	private Attribute lookupField(String key) {
		// The namespace is looked up by objectServiceName; it and the object must exist or the
		// chain throws a NullPointerException, while an unknown field name yields null, which is
		// added to the list as is.
		Map<String, Attribute> attribMap = rootMetadata.getNamespaces()
				.get(objectServiceName).getObjects().get(objectName).getAttributes();
		return attribMap.get(key);

	}

	public List<Attribute> getCreatedFields() {

		return createdFields;

	}
	
	public List<String> getDeletedFields(){
		return deletedFields;
	}

	public String getObjectServiceName() {
		return ObjectSetupHelper.isUnnamed(objectServiceName)? "": objectServiceName;
	}

	public ObjectMetadata getObjectMetadata() {
		return rootMetadata.getNamespaces().get(objectServiceName).getObjects().get(objectName);
	}

	public String getObjectName() {
		return objectName;
	}
}
