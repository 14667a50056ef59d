/*
 * Stores one record as a key-value map whose values are strings, lists of child records
 * (DataBusList) or plain HashMaps, and reads them back through typed getters. getObject resolves
 * colon-separated paths by descending into the first record of each list, and getString, getInt,
 * getLong and getList build on it, raising DataBusException on a missing key or a wrong type.
 * addChild and getChild create child lists on demand. clone copies the lists record by record, and
 * toString renders the tree as indented XML by recursing through appendBus and appendMap.
 */
package com.baidu.hi.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据总线代表一条数据项
 * <p>
 * 数据项代表一条记录，关键字是该记录的某一项名称<br>
 * 值是对应项的内容。<br>
 * 内容实际上指向的是数据记录列表...
 * </p>
 */
public class DataBus extends PropertyMap {

	/**
	 * 包管理状态下，创建的实例
	 */
	DataBus() {
		super();
	}
	/**
	 * 添加子数据项。
	 * <p>
	 * 传入子数据项时，全部追加到列表末尾并返回第一个；<br>
	 * 未传入时，新建一条子数据项追加到列表末尾并返回。
	 * </p>
	 * @param key 子数据项的属性项
	 * @param children 子数据项内容
	 * @return 加入的子数据项
	 */
	public DataBus addChild(final String key, DataBus... children) {
		// If the key already holds a value that is not a list, such as a string, both branches
		// below replace it with a new empty list and drop the old value.
		DataBusList curList = null;
	
		Object existing = getProperty(key);
		
		if (children.length != 0) {
			if (existing == null || !(existing instanceof DataBusList)) {

				// 列表不存在时创建一个对应的列表
				curList = new DataBusList();
				this.put(key, curList);
			} else {
				curList = (DataBusList) existing;
			}
			curList.addArray(children);
			// When children are given, the first passed record is returned rather than a new one;
			// e.g. addChild("row", a, b) appends a and b and returns a.
			return children[0];
		} else
		{
			if (existing == null || !(existing instanceof DataBusList)) {
				// 列表不存在时创建一个对应的列表
				curList = new DataBusList();
				this.put(key, curList);
			} else {
				curList = (DataBusList) existing;
			}
		}
		// Reached only when no children were passed: a fresh empty record is appended and returned
		// for the caller to fill.
		return curList.appendNew();
	}

	/**
	 * 将内容设置到值中
	 * @param key
	 * @param pvalue
	 */
	public void putString(String key, String pvalue) {
		this.put(key,pvalue);
	}
	

