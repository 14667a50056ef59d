/*
 * Keeps colleague records for the current account in the "employee" table of a SQLCipher database,
 * and joins that table with "friends" and "employee_department" to list the colleagues of one
 * department as Contact objects. Server entities go through fillEmployeeLocalData or
 * markContactTreeEmployees, which merge fields already stored locally (looked up through
 * queryEmployeesByIds) before replaceAll writes the rows and pushes them into EmployeeCache. The
 * request builders compare e_local_update_time, or the cached local update time, with a cutoff to
 * choose which uids to fetch again, passing the stored e_lm as ims. entityFromCursor and
 * entityToValues map the same 17 columns that employeeColumns lists.
 */
package com.baidu.hi.eapp.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.cache.EmployeeCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.entity.EmployeeRequest;
import com.baidu.hi.eapp.entity.json.MedalsDataEntity;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Each instance is bound to one account through the BaseDao constructor and works on the
 * "employee" table named by getTableName.
 */
public class EmployeeDBUtil extends BaseDao {

    /**
     * Binds dept_id first and corp_id second, and keeps only friends rows with identity 1 and
     * validated 1. friendFromJoinCursor reads this select list by position: positions 0 to 43 are
     * the friends columns in the order written here, and the employee columns start at 44.
     * Reordering, adding or removing a friends column shifts every index read there. Sorting uses
     * status and display_name, which are both friends columns.
     */
    private final String friendEmployeeSql = "SELECT DISTINCT "
            + "friends._id as _id,"
            + "friends.bad_head,"
            + "friends.baiduid,"
            + "friends.birthday,"
            + "friends.chat_opt,"
            + "friends.dept_pinyin,"
            + "friends.display_name,"
            + "friends.email,"
            + "friends.first_uflag,"
            + "friends.friendee_relation,"
            + "friends.gender,"
            + "friends.get_latest,"
            + "friends.head_md5,"
            + "friends.identity,"
            + "friends.is_baiduer,"
            + "friends.last_update_staff_timestamp,"
            + "friends.local_staff_timestamp,"
            + "friends.monickername,"
            + "friends.msg_first_merge,"
            + "friends.msg_obtain_all,"
            + "friends.msg_obtain_now,"
            + "friends.msg_read_id,"
            + "friends.msg_read_sbmi,"
            + "friends.name,"
            + "friends.nickname,"
            + "friends.personal_comment,"
            + "friends.personal_description,"
            + "friends.phone,"
            + "friends.q_type,"
            + "friends.second_uflag,"
            + "friends.staff_dept,"
            + "friends.staff_detail,"
            + "friends.staff_email,"
            + "friends.staff_mobile,"
            + "friends.staff_name,"
            + "friends.staff_seat,"
            + "friends.staff_timestamp,"
            + "friends.status,"
            + "friends.team_id,"
            + "friends.terminal_type,"
            + "friends.third_uflag,"
            + "friends.timestamp,"
            + "friends.timestamp_old,"
            + "friends.validated,"
            + "employee._id,"
            + "employee.e_attr,"
            + "employee.e_corp_id,"
            + "employee.e_data_code,"
            + "employee.e_department,"
            + "employee.e_email,"
            + "employee.e_lm,"
            + "employee.e_local_update_time,"
            + "employee.e_mobile,"
            + "employee.e_name,"
            + "employee.e_position,"
            + "employee.e_user_id,"
            + "employee.e_medals "
            + "FROM employee_department, employee, friends "
            + "WHERE employee_department.employee_id = employee._id AND employee_department.dept_id = ? "
            + "AND employee_department.corp_id = ? "
            + "AND friends.identity = 1 AND friends.validated = 1 "
            + "AND friends._id = employee_department.employee_id " + "ORDER BY status, display_name";


