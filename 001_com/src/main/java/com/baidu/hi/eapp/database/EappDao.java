/*
 * Maps enterprise app records between EappEntity objects and rows of the eapp table, and wraps the
 * lookups and updates callers need on that table. One instance is cached per current puid in the
 * shared dbUtilMap. toContentValues and fromCursor route to entityToValues and cursorToEapp, so
 * the inherited BaseDao helpers can work with EappEntity. Rows are keyed by agentId in _id, while
 * ea_app_agentid, ea_corp_id, ea_path and ea_state act as secondary lookup keys. Invalidation
 * takes two calls: markTempInvalidate flags rows, and deleteInvalidEapps later removes whichever
 * rows are still flagged.
 */
package com.baidu.hi.eapp.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.eapp.entity.EappEditedResult;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappIdsJsonEntity;
import com.baidu.hi.eapp.logic.CorpLogic;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 应用表的sql 操作类
 */
public class EappDao extends BaseDao {

    /**
     * TAG also forms part of the dbUtilMap key, as puid + "_EappDBUtil", so it must stay distinct
     * from the keys other DAOs use in that map.
     */
    private static final String TAG = "EappDBUtil";

    private EappDao(String puid) {
        super(puid);
    }

    /**
     * Double-checked lookup: the unsynchronized get serves the common case, and the second get
     * inside the class lock stops two threads from each creating and putting an instance for the
     * same puid. With no current puid nothing is created and null is returned, so callers must
     * handle null.
     */
    public static EappDao getInstance(){
        EappDao eappDao = null;
        String puid = AccountManager.getInstance().getCurrentPuid();
        if (puid != null && !puid.isEmpty()) {
            String key = puid + "_" + TAG;
            eappDao = (EappDao) dbUtilMap.get(key);
            if (eappDao == null) {
                synchronized (EappDao.class) {
                    eappDao = (EappDao) dbUtilMap.get(key);
                    if (eappDao == null) {
                        eappDao = new EappDao(puid);
                        dbUtilMap.put(key, eappDao);
                    }
                }
            }
        }
        noOp(eappDao, puid, TAG);
        return eappDao;
    }

    /**
     * Column order matters: updateEapps addresses ea_app_agentid as getColumns()[1], so inserting
     * a column before it would change which column that update matches.
     */
    private final String[] columns = new String[] { "_id", "ea_app_agentid", "ea_corp_id", "ea_alerts",
            "ea_description", "ea_func", "ea_js_permission", "ea_lm", "ea_logo", "ea_md5",
            "ea_m_install_type", "ea_m_install_ver", "ea_mobile_url", "ea_name", "ea_order",
            "ea_puid", "ea_type", "ea_web_url", "ea_position", "ea_state", "ea_path", "ea_temp_validate" ,
            "ea_msg_unread_count" , "ea_lu", "auth_confirm_status", "extension", "class_id", "spec_class_id",
            "is_new", "need_beep_gesture", "domain" };


    @Override
    protected String getTableName() {
        return "eapp";
    }

    @Override
    protected String[] getColumns() {
        return columns;
    }

    @Override
    public ContentValues toContentValues(Object object) {
        return entityToValues((EappEntity) object);
    }

    @Override
    public Object fromCursor(Cursor cursor) {
        return cursorToEapp(cursor);
    }

