package com.wellato.logger.UserHelperClasses;

/**
 * File persistor settings; a value left null makes the persistor use its default.
 */
public class FilePersistorConfig implements IPersistor {
	private Integer maxFileSize = null;
	private Integer maxNumberOfLogFiles = null;

	@Override
	public int getType() {
		return 1;
	}

	public Integer getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(Integer maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public Integer getMaxNumberOfLogFiles() {
		return maxNumberOfLogFiles;
	}

	public void setMaxNumberOfLogFiles(Integer maxNumberOfLogFiles) {
		this.maxNumberOfLogFiles = maxNumberOfLogFiles;
	}
}