    /**
     * Returned by getColumns, and holds the same 17 names that entityFromCursor reads and
     * entityToValues writes, so a new column has to be added in all three places.
     */
    private final String[] employeeColumns = new String[]{
            "_id",
            "e_corp_id",
            "e_user_id",
            "e_lm",
            "e_name",
            "e_position",
            "e_department",
            "e_mobile",
            "e_email",
            "e_card_avatar",
            "e_attr",
            "e_local_update_time",
            "e_data_code",
            "e_status",
            "e_order",
            "e_contact_tree_flag",
            "e_medals"
    };

    /**
     * Package-private, so code outside this package gets instances only through getInstance and
     * its per-account map.
     */
    EmployeeDBUtil(String account) {
        super(account);
    }

    /**
     * Keeps one instance per account, keyed by "<user id>_EmployeeDBUtil", using double-checked
     * locking on the class. With no current account the instance stays null, and that null is
     * passed to noOp and returned.
     */
    public static EmployeeDBUtil getInstance() {
        String account = AccountManager.getInstance().getCurrentUserId();
        EmployeeDBUtil instance = null;
        if (account != null && !account.isEmpty()) {
            String key = account + "_" + "EmployeeDBUtil";
            instance = (EmployeeDBUtil) dbUtilMap.get(key);
            if (instance == null) {
                synchronized (EmployeeDBUtil.class) {
                    instance = (EmployeeDBUtil) dbUtilMap.get(key);
                    if (instance == null) {
                        instance = new EmployeeDBUtil(account);
                        dbUtilMap.put(key, instance);
                    }
                }
            }
        }

        noOp(instance, account, "EmployeeDBUtil");
        return instance;
    }

    /**
     * 查询需要更新的同事数据
     *
     * @param lm    当前时间
     * @param timer 与当前时间的偏差
     * @return List
     */
    public List<EmployeeRequest> listEmployeesNeedingUpdate(long lm, long timer) {
        // Example: lm 1,000,000 and timer 600,000 give a cutoff of 400,000. A friend row with
        // identity 1 is selected when its employee time is 0, below 400,000, or NULL. NULL is what
        // the left join yields when no employee row exists for that friend, so friends never
        // fetched are included too.
        long time = lm - timer;
        String sql = "select temp_emp._id,temp_emp.identity,temp_emp.e_lm,temp_emp.e_local_update_time from"
                + " (select friends._id,friends.identity,employee.e_lm,employee.e_local_update_time"
                + " from friends left join employee on friends._id=employee._id where friends.identity==1)"
                + " as temp_emp where temp_emp.e_local_update_time=0 or temp_emp.e_local_update_time<?"
                + " or temp_emp.e_local_update_time is null";
        Cursor cursor = queryRaw(sql, new String[]{"" + time});

        // Stays null when no row matches, so callers get null rather than an empty list.
        List<EmployeeRequest> employeeRequestList = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            employeeRequestList = new ArrayList<>();

            while (!cursor.isAfterLast()) {
                long uid = cursor.getLong(0);
                // 第二列是 identity，e_lm 在第三列
                long dbLm = cursor.getLong(2);
                EmployeeRequest employeeRequest = new EmployeeRequest();
                employeeRequest.setUid(uid);
                employeeRequest.setIms(dbLm);
                employeeRequestList.add(employeeRequest);

                cursor.moveToNext();
            }
        }