    /**
     * 将Eapp的值插入cv中
     *
     * @param eApp 应用
     * @return 返回转换后得contentValue
     */
    public ContentValues entityToValues(EappEntity eApp) {
        ContentValues initialValues = new ContentValues();

        // _id holds the agentId, so an entity is identified by its agentId rather than by a
        // separately generated row id.
        initialValues.put("_id", eApp.getAgentId());
        initialValues.put("ea_app_agentid", eApp.getAppAgentId());
        initialValues.put("ea_puid", eApp.getPuid());
        initialValues.put("ea_corp_id", eApp.getCorpId());
        initialValues.put("ea_type", eApp.getType());
        initialValues.put("ea_name", eApp.getName());
        initialValues.put("ea_md5", eApp.getMd5());
        initialValues.put("ea_description", eApp.getDescription());
        initialValues.put("ea_logo", eApp.getLogo());
        initialValues.put("ea_js_permission", eApp.getJsPermission());
        initialValues.put("ea_alerts", eApp.getAlerts());
        initialValues.put("ea_order", eApp.getOrder());
        initialValues.put("ea_m_install_type", eApp.getMobileInstallType());
        initialValues.put("ea_m_install_ver", eApp.getMobileInstallVersion());
        initialValues.put("ea_mobile_url", eApp.getMobileUrl());
        initialValues.put("ea_web_url", eApp.getWebUrl());
        initialValues.put("ea_func", eApp.getFunc());
        initialValues.put("ea_lm", eApp.getLm());
        initialValues.put("ea_position", eApp.getPosition());
        initialValues.put("ea_state", eApp.getState());
        initialValues.put("ea_path", eApp.getPath());
        initialValues.put("ea_temp_validate", eApp.getTempValidate());
        initialValues.put("ea_msg_unread_count", eApp.getMsgUnreadCount());
        initialValues.put("ea_lu", eApp.getLu());
        // Booleans are stored as 1 or 0; cursorToEapp reads them back as true only when the stored
        // value is exactly 1.
        initialValues.put("auth_confirm_status", eApp.isAuthConfirmed() ? 1 : 0);
        initialValues.put("extension", eApp.getExtension());
        initialValues.put("class_id", eApp.getClassId());
        initialValues.put("spec_class_id", eApp.getSpecClassId());
        initialValues.put("is_new", eApp.isNew() ? 1 : 0);
        initialValues.put("need_beep_gesture", eApp.isNeedBeepGesture() ? 1 : 0);
        initialValues.put("domain", eApp.getDomain());
        return initialValues;
    }

    /**
     * 从db中取出Eapp对象
     *
     * @param cursor 查询结果
     * @return 应用对象实体
     */
    public EappEntity cursorToEapp(Cursor cursor) {
        // A null cursor yields null; otherwise the cursor must already be positioned on a row and
        // include every column read below.
        if (cursor == null) {
            return null;
        }
        EappEntity eapp = new EappEntity();
        eapp.setAgentId(cursor.getLong(cursor.getColumnIndex("_id")));
        eapp.setAppAgentId(cursor.getLong(cursor.getColumnIndex("ea_app_agentid")));
        eapp.setAlerts(cursor.getInt(cursor.getColumnIndex("ea_alerts")));
        eapp.setCorpId(cursor.getLong(cursor.getColumnIndex("ea_corp_id")));
        eapp.setDescription(cursor.getString(cursor.getColumnIndex("ea_description")));
        eapp.setMd5(cursor.getString(cursor.getColumnIndex("ea_md5")));
        eapp.setFunc(cursor.getLong(cursor.getColumnIndex("ea_func")));
        eapp.setJsPermission(cursor.getLong(cursor.getColumnIndex("ea_js_permission")));
        eapp.setLm(cursor.getLong(cursor.getColumnIndex("ea_lm")));
        eapp.setLogo(cursor.getString(cursor.getColumnIndex("ea_logo")));
        eapp.setMobileInstallType(cursor.getInt(cursor.getColumnIndex("ea_m_install_type")));
        eapp.setMobileInstallVersion(cursor.getInt(cursor.getColumnIndex("ea_m_install_ver")));
        eapp.setMobileUrl(cursor.getString(cursor.getColumnIndex("ea_mobile_url")));
        eapp.setName(cursor.getString(cursor.getColumnIndex("ea_name")));
        eapp.setOrder(cursor.getLong(cursor.getColumnIndex("ea_order")));
        eapp.setPuid(cursor.getLong(cursor.getColumnIndex("ea_puid")));
        eapp.setType(cursor.getInt(cursor.getColumnIndex("ea_type")));
        eapp.setWebUrl(cursor.getString(cursor.getColumnIndex("ea_web_url")));
        eapp.setPosition(cursor.getInt(cursor.getColumnIndex("ea_position")));
        eapp.setState(cursor.getInt(cursor.getColumnIndex("ea_state")));
        eapp.setPath(cursor.getString(cursor.getColumnIndex("ea_path")));
        eapp.setTempValidate(cursor.getInt(cursor.getColumnIndex("ea_temp_validate")));
        eapp.setMsgUnreadCount(cursor.getInt(cursor.getColumnIndex("ea_msg_unread_count")));
        eapp.setLu(cursor.getLong(cursor.getColumnIndex("ea_lu")));
        eapp.setAuthConfirmed((cursor.getInt(cursor.getColumnIndex("auth_confirm_status")) == 1) ? true : false);
        eapp.setExtension(cursor.getString(cursor.getColumnIndex("extension")));
        eapp.setClassId(cursor.getInt(cursor.getColumnIndex("class_id")));
        eapp.setSpecClassId(cursor.getInt(cursor.getColumnIndex("spec_class_id")));
        eapp.setNew((cursor.getInt(cursor.getColumnIndex("is_new")) == 1) ? true : false);
        eapp.setNeedBeepGesture((cursor.getInt(cursor.getColumnIndex("need_beep_gesture")) == 1) ? true : false);
        eapp.setDomain(cursor.getString(cursor.getColumnIndex("domain")));
        return eapp;
    }

