package com.wellato.cms.client;

/**
 * Key-value store; how data is kept is up to each implementation.
 */
public interface CMSManager {
	public void store(Object key, Object data);
	public Object load(Object key);
	public boolean contains(Object key);
}
