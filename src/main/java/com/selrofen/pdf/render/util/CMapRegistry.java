package com.selrofen.pdf.render.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A small map in insertion order: string keys to objects (font dictionaries, CMap registry),
 * or int keys to ints, objects or floats.
 */
public class CMapRegistry {

	/**
	 * Insertion order is kept so that keyAt and floatAt can address entries in the order they were
	 * put in.
	 */
	private LinkedHashMap map;

	private CMapRegistry(int size) {
		map = new LinkedHashMap(size);
	}

	/** A map with string keys. */
	public static CMapRegistry create(int size) {
		return new CMapRegistry(size);
	}

	/**
	 * All four factories build the same map. What it holds depends only on which get and put
	 * methods the caller uses.
	 */
	public static CMapRegistry newIntMap(int size) {
		return new CMapRegistry(size);
	}

	public static CMapRegistry newObjectMap(int size) {
		return new CMapRegistry(size);
	}

	public static CMapRegistry newFloatMap(int size) {
		return new CMapRegistry(size);
	}

	public Object get(String key) {
		return map.get(key);
	}

	public void put(String key, Object value) {
		map.put(key, value);
	}

	/** The value for key, 0 when there is none. */
	public int getInt(int key) {
		// If this key was stored with putObject or putFloat, the cast throws ClassCastException.
		Integer value = (Integer) map.get(new Integer(key));
		return value == null ? 0 : value.intValue();
	}

	public void putInt(int key, int value) {
		map.put(new Integer(key), new Integer(value));
	}

	public Object getObject(int key) {
		return map.get(new Integer(key));
	}

	public void putObject(int key, Object value) {
		map.put(new Integer(key), value);
	}

	/** The value for key, 0 when there is none. */
	public float getFloat(int key) {
		Float value = (Float) map.get(new Integer(key));
		return value == null ? 0 : value.floatValue();
	}

	public void putFloat(int key, float value) {
		map.put(new Integer(key), new Float(value));
	}

	public boolean containsKey(int key) {
		return map.containsKey(new Integer(key));
	}

	public int size() {
		return map.size();
	}

	/** The key put in index-th. */
	public int keyAt(int index) {
		// Copies every key on each call. An index outside 0 to size()-1 throws
		// IndexOutOfBoundsException.
		return ((Integer) new ArrayList(map.keySet()).get(index)).intValue();
	}

	/** The value put in index-th. */
	public float floatAt(int index) {
		return ((Float) new ArrayList(map.values()).get(index)).floatValue();
	}
}