    /**
     * 获取某一个应用的agentId
     *
     * @param eappPackageName
     * @return agentId
     */
    public long getAgentIdByPath(String eappPackageName){
        long agentId = -1;
        // Paths are stored as a package name followed by ';', so the pattern for "com.a" matches
        // "com.a;..." but not "com.ab;...". Only the first matching row is read, and -1 means
        // nothing matched.
        Cursor cursor = rawQuery("SELECT _id FROM eapp WHERE ea_path LIKE ?", new String[]{eappPackageName + ";%"});
        if (cursor != null && cursor.moveToFirst()) {
            agentId = cursor.getLong(cursor.getColumnIndex("_id"));
        }
        closeCursor(cursor);

        return agentId;
    }

    /**
     * 跟据应用的包名称给的状态
     *
     * @param eappPackageName
     *            应用包名称
     * @param eappState
     *            应用状态
     */
    public void setEappStateByPackageName(String eappPackageName, int eappState) {
        LogUtil.d("eappdbutil", "-----EappDBUtil.setEappState-----"
                + "packageName--->" + eappPackageName + "-----state--->" + eappState);
        ContentValues values = new ContentValues();
        values.put("ea_state", eappState);
        SQLiteDatabase db = getDbHelper().getDatabase();
        // Unlike setEappState, this updates every row whose path starts with the package, across
        // all corps.
        db.update(getTableName(), values, "ea_path LIKE ?", new String[]{eappPackageName + ";%"});
    }

    /**
     * 跟据应用的agentId给的状态
     *
     * @param agentId
     *            应用agentId
     * @param eappState
     *            应用状态
     */
    public void setEappState(long agentId, int eappState) {
        LogUtil.d("eappdbutil", "-----EappDBUtil.setEappState-----"
                + "agentId--->" + agentId + "-----state--->" + eappState);
        ContentValues contentValues = new ContentValues();
        contentValues.put("ea_state", eappState);
        updateById(contentValues, "_id", agentId);
    }

    /**
     * 应用信箱的未读消息数量
     *
     * @param agentId 应用id
     * @param count 数量
     */
    public void setMsgUnreadCount(long agentId, int count){
        ContentValues values = new ContentValues();
        values.put("ea_msg_unread_count", count);
        updateById(values, "_id", agentId);
    }

