/*
 * Backing store for DataBus: keeps named values in a HashMap and offers put, lookup, entry
 * iteration and an emptiness check over it. setData lets a clone swap in its own map so it stops
 * sharing entries with the original.
 */
package com.baidu.hi.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 属性表
 */
abstract class PropertyMap implements Serializable, Cloneable {
	/**
	 * 存放元素内容
	 */
	private Map<String, Object> data = null;

	PropertyMap() {
		data = new HashMap<String, Object>(37, 0.75f);
	}

	public Object put(String key, Object val) {
		return data.put(key, val);
	}
	
	public Set<Map.Entry<String, Object>> entrySet() {
		return data.entrySet();
	}
	
	public Object getProperty(String key) {
		// A null key returns the whole backing map rather than a single entry.
		if (key == null)
			return data;
		else
			return data.get(key);
	}

	public boolean isEmpty() {
		if (data == null || data.isEmpty() == true)
			return true;
		else
			return false;
	}

	/**
	 * 设置属性表，如果data为空，则新建一个属性表
	 * @param data the data to set
	 */
	public void setData(Map<String, Object> data) {
		if (data == null) {
			this.data = new HashMap<String, Object>(37, 0.75f);
		} else {
			this.data = data;
		}
	}
}
