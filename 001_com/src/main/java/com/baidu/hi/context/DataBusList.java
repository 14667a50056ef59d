/*
 * Holds child records in an array that grows in steps of at least 20 and is never grown past 1000
 * slots, and exposes them both as a java.util.List and as its own Iterator. The list and the
 * iterator share the pos cursor: nextChild and next advance it, hasNext rewinds it to 0 once
 * exhausted, and DataBus.getChild reads the record at it. Inserting methods grow the array through
 * ensureCapacity, and removals shift later records down and null the freed slot. Custom
 * serialization writes only the used slots, because the array field is transient.
 */
package com.baidu.hi.context;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.AbstractList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.RandomAccess;

/**
 * 数据列表
 */
public class DataBusList extends AbstractList implements Serializable,
		Cloneable, Iterator, List, RandomAccess {

	/**
	 * 当前位置
	 * @uml.property name="pos"
	 */
	protected int pos;

	/**
	 * 记录数量
	 * @uml.property name="size"
	 */
	private int size;

	/**
	 * 存放是数据信息
	 */
	private transient DataBus[] items;

	/**
	 * 构造函数
	 */
	public DataBusList() {

		super();
		pos = 0;
		size = 0;
		items = null;
		// Starts with room for 20 records; ensureCapacity grows it from there.
		this.items = new DataBus[20];
	}

	private void writeObject(ObjectOutputStream s) throws IOException {
		// defaultWriteObject stores pos and size; the records follow one by one because the array
		// is transient, so unused slots are not written.
		s.defaultWriteObject();
		for (int i = 0; i < size; i++) {
			s.writeObject(items[i]);
		}
	}

	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
		s.defaultReadObject();
		// Capacity is at least 20, so a small or empty deserialized list has the same headroom as
		// a new one; exactly size records are then read back in the order written.
		items = new DataBus[Math.max(size, 20)];
		for (int i = 0; i < size; i++) {
			items[i] = (DataBus) s.readObject();
		}
	}

	/**
	 * 取出记录
	 * @param index 下标 
	 */
	public DataBus getAt(final int index) {

		// Indexes at or past size are rejected, so the null slots beyond the used part are not
		// returned.
		checkIndex(index);
		return items[index];
	}

	/**
	 * 增加记录，并返回增加的记录
	 * @return
	 */
	public DataBus appendNew() {

		DataBus newRec = new DataBus();

		// Goes through append, so it throws once the capacity limit is hit.
		this.append(newRec);

		return newRec;
	}
	

	
	/**
	 * 转化记录数据总线数组
	 * @return DataBus[]
	 */
	public DataBus[] toBusArray() {

		DataBus[] rightObjects = new DataBus[this.size];
		// Copies only the used part; the returned array's length equals size.
		System.arraycopy(items, 0, rightObjects, 0, this.size);

		return rightObjects;
	}

	/**
	 * 检查边界
	 * @param index 
	 */
	protected void checkIndex(final int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException("记录越界，记录数量[" + String.valueOf(size)
					+ "]，取记录的编号：" + String.valueOf(index));
		}
	}

	/* (non-Javadoc)
	 * @see java.util.AbstractList#clear()
	 */
	public void clear() {
		for (int i = 0; i < size; i++) {
			// Used slots are nulled so the removed records are no longer referenced; capacity and
			// pos are left as they were.
			items[i] = null;
		}
		size = 0;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	public Object clone() {
		try {

			DataBusList dbl = (DataBusList) super.clone();
			// The copy's array has exactly size slots (zero for an empty list), and ensureCapacity
			// grows it on the next insert; each record is cloned, and pos is carried over by
			// super.clone.
			dbl.items = new DataBus[size];
			for (int i = 0; i < size; i++) {
				dbl.items[i] = (DataBus) this.items[i].clone();
			}
			return dbl;
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}
	}

	/* (non-Javadoc)
	 * @see java.util.AbstractCollection#contains(java.lang.Object)
	 */
	public boolean contains(final Object elem) {
		return indexOf(elem) >= 0 ? true : false;
	}
	
    /* 确保指定容量的能力，每次至少增加20条
	 * @param minCapacity 
	 */
	protected void ensureCapacity(final int minCapacity) {

		int capacity = items.length;

		// Example: capacity 20 and minCapacity 21 give 40; appending 50 records to 20 asks for 70,
		// which exceeds 40 and is used as is. Any new capacity above 1000 throws, so this method
		// never grows the array past 1000 slots.
		if (minCapacity > capacity) {
			DataBus[] oldItems = items;
			int newCapacity = capacity + 20;
			if (newCapacity < minCapacity) {
				newCapacity = minCapacity;
			}
			if (newCapacity > 1000) {
				throw new RuntimeException("数据量太大，超过["+1000+"]条，请与系统维护人员联系，更换数据处理方式");
			}
			items = new DataBus[newCapacity];
			// Only the used prefix is copied into the larger array.
			System.arraycopy(oldItems, 0, items, 0, this.size);
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#get(int)
	 */
	public Object get(int index) {
		return getAt(index);
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext() {
		// Reaching the end rewinds the shared cursor to 0 as a side effect, so a following loop or
		// getChild starts again at the first record.
		if (pos < size) {
			return true;
		} else {
			pos = 0;
			return false;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#indexOf(Object)
	 */
	public int indexOf(Object elem) {
		if (elem == null) {
			for (int i = 0; i < size; i++) {
				if (items[i] == null) {
					return i;
				}
			}
		} else {
			for (int i = 0; i < size; i++) {
				// Matching uses equals against each used slot, and the lowest matching index is
				// returned.
				if (elem.equals(items[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see java.util.List#isEmpty()
	 */
	public boolean isEmpty() {
		return (size == 0) ? true : false;
	}

	/* (non-Javadoc)
	 * @see java.util.List#lastIndexOf(Object)
	 */
	public int lastIndexOf(Object elem) {
		if (elem == null) {
			for (int i = size - 1; i >= 0; i--) {
				if (items[i] == null) {
					return i;
				}
			}
		} else {
			for (int i = size - 1; i >= 0; i--) {
				if (elem.equals(items[i])) {
					return i;
				}
			}
		}
		return -1;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#next()
	 */
	public Object next() {
		return (Object) nextChild();
	}

	/* (non-Javadoc)
	 * @see java.util.AbstractList#remove(int)
	 */
	public Object remove(final int index) {
		return removeAt(index);
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#remove()
	 */
	public void remove() {
		// A pos of 0 means no record has been returned by next since the last rewind, so there is
		// nothing to remove.
		if (pos <= 0 || pos > size) {
			throw new NoSuchElementException("下标越界: " + pos + " / " + size);
		} else {
			// Removes the record last returned by next and steps the cursor back onto the record
			// that followed it.
			removeAt(--pos);
		}
	}

	/* (non-Javadoc)
	 * @see java.util.Collection#remove(java.lang.Object)
	 */
	public boolean remove(final Object target) {
		if (target == null) {
			return false;
		} else {
			for (int i = 0; i < size; i++) {
				if (target.equals(items[i])) {
					// Only the first match is removed.
					removeAt(i);
					return true;
				}
			}
			return false;
		}
	}

	/* 删除范围之内的数据
	 * @param fromIndex 
	 * @param toIndex 
	 */
	protected void removeRange(final int fromIndex, final int toIndex) {
		int oldSize = this.size;
		// Example: size 10, removing [2,5): records 5..9 move to 2..6, then the loop nulls slots
		// 9, 8 and 7 and stops when size reaches 7.
		System.arraycopy(items, toIndex, items, fromIndex, oldSize - toIndex);
		int newSize = this.size;
		while (this.size != newSize - (toIndex - fromIndex)) {
			this.items[--this.size] = null;
		}
	}

	/* (non-Javadoc)
	 * @see java.util.List#set(int, Object)
	 */
	public Object set(int index, Object element) {
		// The cast means a non-DataBus element throws ClassCastException; the replaced record is
		// returned.
		return replaceAt(index, (DataBus) element);
	}

	/* (non-Javadoc)
	 * @see java.util.List#size()
	 */
	public int size() {
		return size;
	}

	/* (non-Javadoc)
	 * @see java.util.List#toArray()
	 */
	public Object[] toArray() {
		return (Object[]) toBusArray();
	}

	/* (non-Javadoc)
	 * @see java.util.List#toArray(Object[])
	 */
	public Object[] toArray(Object[] objects) {
		if (objects.length < size) {
			// A too-small array is replaced by a new DataBus[] of exactly size, and a larger one
			// gets null right after the last record, as the Collection.toArray contract describes.
			objects = (Object[]) Array.newInstance(DataBus.class, size);
		}

		System.arraycopy(items, 0, objects, 0, size);
		if (objects.length > size) {
			objects[size] = null;
		}

		return objects;
	}

	/**
	 * 获取下一个值，用于循环记录
	 * @return DataBus
	 */
	public DataBus nextChild() {

		if (pos >= size) {
			throw new NoSuchElementException("下标越界: " + pos + " / " + size);
		}
		// Returns the record at the cursor, then advances it; unlike hasNext, it throws at the end
		// instead of rewinding.
		return items[pos++];
	}

	
	/**添加数据，检测数据量
	 * 检测数据量，超过1000条数据报异常
	 * @return boolean
	 */
	public boolean append(DataBus databus) {

		int newSize = this.size + 1;
		// 检测新的容量
		this.ensureCapacity(newSize);
		this.items[this.size] = databus;
		this.size = newSize;
		return true;
	}


	/* (non-Javadoc)
	 * @see java.util.List#add(int, Object)
	 */
	public void add(int index, Object element) {

		insert(index, (DataBus) element);
	}

	
	/* 将记录添加到最后一条记录的后面
	 * @see java.util.List#add(java.lang.Object)
	 */
	public boolean add(Object element) {

		return append((DataBus) element);
	}

	/*插入对象
	 * @param index 
	 * @param arrayObject 
	 */
	public boolean addAll(int index, Collection arrayObject) {

		boolean relongth = false;//返回结果
		int rightpos = index;

		// index may equal size, which adds at the end.
		if (rightpos > size || rightpos < 0) {

			throw new IndexOutOfBoundsException("记录越界，记录数量[" + String.valueOf(size)
					+ "]，增加的记录编号：" + String.valueOf(rightpos));
		}

		// The collection is copied into an array first; its length is the number of slots opened.
		Object[] rightObjects = arrayObject.toArray();

		int newSize = rightObjects.length;//数组的长度

		ensureCapacity(size + newSize);

		int resrightnum = size - rightpos;//需要移位的数量

		if (resrightnum > 0) {//往后面移动

			// Example: size 5, index 2, three new records: records 2..4 move to 5..7 and the new
			// ones fill 2..4.
			System.arraycopy(items, rightpos, items, rightpos + newSize,
					resrightnum);

		}

		System.arraycopy(rightObjects, 0, items, rightpos, newSize);
		size += newSize;
		// Returns true only if at least one element was added.
		if (newSize != 0)
			relongth = true;

		return relongth;
	}

	/* (non-Javadoc)
	 * @see java.util.List#addAll(Collection)
	 */
	public boolean addAll(Collection arrayObject) {
		boolean relongth = false;//返回结果
		Object[] rightObjects = arrayObject.toArray();

		int newSize = rightObjects.length;//数组的长度

		ensureCapacity(size + newSize);

		System.arraycopy(rightObjects, 0, items, size, newSize);
		size += newSize;
		if (newSize != 0)
			relongth = true;

		return relongth;
	}

	/**
	 * 在指定位置插入一条数据
	 * @param index 指定的位置
	 * @param rightObjects 插入的数据
	 */
	public void insert(final int index, final DataBus rightObjects) {

		if (index > size || index < 0) {

			throw new IndexOutOfBoundsException("记录越界，记录数量[" + String.valueOf(size)
					+ "]，增加的记录编号：" + String.valueOf(index));
		}

		ensureCapacity(size + 1);
		// Shifts the records from index onward one slot right; when index equals size nothing
		// moves.
		System.arraycopy(items, index, items, index + 1, size - index);
		items[index] = rightObjects;
		size++;
	}

	/**
	 * 批量追加数据数组到列表末尾
	 * @param rightObjects 需要追加的数组数据
	 * @return boolean 数组非空时返回true，否则返回false
	 */
	public boolean addArray(DataBus[] rightObjects) {

		boolean relongth = false;//返回结果

		int newSize = rightObjects.length;//数组的长度

		ensureCapacity(size + newSize);

		// The array's references are copied, so the caller's records themselves become members of
		// this list.
		System.arraycopy(rightObjects, 0, items, size, newSize);

		size += newSize;
		if (newSize != 0)
			relongth = true;

		return relongth;
	}
	
	/**
	    * 将指定位置的信息替换
	     * @param index 指定的位置
	    * @param rightObject 需要替换部分
	    * @return DataBus 原来的那个数据
	    */
	 public DataBus replaceAt(int index, DataBus rightObject) {

		  checkIndex(index);
		  DataBus oldOb = items[index];
		  items[index] = rightObject;
		  return oldOb;
	   }


	/**
	 * 移出指定的元素
	 * @param index 移出指定的位置的数据
	 * @return DataBus dataBus数据项目
	 */
    public DataBus removeAt(int index) {

		  checkIndex(index);
		  DataBus oldOb = this.items[index];
		  // Example: size 5, removing index 1 moves records 2..4 down to 1..3 and then nulls slot
		  // 4.
		  int numMoved = size - index - 1;
		  if (numMoved > 0) {
			  System.arraycopy(this.items, index + 1, this.items, index,
							   numMoved);
		  }
		  this.items[--size] = null;

		  return oldOb;
		}
}