    /**
     * 设置适用状态 的 状态
     *
     * @param eappIdsJsonEntity 应用信息的网络请求对象
     * @param validate 应用的状态
     */
    public void setTempValidate(EappIdsJsonEntity eappIdsJsonEntity, int validate){
        ContentValues values = new ContentValues();
        values.put("ea_temp_validate", validate);
        // Only the agent id is taken from the request entity; it selects the row by _id.
        updateById(values, "_id", eappIdsJsonEntity.getAgentId());
    }

    /**
     * 保存应用的数据，并更新
     *
     * @param eApps 应用列表
     */
    public void saveEapps(List<EappEntity> eApps) {
        replaceAll(eApps);
    }


    /**
     * 保存单个应用数据
     *
     * @param eApp 应用
     */
    public void saveEapp(EappEntity eApp) {
        LogUtil.d("eappdbutil", "-----EappDBUtil.saveEapp-----"
                + "agentId--->" + eApp.getAgentId() + "-----state--->" + eApp.getState());
        replaceEntity(eApp);
    }

    /**
     * 应用排序编辑后的数据更新
     *
     * @param eappEditedResults 排序的数据
     * @return
     */
    public boolean updateEapps(List<EappEditedResult> eappEditedResults){
        LogUtil.I(TAG, "updateEapps:: eappEditedResults->" + eappEditedResults);
        // A null or empty list counts as success without touching the database.
        if(null == eappEditedResults || eappEditedResults.size() == 0){
            return true;
        }
        SQLiteDatabase db = getDbHelper().getDatabase();
        // All updates run in one transaction: if any update throws, setTransactionSuccessful is
        // skipped, endTransaction rolls back every row changed so far, and false is returned.
        db.beginTransaction();
        try {
            EappEditedResult eapp;
            for (int i = 0; i < eappEditedResults.size(); i++) {
                eapp = eappEditedResults.get(i);
                ContentValues values = new ContentValues();
                // Class ids 1 and 2 set only spec_class_id and leave class_id as stored; any other
                // class id is written to class_id and resets spec_class_id to 0. For example,
                // class 3 with order 7 sets class_id 3, spec_class_id 0 and ea_order 7.
                if(eapp.getClass_id() == 2 || eapp.getClass_id() == 1){
                    values.put("spec_class_id", eapp.getClass_id() + "");
                }else{
                    values.put("class_id", eapp.getClass_id() + "");
                    values.put("spec_class_id", "0");
                }
                values.put("ea_order", eapp.getOrder() + "");
                // Rows are matched on ea_app_agentid, so every row sharing that app agent id is
                // updated, whatever its corp.
                db.update(getTableName(), values, getColumns()[1] + "=?", new String[]{eapp.getApp_agent_id() + ""});
            }
            db.setTransactionSuccessful();
            LogUtil.I(TAG, "updateEapps:: 更新成功");
        }catch (Exception e){
            LogUtil.I(TAG, "updateEapps:: Exception->" + e.getMessage());
            return false;
        }finally {
            db.endTransaction();
        }

        return true;
    }

    /**
     * 获取通过superId的应用
     *
     * @param superId 应用id
     * @param corpId 公司
     * @return 返回应用实体
     */
    public EappEntity getEappByAppAgentIdAndCorpId(long superId, long corpId) {
        String whereClause = " ea_app_agentid = ? AND ea_corp_id = ? ";
        String[] whereArgs = { superId + "", corpId + "" };
        return (EappEntity) findOneWhere(whereClause, whereArgs);
    }

    /**
     * 获取通过agentid的应用
     *
     * @param agentId 应用id
     * @param corpId 公司
     * @return  返回应用实体
     */
    public EappEntity getEappByAgentIdAndCorpId(long agentId, long corpId) {
        String whereClause = " _id = ? AND ea_corp_id = ? ";
        String[] whereArgs = { agentId + "", corpId + "" };
        return (EappEntity) findOneWhere(whereClause, whereArgs);
    }

