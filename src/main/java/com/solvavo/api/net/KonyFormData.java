package com.solvavo.api.net;

import com.solvavo.api.io.RawBytes;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * The form data of a script HTTP request: name/value entries in the order they were added, a
 * value being text or binary data (RawBytes); binary entries go as files of a multipart body,
 * named after their entry.
 */
public class KonyFormData {

	private static class Entry {
		final String name;
		final Object value;

		Entry(String name, Object value) {
			this.name = name;
			this.value = value;
		}
	}

	private final ArrayList<Entry> entries = new ArrayList<Entry>();

	public synchronized void append(String name, String value, String fileName) {
		entries.add(new Entry(name, value));
	}

	public synchronized void append(String name, RawBytes value) {
		entries.add(new Entry(name, value));
	}

	/** Replaces the entries of the name by this one, kept where the first of them was. */
	public synchronized void set(String name, String value, String fileName) {
		Entry entry = new Entry(name, value);
		int first = -1;
		for (int i = entries.size() - 1; i >= 0; i--) {
			if (entries.get(i).name.equals(name)) {
				entries.remove(i);
				first = i;
			}
		}
		entries.add(first < 0 ? entries.size() : first, entry);
	}

	public synchronized void delete(String name) {
		for (Iterator<Entry> it = entries.iterator(); it.hasNext();) {
			if (it.next().name.equals(name)) {
				it.remove();
			}
		}
	}

	public synchronized boolean has(String name) {
		for (Entry entry : entries) {
			if (entry.name.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** The first value of the name, or null. */
	public synchronized Object get(String name) {
		for (Entry entry : entries) {
			if (entry.name.equals(name)) {
				return entry.value;
			}
		}
		return null;
	}

	public synchronized LuaTable getAll(String name) {
		LuaTable values = new LuaTable();
		for (Entry entry : entries) {
			if (entry.name.equals(name)) {
				values.add(entry.value);
			}
		}
		return values;
	}

	public synchronized LuaTable keys() {
		LuaTable keys = new LuaTable();
		for (Entry entry : entries) {
			keys.add(entry.name);
		}
		return keys;
	}

	public synchronized LuaTable values() {
		LuaTable values = new LuaTable();
		for (Entry entry : entries) {
			values.add(entry.value);
		}
		return values;
	}

	/** Each entry as a {name, value} list. */
	public synchronized LuaTable entries() {
		LuaTable pairs = new LuaTable();
		for (Entry entry : entries) {
			LuaTable pair = new LuaTable();
			pair.add(entry.name);
			pair.add(entry.value);
			pairs.add(pair);
		}
		return pairs;
	}

	/** The binary entries, by name: the files of a multipart body. */
	public synchronized Hashtable<String, RawBytes> getFormFilesData() {
		Hashtable<String, RawBytes> files = new Hashtable<String, RawBytes>();
		for (Entry entry : entries) {
			if (entry.value instanceof RawBytes) {
				files.put(entry.name, (RawBytes) entry.value);
			}
		}
		return files;
	}
}
