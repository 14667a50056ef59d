/*
 * Stores which department each employee belongs to within a corp as rows of employee_department,
 * and converts between those rows and EmployeeDepartmentEntity. One instance is cached per current
 * puid in the shared dbUtilMap. saveEmployeeDepartments checks incoming links against stored rows
 * and then writes them back. The id-list methods turn a comma-separated employee id string into a
 * numeric SQL list through toIdList before they build raw statements. deleteByCorp removes links
 * whose employee no longer appears in the employee table for that corp.
 */
package com.baidu.hi.eapp.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.eapp.entity.EmployeeDepartmentEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EmployeeDepartmentDao extends BaseDao {

    private final String[] columns = new String[]{
            "_id", "dept_id", "employee_id", "corp_id"
    };

    private EmployeeDepartmentDao(String puid) {
        super(puid);
    }

    /**
     * Double-checked cache keyed by puid + "_EmployeeDepartmentDBUtil"; the second get under the
     * class lock stops duplicate creation, and null is returned when there is no current puid.
     */
    public static EmployeeDepartmentDao getInstance() {
        EmployeeDepartmentDao employeeDepartmentDao = null;
        String puid = AccountManager.getInstance().getCurrentPuid();
        if (puid != null && !puid.isEmpty()) {
            String key = puid + "_" + "EmployeeDepartmentDBUtil";
            employeeDepartmentDao = (EmployeeDepartmentDao) dbUtilMap.get(key);
            if (employeeDepartmentDao == null) {
                synchronized (EmployeeDepartmentDao.class) {
                    employeeDepartmentDao = (EmployeeDepartmentDao) dbUtilMap.get(key);
                    if (employeeDepartmentDao == null) {
                        employeeDepartmentDao = new EmployeeDepartmentDao(puid);
                        dbUtilMap.put(key, employeeDepartmentDao);
                    }
                }
            }
        }
        noOp(employeeDepartmentDao, puid, "EmployeeDepartmentDBUtil");
        return employeeDepartmentDao;
    }

    @Override
    protected String getTableName() {
        return "employee_department";
    }

    @Override
    protected String[] getColumns() {
        return columns;
    }

    @Override
    public ContentValues toContentValues(Object object) {
        return entityToValues((EmployeeDepartmentEntity) object);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToEntity(cursor);
    }

    /***
     * 从数据库的cursor，获取对象
     * @return
     */
    public EmployeeDepartmentEntity cursorToEntity(Cursor cursor){
        EmployeeDepartmentEntity employeeDepartmentEntity = new EmployeeDepartmentEntity();
        employeeDepartmentEntity.setId(cursor.getLong(cursor.getColumnIndex("_id")));
        employeeDepartmentEntity.setDepartmentId(cursor.getLong(cursor.getColumnIndex("dept_id")));
        // The employee id is held in the entity's parentId field.
        employeeDepartmentEntity.setParentId(cursor.getLong(cursor.getColumnIndex("employee_id")));
        employeeDepartmentEntity.setCorpId(cursor.getLong(cursor.getColumnIndex("corp_id")));
        return employeeDepartmentEntity;
    }

    /**
     * 把对象转为ContentValues
     * @param employeeDepartmentEntity
     * @return
     */
    public ContentValues entityToValues(EmployeeDepartmentEntity employeeDepartmentEntity){
        ContentValues contentValues = new ContentValues();
        // A negative id leaves _id out of the values, so no row id is taken from the entity.
        if (employeeDepartmentEntity.getId() >= 0) {
            contentValues.put("_id", employeeDepartmentEntity.getId());
        }
        contentValues.put("dept_id", employeeDepartmentEntity.getDepartmentId());
        contentValues.put("employee_id", employeeDepartmentEntity.getParentId());
        contentValues.put("corp_id", employeeDepartmentEntity.getCorpId());
        return contentValues;
    }

    public void saveEmployeeDepartments(List<EmployeeDepartmentEntity> employeeDepartmentEntities) {
        if (employeeDepartmentEntities != null && employeeDepartmentEntities.size() > 0) {
            for (EmployeeDepartmentEntity item : employeeDepartmentEntities) {
                // For each incoming link, the stored links of the same employee and corp are
                // checked. A matching department gives the item that row's id, so the later
                // replaceAll writes over it. A different department deletes all of that employee's
                // rows in the corp.
                List<EmployeeDepartmentEntity> employeeDepartmentEntityList = getByEmployeeAndCorp(item.getParentId(), item.getCorpId());
                if (employeeDepartmentEntityList != null && employeeDepartmentEntityList.size() > 0) {
                    for (EmployeeDepartmentEntity employeeDepartmentEntity : employeeDepartmentEntityList) {
                        if (item.getDepartmentId() == employeeDepartmentEntity.getDepartmentId()) {
                            item.setId(employeeDepartmentEntity.getId());
                        } else {
                            //人员已从部门中删除
                            deleteByEmployeeAndCorp(item.getParentId(), item.getCorpId());
                        }
                    }
                }
                // After any deletion, the exact dept/employee/corp row is looked up again, and its
                // id is reused only if that row still exists.
                EmployeeDepartmentEntity employeeDepartmentEntity2 = getByDeptEmployeeAndCorp(item.getParentId(), item.getDepartmentId(), item.getCorpId());
                if (employeeDepartmentEntity2 != null) {
                    item.setId(employeeDepartmentEntity2.getId());
                }
            }
            // The whole list is written in one call, only after every item's id has been resolved.
            replaceAll(employeeDepartmentEntities);
        }
    }

    private List<EmployeeDepartmentEntity> getByEmployeeAndCorp(long employeeId, long corpId) {
        return findList("employee_id=? and corp_id=? ", new String[]{employeeId+"", corpId+""}, null);
    }

    private void deleteByEmployeeAndCorp(long employeeId, long corpId) {
        deleteWhere(" employee_id=? and corp_id=? ", new String[]{employeeId+"", corpId+""});
    }

    private EmployeeDepartmentEntity getByDeptEmployeeAndCorp(long employeeId, long deptId, long corpId) {
        // Arguments are bound in clause order, dept first, even though the method takes the
        // employee id first.
        return (EmployeeDepartmentEntity) findOneWhere("dept_id=? and employee_id=? and corp_id=? ", new String[]{deptId+"", employeeId+"", corpId+""});
    }

    /**
     * 删除指定corpid下，员工对应部门中的员工关系通过企业v1 接口获取时，但是没有对应部门的情况
     *
     * @param corpId
     * corpId
     */
    public void deleteByCorp(long corpId) {
        String deleteSql = "delete from employee_department "
                + "where";
        // Both [1] markers are replaced with the corp id, so corp 7 gives "corp_id=7 ... where
        // employee.e_corp_id=7".
        deleteSql += " employee_department.corp_id=[1]";
        deleteSql += " and employee_department.employee_id not in ";
        deleteSql += "(select distinct employee._id from employee where employee.e_corp_id=[1])";
        deleteSql = deleteSql.replace("[1]", corpId + "");
        execSql(deleteSql);
    }

    private static String toIdList(String ids) {
        // null becomes the SQL NULL literal; since x IN (NULL) and x NOT IN (NULL) are never true,
        // the statements built from it match no rows.
        if (ids == null) {
            return "NULL";
        }
        StringBuilder builder = new StringBuilder();
        // Blank tokens are skipped and each remaining token is reparsed as a long, so " 3, ,7"
        // becomes "3,7"; any non-numeric token such as "x" makes the whole result null.
        for (String part : ids.split(",")) {
            String token = part.trim();
            if (token.isEmpty()) {
                continue;
            }
            long value;
            try {
                value = Long.parseLong(token);
            } catch (NumberFormatException e) {
                return null;
            }
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(value);
        }
        return builder.toString();
    }

    public List<Long> getEmployeeIdsNotIn(long deptId ,String employeeIds){
        List<Long> employeeIdList = new ArrayList<>();
        String idList = toIdList(employeeIds);
        // A null list means the input held a non-numeric token, so an empty list is returned
        // without querying.
        if (idList == null) {
            return employeeIdList;
        }
        // Locale.US keeps %d in ASCII digits, and idList holds only reparsed longs, so only
        // numbers reach the SQL text.
        Cursor cursor = queryRaw(String.format(Locale.US, "select employee_id from " + getTableName() + " where " +
                "dept_id=%d and employee_id not in (%s)",deptId, idList), new String[0]);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        employeeIdList.add(cursor.getLong(cursor.getColumnIndex("employee_id")));
                        cursor.moveToNext();
                    }
                }
            } catch (final Exception e) {
                // A read error is printed, and the ids gathered before it are still returned.
                e.printStackTrace();
            } finally {
                closeCursor(cursor);
            }
        }
        return employeeIdList;
    }
    public boolean deleteEmployeesInDept(long deptId , String employeeIds){
        String idList = toIdList(employeeIds);
        if (idList == null) {
            // Non-numeric input deletes nothing and reports false; otherwise execSql's result is
            // returned.
            return false;
        }
        return execSql(String.format(Locale.US, "delete from " + getTableName() + " where " +
                "dept_id=%d and employee_id in (%s)" ,deptId, idList));
    }
}