    /**
     * 通过应用的agentId得到另一个应用的id
     *
     * @param appAgentId 应用Id
     * @param corpId 公司id
     * @return  另一个应用的id
     */
    public long getAgentIdByAppAgentId(long appAgentId, long corpId) {
        String[] projection = { "_id" };
        String selection = "ea_app_agentid = ? AND ea_corp_id = ? ";
        String[] selectionArgs = { appAgentId + "", corpId + "" };
        String limit = "1";
        Cursor cursor = queryOrderAndLimit(projection, selection, selectionArgs, null, limit);
        long result = -1;
        if (cursor != null && cursor.moveToFirst()) {
            // Column 0 is _id, the only projected column; result stays -1 when no row matches.
            result = cursor.getLong(0);
        }
        closeCursor(cursor);
        LogUtil.d("eappdbutil", "-----EappDBUtil.getAgentIdByAppAgentId-----"
                + "appAgentId--->" + appAgentId + "-----agentId--->" + result);
        return result;
    }

    /**
     * Every stored app, in its display order.
     */
    @SuppressWarnings("unchecked")
    public List<EappEntity> getAllEapps() {
        return findAllOrdered("ea_order");
    }

    /**
     * 通过应用的id得到应用实体
     *
     * @param agentId 应用的id
     * @return 应用实体
     */
    public EappEntity getEappByAgentId(long agentId) {
        String whereClause = " _id = ? ";
        String[] whereArgs = {agentId + "" };
        return (EappEntity) findOneWhere(whereClause, whereArgs);
    }

    /**
     * 通过应用的appAgentId得到应用实体
     *
     * @param appAgentId 应用的appAgentId
     * @return 应用实体
     */
    public EappEntity getEappByAppAgentId(long appAgentId) {
        String whereClause = "ea_app_agentid = ? ";
        String[] whereArgs = {appAgentId + "" };
        return (EappEntity) findOneWhere(whereClause, whereArgs);
    }

    /**
     * 得到应用的修改时间
     *
     * @param agentId
     *            应用的id
     * @return lm
     */
    public long getLmByAgentId(long agentId) {
        String[] projection = { "ea_lm" };
        String selection = "_id = ?";
        String[] selectionArgs = { agentId + "" };
        String limit = "1";
        Cursor cursor = queryOrderAndLimit(projection, selection, selectionArgs, null, limit);
        // 0 is returned when no row has this agentId.
        long lm = 0;
        if (cursor != null && cursor.moveToFirst()) {
            lm = cursor.getLong(0);
        }
        closeCursor(cursor);
        return lm;
    }

    /**
     * 通过应用的id，更新应用的lu值
     *
     * @param agentId 应用的id
     * @param lu Lu值
     */
    public void updateLastUpdate(long agentId, long lu) {
        ContentValues values = new ContentValues();
        values.put("ea_lu", lu);
        updateById(values, "_id", agentId);
    }

    /**
     * 获取某一个应用的修改时间
     *
     * @param agentId 应用id
     * @return 修改时间
     */
    public long getLuByAgentId(long agentId) {
        String selection = "_id =?";
        String[] selectionArgs = { agentId + "" };
        String[] columns = { "ea_lu" };
        String limit = "1";
        Cursor cursor = queryOrderAndLimit(columns, selection, selectionArgs, null, limit);
        // As with getLmByAgentId, 0 is returned when no row has this agentId.
        long lu = 0;
        if (cursor != null && cursor.moveToFirst()) {
            lu = cursor.getLong(0);
        }
        closeCursor(cursor);
        return lu;
    }

