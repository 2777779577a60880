/*
 * Pairs primary-key column names with their Attribute objects, looked up once at construction from
 * a given attribute map and kept in key order.
 */
package sync.kony.com.syncv2library.keys;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;

import sync.kony.com.syncv2library.metadata.Attribute;

public class PrimaryKeyMetadata {

	private final List<String> columnNames;
	private LinkedHashMap<String, Attribute> attributesByName;

	public PrimaryKeyMetadata(List<String> pkNameList, LinkedHashMap<String, Attribute> attMap) {
		columnNames = pkNameList;
		fillAttributes(pkNameList, attMap);
	}

	private void fillAttributes(List<String> pkNameList, LinkedHashMap<String, Attribute> attMap) {
		attributesByName = new LinkedHashMap<String, Attribute>(32);
		for(String pk : pkNameList) {
			// A name absent from attMap maps to null, and duplicate names collapse into one entry,
			// so getAttributes can return fewer items than getColumnNames.
			Attribute attribute = attMap.get(pk);
			attributesByName.put(pk, attribute);
		}
	}

	public Collection<Attribute> getAttributes() {
		return attributesByName.values();
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

}