	/**
	 * 克隆，子数据列表逐条克隆，属性表复制一份
	 */
	public Object clone() {
		try {
			// super.clone copies fields shallowly, so the data map is replaced with a new one
			// before copying; otherwise the clone and the original would share entries.
			DataBus dst = (DataBus) super.clone();
			Map<String, Object> data = new HashMap<String, Object>();
			dst.setData(data);
			for (Map.Entry<String, Object> entry : this.entrySet()) {
				Object val = entry.getValue();
				if (val == null) {
					continue;
				}
				String key = entry.getKey();
				// Strings are shared as they are immutable, lists are cloned record by record, and
				// HashMaps are copied one level deep; null values and values of any other type are
				// left out of the clone.
				if (val instanceof String) {
					data.put(key, val);
				} else if (val instanceof DataBusList) {
					data.put(key, ((DataBusList) val).clone());
				} else if (val instanceof HashMap<?, ?>) {
					data.put(key,
							new HashMap<String, Object>(
									(HashMap<String, Object>) val));
				}
			}

			return dst;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}	
	
	/**
	 * 获取指定的一组数据项列表
	 * 
	 * @param name
	 * @return
	 */
	public DataBusList getList(String name) throws DataBusException {
		Object o = this.getObject(name);

		if (o == null) {
			return null;
		}
		try {
			return (DataBusList) o;

		} catch (ClassCastException e) {
			if (o instanceof String) {
				String valStr = (String) o;
				// 如果是空字符串，自动创建列表
				if (valStr.length() == 0) {

					DataBusList ndl = new DataBusList();
					// The new list replaces the empty string under the same key, so later calls
					// find the list directly.
					this.put(name, ndl);
					return ndl;

				} else {
					throw new DataBusException(
							DataBusException.DATABUS_FORMAT_ERROR, "数据转换错误["
									+ name + "],类型=["
									+ o.getClass().getName(), e);
				}
			} else {
				throw new DataBusException(
						DataBusException.DATABUS_FORMAT_ERROR, "数据转换错误["
								+ name + "],类型=[" + o.getClass().getName(), e);
			}
		}
	}

	/**
	 * 获取本数据项当前位置的子数据项，列表为空时新建一条
	 * 
	 * @param key 关键字
	 * @return 数据总线对象
	 */
	public DataBus getChild(final String key) throws DataBusException {
		DataBusList dl;

		dl = getList(key);
		if (dl == null)
			return null;

		// An empty list gets a new record appended, so an existing list never yields null here.
		if (dl.size() <= 0) {
			return dl.appendNew();
		} else {
			// Returns the record at the list's iteration cursor, so the result depends on how far
			// nextChild or next has advanced it; once hasNext returns false the cursor is back at
			// 0.
			return dl.getAt(dl.pos);
		}
	}

	/**
	 * 获取指定项中包含的内容，内容必须是一个整数
	 * 
	 * @param key 关键字
	 * @return 对应的值
	 * @throws DataBusException
	 */
	public int getInt(String key) throws DataBusException {
		String val = getString(key);
		int pval;
		try {
			// getString already throws when the key is missing or holds a non-string, so
			// unparsable text such as "12a" is what reaches the NumberFormatException catch.
			pval = Integer.parseInt(val);
		} catch (NumberFormatException e) {
			throw new DataBusException(DataBusException.DATABUS_FORMAT_ERROR,
					"数据格式错误，不能转换成整数", e);
		} catch (ClassCastException e) {
			throw new DataBusException(DataBusException.DATABUS_FORMAT_ERROR,
					"数据转换错误[" + key + "],类型=[" + val.getClass().getName(), e);
		}
		return pval;
	}

	/**
	 * 获取指定项中包含的内容，内容必须是一个长整数
	 * 
	 * @param key 关键字
	 * @return 对应的值
	 * @throws DataBusException
	 */
	public long getLong(String key) throws DataBusException {
		String val = getString(key);
		long pval;
		try {
			// Same path as getInt; a value past the int range such as "3000000000" parses here but
			// would fail in getInt.
			pval = Long.parseLong(val);
		} catch (NumberFormatException e) {
			throw new DataBusException(DataBusException.DATABUS_FORMAT_ERROR,
					"数据格式错误，不能转换成整数", e);
		} catch (ClassCastException e) {
			throw new DataBusException(DataBusException.DATABUS_FORMAT_ERROR,
					"数据转换错误[" + key + "],类型=[" + val.getClass().getName(), e);
		}
		return pval;
	}

	/**
	 * 获取指定项中包含的内容
	 * <p>
	 * 其中key可以是所在的深度
	 * </p>
	 * 
	 * @param key 关键字，可以是用":"分隔的关键字
	 * @return
	 */
	public Object getObject(String key) {
		String childPath;
		int pos;

		// Example: "user:name" looks up the list under "user", takes its record 0 (not the cursor
		// position) and resolves "name" there recursively; each further colon descends one more
		// level.
		pos = key.indexOf(':');
		// A key with no colon, or one that starts with a colon, is looked up whole as a single
		// property.
		if (pos <= 0) {
			return this.getProperty(key);
		} else {
			Object o = this.getProperty(key.substring(0, pos));
			if (o == null) {
				return null;
			} else if (o instanceof DataBusList) {
				DataBusList curList = (DataBusList) o;
				if (curList.size()>0){
				childPath = key.substring(pos + 1);
				return curList.getAt(0).getObject(childPath);}
				else return null;
			} else {
				// A non-list value on a path segment ends the lookup with null, as an empty list
				// does above.
				return null;
			}
		}
	}

	/**
	 * 获取key对应的值，所有key是以字符串的方式获取
	 * 
	 * @param key
	 * @return
	 */
	public String getString(String key) throws DataBusException {
		Object o = getObject(key);
		if (o == null) {
			throw new DataBusException(DataBusException.DATABUS_DATA_NOTFOUND,
					"没有找到属性 [" + key + "]");
		}

		try {
			return (String) o;
		} catch (ClassCastException e) {
			throw new DataBusException(DataBusException.DATABUS_FORMAT_ERROR,
					"数据转换错误[" + key + "],类型=[" + o.getClass().getName(), e);
		}
	}


	/*
	 * 将数据项以XML元素的形式输出，子列表递归输出
	 */
	private static void appendBus(StringBuilder sb, PropertyMap map,
			String name, String indent) {

		// An empty record produces no output at all, not even an empty element.
		if (map.isEmpty() == true)
			return;

		String sub;
		HashMap<String, Object> data = null;

		ArrayList<String> nameDst = new ArrayList<String>();
		ArrayList<DataBusList> recDst = new ArrayList<DataBusList>();

		sb.append(indent).append("<").append(name).append(">\n");

		// Remembers the buffer length right after the opening tag so the end can tell whether any
		// child element was written.
		int pos = sb.length();
		String childIndent = indent + "  ";

		sub = null;
		for (Map.Entry<String, Object> ent : map.entrySet()) {
			String key = ent.getKey();
			Object obj = ent.getValue();
			// Keys starting with '@' are never written; empty string values are also skipped
			// below.
			if (obj == null || key.charAt(0) == '@') {
				continue;
			}
			if (obj instanceof String) {
				String val = (String) obj;
				if (val.length() != 0) {
					XmlHelper.appendElement(sb, childIndent, key, val);
				}
			} else if (obj instanceof DataBusList) {
				DataBusList lst = (DataBusList) obj;
				nameDst.add(key);
				recDst.add(lst);
			} else if (obj instanceof HashMap) {

				// Only one map is kept: if a record holds several HashMap values, the last one met
				// in iteration order is the one written.
				data = (HashMap<String, Object>) obj;
				sub = key;
			}
		}

		// Order inside an element: string properties first, then the map, then each list's records
		// as repeated elements named after the list key.
		if (data != null) {
			appendMap(sb, data, sub, childIndent);
		}

		for (int i = 0; i < recDst.size(); i++) {
			String curname = nameDst.get(i);
			DataBusList gdb = recDst.get(i);
			for (int j = 0; j < gdb.size(); j++) {
				appendBus(sb, gdb.getAt(j), curname, childIndent);
			}
		}

		// Nothing was written after the opening tag, so the trailing newline is cut (pos - 1) and
		// the empty-record comment sits on the same line as the closing tag.
		if (pos == sb.length()) {
			sb.setLength(pos - 1);
			sb.append( "<!-- 空记录 -->");
		} else {
			sb.append(indent);
		}

		sb.append("</").append(name).append(">\n");
	}

	/*
	 * 将属性表以XML元素的形式输出，非字符串的值输出其类名
	 */
	private static void appendMap(StringBuilder sb,
			HashMap<String, Object> map, String name, String indent) {

		sb.append(indent);
		sb.append("<").append(name).append(">");
		if (map.isEmpty() == true) {
			sb.append( "<!-- 空记录 -->");
		} else {

			sb.append("\n");
			String childIndent = indent + "  ";
			for (Map.Entry<String, Object> ent : map.entrySet()) {

				String key = ent.getKey();
				Object obj = ent.getValue();
				if (obj == null) {
					continue;
				}
				// Non-string values are written as their class name, not their content.
				if (obj instanceof String == false) {
					obj = obj.getClass().getName();
				}
				XmlHelper.appendElement(sb, childIndent, key, (String) obj);
			}
			sb.append(indent);
		}
		sb.append("</").append(name).append(">\n");
	}	
	
	/**
	 * 将数据输出到字符串中
	 * 
	 * @return
	 */
	public String toString() {

		StringBuilder sb = new StringBuilder(512);
		XmlHelper.appendXmlDeclaration(sb, "UTF-8");
		// The root element is named data-bus; an empty bus yields only the XML declaration,
		// because appendBus writes nothing for it.
		appendBus(sb, this, "data-bus", "");
		return sb.toString();
	}

}