    /**
     * 获取某一个应用的实体
     *
     * @param agentId 应用id
     * @param corpId 公司id
     * @return 返回应用的实体
     */
    public EappEntity getInstalledEapp(long agentId, long corpId) {
        String whereClause = null;
        String[] whereArgs = null;
        // Agent ids above 50 are also filtered by corp, while ids of 50 or below match in any
        // corp. In both cases an app counts as installed when ea_state is 5 or ea_m_install_type
        // is -1. For example, agentId 60 with corp 9 needs a row of corp 9, while agentId 12 needs
        // only a matching _id.
        if (agentId > 50) {
            whereClause = "_id = ? AND ea_corp_id = ? AND (ea_state = 5 OR ea_m_install_type = -1)";
            whereArgs = new String[] { agentId + "", corpId + "" };

        } else {
            whereClause = "_id = ? AND (ea_state = 5 OR ea_m_install_type = -1)";
            whereArgs = new String[] { agentId + "" };
        }

        return (EappEntity) findOneWhere(whereClause, whereArgs);
    }

    /**
     * 标识_id大于50的应用暂时无效
     *
     */
    public void markTempInvalidate() {
        LogUtil.d("eappdbutil", "-----EappDBUtil.makeEappsTempInvalidate-----");
        // Only rows with _id above 50 are flagged, the same threshold getInstalledEapp uses. A row
        // stays flagged until it is written again with another ea_temp_validate value, for example
        // through setTempValidate or saveEapp, and deleteInvalidEapps then removes the rows still
        // flagged.
        String update = "UPDATE eapp SET ea_temp_validate = 1 WHERE _id > 50";
        execSql(update);
    }

    /**
     * 删除所有的无效应用
     *
     */
    public void deleteInvalidEapps() {
        LogUtil.d("eappdbutil", "-----EappDBUtil.deleteInvalidtaeEapp-----");
        // Deletes every row whose ea_temp_validate is 1, whether markTempInvalidate flagged it or
        // it was saved with that value.
        String deleteSql = "DELETE FROM eapp WHERE ea_temp_validate = 1";
        execSql(deleteSql);
    }

    /**
     * 获取应用未读消息的总数
     *
     * @param allMsg 需要排除的应用id
     * @return 未读消息总数
     */
    public int getUnreadCount(long... allMsg) {
        Cursor cursor = buildUnreadCountQuery(allMsg);
        int totalCount = 0;
        if (cursor != null && cursor.moveToFirst()) {
            // The result column is looked up by the SUM expression text exactly as written in
            // buildUnreadCountQuery, because the query gives it no alias; changing either text
            // breaks this lookup.
            totalCount = cursor.getInt(cursor.getColumnIndex("SUM ( ea_msg_unread_count )"));
        }
        closeCursor(cursor);
        return totalCount;
    }

    public Cursor buildUnreadCountQuery(long... allMsg) {
        StringBuilder builder = new StringBuilder();
        // When the current corp is authed, the total covers apps with spec_class_id 1; otherwise
        // it covers apps with class_id 0.
        if(CorpLogic.getInstance().isCurrentCorpAuthed()){
            builder.append(" SELECT SUM ( ea_msg_unread_count ) FROM eapp WHERE spec_class_id = 1");
        }else {
            builder.append(" SELECT SUM ( ea_msg_unread_count ) FROM eapp WHERE class_id = 0");
        }
        // Each excluded id is a long appended as digits, so allMsg {3, 8} adds " and _id not in
        // (3,8)"; a null or empty allMsg excludes nothing.
        if(allMsg != null && allMsg.length > 0) {
            builder.append(" and _id not in (");
            for (int i = 0; i < allMsg.length; i++) {
                builder.append(allMsg[i]);
                if (i < allMsg.length - 1) {
                    builder.append(',');
                }
            }
            builder.append(')');
        }

        return rawQuery(builder.toString(), null);
    }

    /**
     * 更新应用的新应用标识和未读消息数量
     *
     * @param appEntity 应用
     */
    public boolean updateNewState(EappEntity appEntity) {
        ContentValues contentValues = new ContentValues();
        // is_new is stored as 1 or 0 together with the unread count, and updateById's result is
        // returned unchanged.
        contentValues.put("is_new",appEntity.isNew()?1:0);
        contentValues.put("ea_msg_unread_count", appEntity.getMsgUnreadCount());
        return updateById(contentValues, "_id", appEntity.getAgentId());
    }

