package com.baidu.hi.context;

/**
 * 数据操作管理器
 */
public class DataBusManager {

	/**
	 * 单件实例对象
	 */
	private static volatile DataBusManager self = null;

	/**
	 * 当前数据总线
	 */
	private DataBus dataBus=new DataBus();

	/**
	 * 私有构造函数
	 */
	private DataBusManager() {}

	/**
	 * 获取单件实例对象
	 * @return 单件实例
	 */
	public static DataBusManager getInstance() {

		// Double-checked locking; the volatile field keeps a half-built instance from being seen
		// by another thread.
		if (self == null) {

			synchronized (DataBusManager.class) {
				if (self == null) {
					self = new DataBusManager();
				}
			}
		}
		return self;
	}

	/**
	 * 设置当前数据总线
	 * @param dataBus
	 */
	public void setDataBus(DataBus dataBus){
		// Replaces the bus for every caller of getInstance; nothing stops a null being stored
		// here.
		this.dataBus=dataBus;
	}
	/**
	 * 返回当前数据总线
	 * @return 数据总线
	 */
	public DataBus getDataBus(){
        return dataBus;
	}
}
