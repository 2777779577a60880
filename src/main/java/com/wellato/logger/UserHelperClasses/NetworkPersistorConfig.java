package com.wellato.logger.UserHelperClasses;

/**
 * Network persistor settings: the log ingestion URL, the number of failed payloads kept for
 * resending, and whether sends are replaced by a no-op.
 */
public class NetworkPersistorConfig implements IPersistor {
	private String url = null;
	private Integer bufferSize = null;
	private Boolean shouldMockNetworkCalls = null;

	@Override
	public int getType() {
		return 4;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public Integer getBufferSize() {
		return bufferSize;
	}

	public void setBufferSize(Integer bufferSize) {
		this.bufferSize = bufferSize;
	}

	public Boolean getShouldMockNetworkCalls() {
		return shouldMockNetworkCalls;
	}

	public void setShouldMockNetworkCalls(Boolean shouldMockNetworkCalls) {
		this.shouldMockNetworkCalls = shouldMockNetworkCalls;
	}
}
