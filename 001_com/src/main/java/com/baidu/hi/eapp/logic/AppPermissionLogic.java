/*
 * Process-wide singleton that answers permission checks for a corp and department by handing them
 * to DepartmentDatabase and returning its boolean result unchanged.
 */
package com.baidu.hi.eapp.logic;

import com.baidu.hi.eapp.database.DepartmentDatabase;

/**
 * 权限管理逻辑
 */
public class AppPermissionLogic {

	/**
	 * Volatile so that the double-checked locking in getInstance gives other threads a fully built
	 * instance.
	 */
	private static volatile AppPermissionLogic instance = null;

	private AppPermissionLogic() {
	}

	/**
	 * 获取AppPermissionLogic的实例
	 * 
	 * @return 返回AppPermissionLogic实例
	 */
	public static AppPermissionLogic getInstance() {
		if (instance == null) {
			synchronized (AppPermissionLogic.class) {
				if (instance == null) {
					instance = new AppPermissionLogic();
				}
			}
		}
		return instance;
	}

	/**
	 * 查询权限，部门权限和成员权限
	 * 
	 * @param permission
	 *            permission
     * @param corpId
     *            corpId
     * @param deptId
     *            deptId
	 */
	public boolean queryAuthority(int permission, long corpId, long deptId) {
        // The answer comes only from updateCountEmp; nothing is cached here, so each call reaches
        // the database.
        if (DepartmentDatabase.getInstance().updateCountEmp(permission, corpId, deptId)) {
            return true;
        }
        return false;
	}

    /**
     * 根据key查询权限，部门权限和成员权限
     *
     * @param key
     *            key
     * @param corpId
     *            corpId
     * @param deptId
     *            deptId
     */
    boolean queryAuthorityByKey(String key, long corpId, long deptId) {
        // Package-private variant keyed by a string; it delegates to updateDeptVersion with the
        // same corp and department.
        if (DepartmentDatabase.getInstance().updateDeptVersion(key, corpId, deptId)) {
            return true;
        }
        return false;
    }

}
