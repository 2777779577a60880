package app.bridge;

/**
 * Holds the node information of a row.
 */
public class RowNodeHolder  {
	
	/**
	 * Public and mutable; the holder can be re-pointed to another row's info.
	 */
	public RowNodeInfo rowNodeInfo;

	public RowNodeHolder (RowNodeInfo aRowNodeInfo) {
		this.rowNodeInfo = aRowNodeInfo;
	}

}