        closeCursor(cursor);
        return employeeRequestList;
    }

    /**
     * 同事归属部门，同事为好友
     *
     * @param deptId
     * @param corpId
     * @return Cursor
     */
    public Cursor queryFriendEmployees(long deptId, long corpId) {

        // Same query and bind order as listFriendEmployees. The caller owns the returned cursor
        // and has to close it, and its columns follow the positional layout of friendEmployeeSql.
        return queryRaw(friendEmployeeSql, new String[]{"" + deptId, "" + corpId});
    }

    /**
     * Reads by column name, so it works on any cursor that carries all 17 employee columns, such
     * as the "select *" queries below. The corp id is set before the departments because
     * setDepartments receives entity.getCorpId(). Moving that line below would pass the default
     * value instead.
     */
    protected EmployeeEntity entityFromCursor(Cursor cursor) {
        EmployeeEntity entity = new EmployeeEntity();
        entity.setUid(cursor.getLong(cursor.getColumnIndex("_id")));
        entity.setCorpId(cursor.getLong(cursor.getColumnIndex("e_corp_id")));
        entity.setUserId(cursor.getString(cursor.getColumnIndex("e_user_id")));
        entity.setLm(cursor.getLong(cursor.getColumnIndex("e_lm")));
        entity.setName(cursor.getString(cursor.getColumnIndex("e_name")));
        entity.setPosition(cursor.getString(cursor.getColumnIndex("e_position")));
        entity.setDepartments(cursor.getString(cursor.getColumnIndex("e_department")), entity.getCorpId());
        entity.setMobile(cursor.getString(cursor.getColumnIndex("e_mobile")));
        entity.setEmail(cursor.getString(cursor.getColumnIndex("e_email")));
        entity.setCardAvatar(cursor.getString(cursor.getColumnIndex("e_card_avatar")));
        entity.setDataCode(cursor.getLong(cursor.getColumnIndex("e_data_code")));
        entity.setAttr(cursor.getString(cursor.getColumnIndex("e_attr")));
        entity.setLocalUpdateTime(cursor.getLong(cursor.getColumnIndex("e_local_update_time")));
        entity.setStatus(cursor.getLong(cursor.getColumnIndex("e_status")));
        entity.setOrder(cursor.getLong(cursor.getColumnIndex("e_order")));
        entity.setContact_tree_flag(cursor.getInt(cursor.getColumnIndex("e_contact_tree_flag")));
        entity.setMedals(cursor.getString(cursor.getColumnIndex("e_medals")));
        return entity;
    }

    /**
     * 查询好友的员工信息
     *
     * @param orgId
     * @param corpId
     * @return List
     */
    public List<Contact> listFriendEmployees(long orgId, long corpId) {
        // Never returns null. If reading fails partway, the exception is printed and the rows
        // built so far are returned, and the cursor is closed in finally in both cases.
        List<Contact> friends = new ArrayList<>();
        Cursor cursor = queryRaw(friendEmployeeSql, new String[]{"" + orgId, "" + corpId});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    friends.add(friendFromJoinCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return friends;
    }

    /**
     * 查询通讯树好友的员工信息
     *
     * @param orgId
     * @param corpId
     * @return List
     */
    public List<Contact> listContactTreeFriends(long orgId, long corpId) {
        List<Contact> friends = new ArrayList<>();
        // Differs from listFriendEmployees only in the query. It filters on
        // employee.e_contact_tree_flag = 1 instead of friends.identity and validated. The field is
        // declared further down, but instance initializers run before any method can be called, so
        // it is set by then.
        Cursor cursor = queryRaw(contactTreeFriendEmployeeSql, new String[]{"" + orgId, "" + corpId});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    friends.add(friendFromJoinCursor(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return friends;
    }


    /**
     * 用数据库中已有的数据补齐entity并保存
     *
     * @param entityList
     * @return List
     */
    public List<EmployeeEntity> fillEmployeeLocalData(List<EmployeeEntity> entityList) {
        // A null or empty list writes nothing and returns null, even when the caller passed an
        // empty list.
        if (entityList != null && entityList.size() > 0) {
            // Builds a plain id list for the IN clause. Example: uids 12, 34 and 56 give
            // "12,34,56,", and the trailing comma is then removed.
            StringBuilder sb = new StringBuilder();
            for (EmployeeEntity entity : entityList) {
                if (entity != null) {
                    sb.append(entity.getUid()).append(",");
                }
            }
            if (sb.length() > 0) {
                sb = sb.deleteCharAt(sb.length() - 1);
            }

            //请先把本来所有的缓存数据塞进entityList,再塞进去
            LongSparseArray<EmployeeEntity> employeeMap = queryEmployeesByIds(sb.toString());
            // Read once, so every entity in the batch gets the same local update time.
            long cTime = ServerTimeManager.getInstance().getServerTime();
            if (employeeMap != null) {
                // Entities found in the database get their locally owned fields restored. Entities
                // not found keep what the server sent. Null entries are skipped when the id string
                // is built, but this loop calls item.getUid() without a null check.
                for (EmployeeEntity item : entityList) {
                    EmployeeEntity itemInDB = employeeMap.get(item.getUid());
                    if (itemInDB != null) {
                        //数据码为304时从数据库中的记录复制
                        if (item.getDataCode() == 304L) {
                            item.copyFrom(itemInDB);
                        }
                        item.setStatus(itemInDB.getStatus());
                        item.setOrder(itemInDB.getOrder());
                        item.setContact_tree_flag(itemInDB.getContact_tree_flag());
                        item.setMedals(itemInDB.getMedals());
                    }
                    // Comes after copyFrom so that the copied e_local_update_time is overwritten
                    // with the current server time.
                    item.setLocalUpdateTime(cTime);
                }
            } else {
                for (EmployeeEntity item : entityList) {
                    item.setLocalUpdateTime(cTime);
                }
            }
            // Goes through the override below, so the stored rows and EmployeeCache receive the
            // same merged list.
            replaceAll(entityList);
        } else {
            entityList = null;
        }
        return entityList;
    }

    /**
     * Marks every non-null entity as part of the contact tree (flag 1), stamps it with the server
     * time, fills departments and medals from the stored row when the incoming ones are empty, and
     * then writes all of them through replaceAll. A null or empty list does nothing.
     */
    public void markContactTreeEmployees(List<EmployeeEntity> entities) {
        if (entities != null && entities.size() > 0) {
            StringBuilder sb = new StringBuilder();
            for (EmployeeEntity entity : entities) {
                if (entity != null) {
                    sb.append(entity.getUid()).append(",");

                }
            }

            if (sb.length() > 0) {
                sb = sb.deleteCharAt(sb.length() - 1);
            }
            LongSparseArray<EmployeeEntity> employeeMap = queryEmployeesByIds(sb.toString());
            for (EmployeeEntity entity : entities) {
                if (entity != null) {
                    // Server time is read once per entity here, unlike the single read in
                    // fillEmployeeLocalData.
                    entity.setLocalUpdateTime(ServerTimeManager.getInstance().getServerTime());
                    entity.setContact_tree_flag(1);
                    // TextUtils.isEmpty treats null and "" alike. A non-empty incoming value
                    // always wins over the stored one, and the stored value is used only when a
                    // row for that uid exists.
                    if (TextUtils.isEmpty(entity.getDepartments()) && employeeMap != null && employeeMap.size() > 0) {
                        EmployeeEntity itemInDb = employeeMap.get(entity.getUid());
                        if (itemInDb != null) {
                            entity.setDepartments(itemInDb.getDepartments());
                        }
                    }
                    if (TextUtils.isEmpty(entity.getMedals()) && employeeMap != null && employeeMap.size() > 0) {
                        EmployeeEntity itemInDb = employeeMap.get(entity.getUid());
                        if (itemInDb != null) {
                            entity.setMedals(itemInDb.getMedals());
                        }
                    }
                }
            }
            replaceAll(entities);
        }
    }

    /**
     * 更新同事勋章
     *
     * @param medalsDataEntities 勋章更新集合
     */
    public void updateEmployeeMedals(List<MedalsDataEntity> medalsDataEntities) {
        // Only data codes 200 and 403 change a row. Code 200 with a non-empty list stores that
        // list as a fastjson array string. Code 200 with no medals, and code 403, store "" to
        // clear the column. Any other code leaves the row as it is.
        if (medalsDataEntities == null || medalsDataEntities.size() <= 0) {
            return;
        }
        SQLiteDatabase db = getDbHelper().getDatabase();
        // All updates run in one transaction. If any update throws, the error is logged and
        // endTransaction runs without setTransactionSuccessful, so none of the batch is kept.
        db.beginTransaction();
        try {
            for (MedalsDataEntity entity : medalsDataEntities) {
                if (entity.getData_code() == 200 || entity.getData_code() == 403) {
                    String medals = "";
                    if (entity.getData_code() == 200
                            && entity.getMedalsEntityList() != null
                            && entity.getMedalsEntityList().size() > 0) {
                        medals = JSON.toJSONString(entity.getMedalsEntityList());
                    }
                    ContentValues value = new ContentValues();
                    value.put("e_medals", medals);
                    // The uid is a long, so the WHERE text holds only digits. This path bypasses
                    // replaceAll, so EmployeeCache is not updated here.
                    db.update(getTableName(), value, "_id=" + entity.getUid(), null);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.e("EmployeeDBUtil", "updateEmployeesMedals:: " + e);
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public void replaceAll(List entityList) {
        // The database write comes first and the cache is updated with the same list afterwards.
        // fillEmployeeLocalData and markContactTreeEmployees write through here, while
        // updateEmployeeMedals and deleteEmployeesByIds change only the table.
        super.replaceAll(entityList);
        EmployeeCache.getInstance().putAll(entityList);
    }


    /**
     * 判断是否需要获取某个同事
     *
     * @param id       同事id
     * @param timer    当前时间
     * @param interval 需要多久更新一次缓存
     * @return EmployeeRequest
     */
    public EmployeeRequest getEmployeeRequest(long id, long timer, long interval) {
        LogUtil.d("EmployeeDBUtil", "XPLogin::getEmployeeRequestId");
        EmployeeRequest employeeRequest = null;
        // Checks only EmployeeCache, not the table. A uid missing from the cache gets ims 0.
        EmployeeEntity employee = EmployeeCache.getInstance().get(id);
        if (employee == null) {
            employeeRequest = new EmployeeRequest();
            employeeRequest.setUid(id);
            employeeRequest.setIms(0L);
        } else {
            // The comparison is strict. Example: timer 10,000 and interval 3,000 give a cutoff of
            // 7,000. A cached time of 6,500 yields a request carrying the cached lm, while 7,000
            // or later yields null, meaning no fetch is needed.
            if (employee.getLocalUpdateTime() < timer - interval) {
                employeeRequest = new EmployeeRequest();
                employeeRequest.setUid(id);
                employeeRequest.setIms(employee.getLm());
            }
        }

        return employeeRequest;
    }


    /**
     * 查找某个同事
     *
     * @param uid
     * @return EmployeeEntity
     */
    public EmployeeEntity findEmployee(long uid) {
        // Binds the uid as text and casts whatever BaseDao returns to EmployeeEntity.
        return (EmployeeEntity) findOneWhere(" _id=? ", new String[]{"" + uid});
    }

    /**
     * 列出归属于某个部门但是不是好友的
     *
     * @param orgId
     * @return List
     */

    public List<Long> listDeptOnlyEmployeeIds(long orgId) {
        List<Long> idList = new ArrayList<>();
        // EXCEPT drops every id of the department that has any friends row, whatever its identity
        // or validated values. It also returns distinct ids, and the result column takes its name,
        // employee_id, from the first SELECT. orgId is bound twice, once for each placeholder, and
        // corp_id is not filtered.
        String sql = "select employee_id from employee_department where dept_id=?" + " except select _id from friends where _id in"
                + " (select employee_id from employee_department where dept_id=?)";
        Cursor cursor = queryRaw(sql, new String[]{"" + orgId, "" + orgId});
        try {
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    long imid = cursor.getLong(cursor.getColumnIndex("employee_id"));
                    idList.add(imid);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return idList;
    }

    /**
     * Mirror of entityFromCursor: _id is written from the uid, so the row is keyed by the same
     * value that entityFromCursor reads back.
     */
    public ContentValues entityToValues(EmployeeEntity entity) {
        ContentValues values = new ContentValues();
        values.put("_id", entity.getUid());
        values.put("e_corp_id", entity.getCorpId());
        values.put("e_user_id", entity.getUserId());
        values.put("e_lm", entity.getLm());
        values.put("e_name", entity.getName());
        values.put("e_position", entity.getPosition());
        values.put("e_department", entity.getDepartments());
        values.put("e_mobile", entity.getMobile());
        values.put("e_email", entity.getEmail());
        values.put("e_card_avatar", entity.getCardAvatar());
        values.put("e_data_code", entity.getDataCode());
        values.put("e_attr", entity.getAttr());
        values.put("e_local_update_time", entity.getLocalUpdateTime());
        values.put("e_status", entity.getStatus());
        values.put("e_order", entity.getOrder());
        values.put("e_contact_tree_flag", entity.getContact_tree_flag());
        values.put("e_medals", entity.getMedals());
        return values;
    }


    @Override
    protected Object fromCursor(Cursor cursor) {
        return entityFromCursor(cursor);
    }

    /**
     * 获取要批量去判断，是否需要获取同事
     *
     * @param list  注意这里会对list本身进行修改，移除掉数据库中已经有的，只剩下需要获取的
     * @param timer 需要多久更新一次缓存
     * @return List
     */
    public List<EmployeeRequest> getEmployeeRequests(List<Long> list, long timer) {
        // Null or empty input returns null. Otherwise the result is a list, which may be empty.
        if (list == null || list.size() == 0) {
            return null;
        }
        LogUtil.i("EmployeeDBUtil", "XPLogin::getEmployeeRequestIds START = " + list.size());
        long now = ServerTimeManager.getInstance().getServerTime();
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        // Example: a list of [5, 0, 7] produces "5,7", because the 0 is skipped.
        long id = -1;
        for (int i = 0; i < size; i++) {
            id = list.get(i);
            // Ids of 0 or below are skipped; a comma is written only between kept ids.
            // If every id is skipped, it becomes "IN ()".
            if (id > 0) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(id);
            }
        }
        LogUtil.d("EmployeeDBUtil", "XPLogin::getEmployeeRequestIds ORG = " + sb.toString());
        List<EmployeeRequest> result = new ArrayList<>();
        // The ids are longs written as digits, so they are concatenated into the IN clause instead
        // of being bound.
        String sql = "SELECT _id,e_lm,e_local_update_time From employee WHERE _id IN (" + sb.toString() + ")";
        Cursor cursor = queryRaw(sql, null);
        LogUtil.d("EmployeeDBUtil", "XPLogin::getEmployeeRequestIds In DB size: " + (cursor != null ? cursor.getCount() : 0));
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                long uid = cursor.getLong(0);
                long dbLm = cursor.getLong(1);
                long entityTime = cursor.getLong(2);
                // uid is a primitive long, so this resolves to List.remove(Object) with a boxed
                // Long and removes by value, not by index. Changing uid to int would remove by
                // position instead. Only the first equal element is removed, so a duplicate id
                // also stays behind and gets an ims 0 request below.
                list.remove(uid);
                // Here "timer" is the refresh interval. Example: with the list [5, 7, 9], 5 stored
                // and stale, 7 stored and fresh, and 9 absent, the result holds 5 with its e_lm
                // and 9 with ims 0, and the caller's list is left as [9].
                if (entityTime < now - timer) {
                    EmployeeRequest employeeRequest = new EmployeeRequest();
                    employeeRequest.setUid(uid);
                    employeeRequest.setIms(dbLm);
                    result.add(employeeRequest);
                    LogUtil.d("EmployeeDBUtil", "XPLogin::getEmployeeRequestIds In DB query. " + uid);
                } else {
                    LogUtil.d("EmployeeDBUtil", "XPLogin::getEmployeeRequestIds In DB not need query. " + uid);
                }
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        LogUtil.d("EmployeeDBUtil", "XPLogin::getEmployeeRequestIds Not Found = " + list.size());
        if (list.size() > 0) {
            for (Long idOfNotFound : list) {
                // Ids of 0 or below that stayed in the list are filtered here as well, so they
                // never produce a request.
                if (idOfNotFound > 0) {
                    EmployeeRequest employeeRequest = new EmployeeRequest();
                    employeeRequest.setUid(idOfNotFound);
                    employeeRequest.setIms(0L);
                    result.add(employeeRequest);
                }
            }
        }
        LogUtil.i("EmployeeDBUtil", "XPLogin::getEmployeeRequestIds END = " + result.size());
        return result;
    }


    LongSparseArray<EmployeeEntity> queryEmployeesByIds(String ids) {
        // ids must be a comma-separated list of numbers, as built by fillEmployeeLocalData and
        // markContactTreeEmployees. The text is formatted into the SQL and no arguments are bound.
        String sql = String.format("select * from employee where _id in (%s)", ids);
        Cursor cursor = queryRaw(sql, new String[]{});
        LongSparseArray<EmployeeEntity> employeeMap = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // Created only when at least one row exists, so callers get null, not an empty
                // array, when nothing matches, and both callers check for that. Rows are keyed by
                // uid, and a repeated uid keeps the last row read.
                employeeMap = new LongSparseArray<>();
                while (!cursor.isAfterLast()) {
                    EmployeeEntity employee = entityFromCursor(cursor);
                    employeeMap.put(employee.getUid(), employee);
                    cursor.moveToNext();
                }
            }
        } finally {
            // There is no catch here: the cursor is closed and any exception still reaches the
            // caller.
            closeCursor(cursor);
        }
        return employeeMap;
    }

    public boolean deleteEmployeesByIds(String ids) {
        // Takes the same comma-separated id format as queryEmployeesByIds. Only the table changes,
        // EmployeeCache keeps its entries, and the return value is whatever execSql reports.
        String sql = String.format("delete from employee where _id in (%s)", ids);
        return execSql(sql);
    }

    @Override
    protected String[] getColumns() {
        return employeeColumns;
    }

    @Override
    protected String getTableName() {
        return "employee";
    }

    @Override
    public ContentValues toContentValues(Object item) {
        // The cast means that passing anything other than an EmployeeEntity throws
        // ClassCastException.
        return entityToValues((EmployeeEntity) item);
    }

    public List<EmployeeEntity> listAllEmployees() {
        // Rows whose stored data code is 403 are left out. The method never returns null: it
        // returns an empty list when nothing is stored.
        String sql = "select * from employee where e_data_code <> 403";
        Cursor cursor = queryRaw(sql, null);
        List<EmployeeEntity> emps = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                emps.add(entityFromCursor(cursor));
                cursor.moveToNext();
            }
        }
        closeCursor(cursor);
        return emps;
    }

    /**
     * 这里注意， select * from friends, employee where...
     * 这里会出现查询字段重名的问题， 比如两表都有_id字段，
     * 那么这里取出来的_id是只取其中一个，就是后面的employee._id，
     * 导致取出来的数据错乱。
     * 所以需要舍弃 select *，自己指定具体需要的字段来查。
     */
    private final String contactTreeFriendEmployeeSql = "SELECT DISTINCT "
            + "friends._id as _id,"
            + "friends.bad_head,"
            + "friends.baiduid,"
            + "friends.birthday,"
            + "friends.chat_opt,"
            + "friends.dept_pinyin,"
            + "friends.display_name,"
            + "friends.email,"
            + "friends.first_uflag,"
            + "friends.friendee_relation,"
            + "friends.gender,"
            + "friends.get_latest,"
            + "friends.head_md5,"
            + "friends.identity,"
            + "friends.is_baiduer," + "friends.last_update_staff_timestamp,"
            + "friends.local_staff_timestamp,"
            + "friends.monickername,"
            + "friends.msg_first_merge,"
            + "friends.msg_obtain_all,"
            + "friends.msg_obtain_now,"
            + "friends.msg_read_id,"
            + "friends.msg_read_sbmi,"
            + "friends.name,"
            + "friends.nickname,"
            + "friends.personal_comment,"
            + "friends.personal_description,"
            + "friends.phone,"
            + "friends.q_type,"
            + "friends.second_uflag,"
            + "friends.staff_dept,"
            + "friends.staff_detail,"
            + "friends.staff_email,"
            + "friends.staff_mobile,"
            + "friends.staff_name,"
            + "friends.staff_seat,"
            + "friends.staff_timestamp,"
            + "friends.status,"
            + "friends.team_id,"
            + "friends.terminal_type,"
            + "friends.third_uflag,"
            + "friends.timestamp,"
            + "friends.timestamp_old,"
            + "friends.validated,"
            + "employee._id,"
            + "employee.e_attr,"
            + "employee.e_corp_id,"
            + "employee.e_data_code,"
            + "employee.e_department,"
            + "employee.e_email,"
            + "employee.e_lm,"
            + "employee.e_local_update_time,"
            + "employee.e_mobile,"
            + "employee.e_name,"
            + "employee.e_position,"
            + "employee.e_user_id,"
            + "employee.e_medals "
            + "FROM employee_department, employee, friends "
            + "WHERE employee_department.employee_id = employee._id AND employee_department.dept_id = ? AND "
            + "employee_department.corp_id = ? AND friends._id = employee_department.employee_id "
            + "AND employee.e_contact_tree_flag = 1 " + "ORDER BY status, display_name";

    /**
     * Reads by position from the layout of friendEmployeeSql and contactTreeFriendEmployeeSql, and
     * the two share the same first 44 columns. Positions such as 5, 7, 15, 16, 18 to 20, 27, 30 to
     * 35 and 42, and every employee column from 44 on, are not mapped. Flags stored as 1 become
     * true, and any other value becomes false.
     */
    private static Contact friendFromJoinCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        Contact friend = new Contact();
        friend.imId = cursor.getLong(0);
        friend.badHead = cursor.getInt(1) == 1;
        friend.baiduId = cursor.getString(2);
        friend.birthday = cursor.getString(3);
        friend.chatOpt = cursor.getInt(4);
        friend.displayName = cursor.getString(6);
        friend.setFirstUflag(cursor.getInt(8));
        friend.setFriendeeRelation(cursor.getInt(9));
        friend.gender = cursor.getInt(10);
        friend.latestFlag = cursor.getInt(11) == 1;
        friend.headMd5 = cursor.getString(12);
        friend.setIdentity(cursor.getInt(13));
        friend.isBaiduer = cursor.getInt(14) == 1;
        friend.moniker = cursor.getString(17);
        friend.msgReadId = cursor.getInt(21);
        friend.msgReadSbmi = cursor.getInt(22);
        friend.name = cursor.getString(23);
        friend.nickName = cursor.getString(24);
        friend.personalComment = cursor.getString(25);
        friend.personalDescription = cursor.getString(26);
        friend.qType = cursor.getInt(28);
        friend.setSecondUflag(cursor.getLong(29));
        friend.staffTimestamp = cursor.getInt(36);
        friend.status = cursor.getInt(37);
        friend.teamId = cursor.getLong(38);
        friend.terminalType = cursor.getInt(39);
        friend.setThirdUflag(cursor.getInt(40));
        friend.timestamp = cursor.getInt(41);
        friend.validated = cursor.getInt(43);
        return friend;
    }

    /**
     * Expects a shorter layout than the join queries: 0 id, 1 bad-head flag, 2 account id, 3
     * display name, 5 head md5, 6 identity, 7 moniker, 8 name, 9 nickname, 11 validated, 12
     * status, 13 terminal type. It cannot read the join cursors above, where position 3 is
     * birthday. A null cursor returns null.
     */
    public static Contact friendFromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        Contact friend = new Contact();
        friend.imId = cursor.getLong(0);
        friend.badHead = cursor.getInt(1) == 1;
        friend.baiduId = cursor.getString(2);
        friend.displayName = cursor.getString(3);
        friend.headMd5 = cursor.getString(5);
        friend.setIdentity(cursor.getInt(6));
        friend.moniker = cursor.getString(7);
        friend.name = cursor.getString(8);
        friend.nickName = cursor.getString(9);
        friend.validated = cursor.getInt(11);
        friend.status = cursor.getInt(12);
        friend.terminalType = cursor.getInt(13);
        return friend;
    }
}
