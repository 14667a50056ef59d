/*
 * Stores the current account's groups in the team table. parseTeam and toContentValues map six
 * columns, with ownerFlag kept in alpha_numeric. findAllSorted uses that column as its first sort
 * key, before display_name. replaceTeams rewrites the table in one transaction. findById and
 * findAllSorted read through inherited query helpers.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.TeamInfo;
import com.baidu.hi.utils.LogUtil;

import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * 群组部分的数据库操作类
 */
public class TeamDBUtil extends BaseDao {
	private final String TABLE_NAME = "team";

	/**
	 * Null when there is no user id; otherwise one instance per user under userId + "_TeamDBUtil",
	 * created under the class lock after a second map check.
	 */
	public static TeamDBUtil getInstance() {
		TeamDBUtil mDBUtils = null;
		final String userId = AccountManager.getInstance().getUserId();
		if(userId!= null && !userId.isEmpty()){
			final String key = userId + "_" + "TeamDBUtil";
			mDBUtils = (TeamDBUtil) dbUtilMap.get(key);
			if (mDBUtils == null) {
				synchronized (TeamDBUtil.class) {
					mDBUtils = (TeamDBUtil) dbUtilMap.get(key);
					if (mDBUtils == null) {
						mDBUtils = new TeamDBUtil(userId);
						dbUtilMap.put(key, mDBUtils);
					}
				}
			}
		}
		noOp(mDBUtils, userId, "TeamDBUtil");
		return mDBUtils;
	}
	
	private TeamDBUtil(final String userId) {
		super(userId);
	}

	
	/**
	 * 解析群组信息对象
	 * @param cursor 待解析的Cursor对象
	 * @return TeamInfo 群组信息对象
	 */
	@SuppressWarnings("deprecation")
	public TeamInfo parseTeam(final Cursor cursor) {
		final TeamInfo teamInfo = new TeamInfo();
		teamInfo.teamId = cursor.getLong(cursor.getColumnIndex("_id"));
		// Row id 0 always gets the localized default name from resources instead of its stored
		// team_name.
		if(teamInfo.teamId == 0){
			teamInfo.teamName = HiApplication.context.getResources().getString(R.string.default_team_name);
		}else{
			teamInfo.teamName = cursor.getString(cursor.getColumnIndex("team_name"));
		}
		teamInfo.totalCount = cursor.getInt(cursor.getColumnIndex("total_count"));
		teamInfo.onlineCount = cursor.getInt(cursor.getColumnIndex("online_count"));
		teamInfo.displayName = cursor.getString(cursor.getColumnIndex("display_name"));
		teamInfo.ownerFlag = cursor.getInt(cursor.getColumnIndex("alpha_numeric"));
	    return teamInfo;
	}
	
	protected ContentValues toContentValues(final TeamInfo team) {
		final ContentValues contentValues = new ContentValues();
		contentValues.put("_id", team.teamId);
		contentValues.put("team_name", team.teamName);
		contentValues.put("total_count" , team.totalCount);
		contentValues.put("online_count", team.onlineCount);
		contentValues.put("display_name", team.displayName);
		contentValues.put("alpha_numeric", team.ownerFlag);
	    return contentValues;
	}
	/**
	 * 将群组中列表中的内容写入数据表
	 * @param teamList 群组列表
	 * @return boolean 录入结果
	 */
	public boolean replaceTeams(final List<TeamInfo> teamList) {
		SQLiteDatabase database = this.getDbHelper().getDatabase();

		database.beginTransaction();
		boolean insertSuccess = true;
			try{
				// Removes ids above 99, id 0 and every team with total_count 0. Rows with ids 1 to
				// 99 and a nonzero count are kept: id 5 with count 3 survives, while id 120 is
				// removed.
				database.delete(TABLE_NAME, "_id>?", new String[] { "99" });
				database.delete(TABLE_NAME, "_id=?", new String[] { "0" });
				database.delete(TABLE_NAME, "total_count=0", null);
				for (TeamInfo team : teamList) {
					// Each insert has its own catch, so a failing team is logged together with the
					// whole list and the loop moves on; such failures do not make the method
					// return false.
					try {
						database.insert(getTableName(), null, toContentValues(team));
					} catch (Exception | Error e2) {
						// 单条插入失败时记录日志后继续插入其余群组
						for(TeamInfo logTeam: teamList){
							LogUtil.i("TeamDBUtil", logTeam.toString());
						}
						e2.printStackTrace();
					}
				}
				// Reached only when the deletes and the loop finish; otherwise endTransaction in
				// finally rolls back every delete and insert.
				database.setTransactionSuccessful();
			}catch(Exception | Error e){
				// A null list throws as soon as the for loop starts, lands here and yields false
				// with nothing changed.
				if(teamList != null){
					for (TeamInfo team : teamList) {
						LogUtil.i("TeamDBUtil", team.toString());
					}
				}
				e.printStackTrace();
				insertSuccess = false;
			}finally{
				database.endTransaction();
			}
		return insertSuccess;
	}

	/**
	 * 根据ID查询群组
	 * @param teamId 群组ID
	 * @return TeamInfo 群组对象
	 */
	public TeamInfo findById(final long teamId) {
		// Looks up one row by _id bound as a string, for example 12 as "12".
		return (TeamInfo) findOneBySelection("_id=?",
				new String[] { "" + teamId }, null);
	}
	
	@Override
	public Object fromCursor(final Cursor cursor) {
		return parseTeam(cursor);
	}
	@Override
	protected String getTableName() {
		return TABLE_NAME;
	}
	@Override
	protected String[] getColumns() {
		return new String[]{
				"_id",
				"team_name",
				"total_count",
				"online_count",
				"display_name",
				"alpha_numeric"};
	}
	@Override
	protected ContentValues toContentValues(final Object object) {
		return toContentValues((TeamInfo) object);
	}
	public List<TeamInfo> findAllSorted() {
		// Sorts by the stored owner flag first, then by display name.
		return findList(null, null, "alpha_numeric, display_name");
	}
}
