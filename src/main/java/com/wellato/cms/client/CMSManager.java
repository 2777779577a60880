/*
 * Contract for a key-value store of arbitrary objects.
 */
package com.wellato.cms.client;

public interface CMSManager {
	public void put(Object key, Object data);
	public Object get(Object key);
	public void remove(Object key);
	public boolean contains(Object key);
}