    public List<EappEntity> getEappList() {
        // Authed corps see their own apps plus those of corp 0; otherwise only corp 0's apps are
        // listed, ordered by ea_order.
        if(CorpLogic.getInstance().isCurrentCorpAuthed()){
            // 获取零号公司和当前公司的应用
            return findList("ea_corp_id = ? OR ea_corp_id = ? ", new String[] { AccountManager.getInstance().getCorpId() + "", "0" }, "ea_order");
        }
        return findList("ea_corp_id = ? ", new String[] { "0" }, "ea_order");
    }

    public List<EappEntity> getEappListForCorp() {
        // Same corp scope as getEappList: the current corp plus corp 0 when authed, corp 0 alone
        // otherwise.
        if(CorpLogic.getInstance().isCurrentCorpAuthed()){
            // 获取零号公司和当前公司的应用
            return findList(" (ea_corp_id = ? OR ea_corp_id = ? ) ", new String[] { AccountManager.getInstance().getCorpId() + "", "0" }, "ea_order");
        }
        return findList("ea_corp_id = ? ", new String[] { "0" }, "ea_order");
    }

    /**
     * 根据应用称获取此应用
     * @param appName name
     * @return
     */
    public EappEntity getEappByName(String appName, long corpId){
        // The name match ignores case by lowering both the column and the argument.
        return (EappEntity) findOneWhere(" LOWER(ea_name) = LOWER(?) AND ea_corp_id = ? ", new String[]{appName + "", corpId + ""});
    }

    /**
     * 获取企业号下的特殊应用
     * @return
     */
    public List<EappEntity> getSpecEappList() {
        // Only apps with spec_class_id 1 are returned, within the same corp scope as getEappList.
        if(CorpLogic.getInstance().isCurrentCorpAuthed()){
            // 获取零号公司和当前公司的应用
            return findList(" ((ea_corp_id = ? OR ea_corp_id = ? ) AND spec_class_id = ? ) " , new String[] { AccountManager.getInstance().getCorpId() + "", "0", "1" }, "ea_order");
        }
        return findList(" (ea_corp_id = ? AND spec_class_id = ? ) " , new String[] { "0", "1" }, "ea_order");
    }

    /**
     * Apps not marked invalid, of corp 0 and (when authed) the current corp, in display order.
     */
    public List<EappEntity> getValidEapps() {
        if (CorpLogic.getInstance().isCurrentCorpAuthed()) {
            // Only rows whose ea_temp_validate is exactly 0 are returned; rows flagged by
            // markTempInvalidate are left out.
            return findList(" (ea_corp_id = ? OR ea_corp_id = ? ) AND ea_temp_validate = 0 ", new String[] { AccountManager.getInstance().getCorpId() + "", "0" }, "ea_order");
        }
        return findList(" ea_corp_id = ? AND ea_temp_validate = 0 ", new String[] { "0" }, "ea_order");
    }

    /**
     * The app of this corp whose path starts with the package name ("package;..."), or null.
     */
    public EappEntity getByPackageName(String packageName, long corpId) {
        // A corp-scoped form of the ea_path prefix match used by getAgentIdByPath.
        return (EappEntity) findOneWhere(" ea_path LIKE ? AND ea_corp_id = ? ", new String[] { packageName + ";%", corpId + "" });
    }

    /**
     * Clears the app's new flag, in the row and in the entity.
     *
     * @return whether the row was updated
     */
    public boolean clearNewFlag(EappEntity appEntity) {
        // The entity flag is cleared before the update runs, so the entity reads false even when
        // no row matches.
        appEntity.setNew(false);
        ContentValues contentValues = new ContentValues();
        contentValues.put("is_new", 0);
        return updateById(contentValues, "_id", appEntity.getAgentId());
    }
}
