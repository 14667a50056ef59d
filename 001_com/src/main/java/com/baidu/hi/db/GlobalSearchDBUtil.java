/*
 * Keeps a per-user history of global search hits in the globalsearch table, one row per key, match
 * type, serialized field map and search time. Writes go through insertOrUpdate, which reuses the
 * row that matches the same keywords and type or else inserts a new one, and trimOldest and the
 * clear methods prune rows. Reads come back newest first. searchAndFilter re-checks each stored
 * hit against current contact, topic, group, public account or app data and drops stale ones,
 * while the suggestion methods skip duplicates, refresh names and heads, and return at most eight
 * entries. Instances come from getInstance, one per signed-in user.
 */
package com.baidu.hi.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.support.annotation.NonNull;

import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.database.EmployeeDBUtil;
import com.baidu.hi.eapp.database.PublicAccountDBUtil;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.logic.EappLogic;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.GlobalSearchLogic;
import com.baidu.hi.mdc.interpreter.utils.StringUtils;
import com.baidu.hi.search.entity.SearchEntry;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class GlobalSearchDBUtil extends BaseDao {

    /**
     * Private so that callers go through getInstance. The owner id passed to BaseDao ties this
     * instance to one user's data.
     */
    private GlobalSearchDBUtil(String dbOwner) {
        super(dbOwner);
    }

    /**
     * Returns every row with exactly this key and match type, newest first, with no row limit.
     * insertOrUpdate searches these rows for an existing hit to reuse.
     */
    private List<SearchEntry> findByKeyAndType(String key, String type) {

        String selectStr = "key=? and match_type=?";
        String[] selectionArgs = new String[] {key, type};
        String orderBy = "search_time desc";
        return findList(selectStr, selectionArgs, orderBy);
    }

    /**
     * Re-runs keyword matching against the live record that the stored hit points to. On a match
     * it replaces the entry's map with fresh fields and returns true. It returns false when the
     * record is gone, when it no longer matches, or when the type is not handled here, such as
     * type_staffs. Long.parseLong throws NumberFormatException if the stored id is not numeric.
     */
    private boolean resolveMatch(SearchEntry searchEntry) {
        String keywords = GlobalSearchLogic.getStringOrEmpty(searchEntry.getMap(), "match_keywords");

        if ("type_friends".equals(searchEntry.getMatchType())) {
            long id = Long.parseLong(GlobalSearchLogic.getStringOrEmpty(searchEntry.getMap(), "_id"));
            Contact contact = ContactManager.getInstance().getContact(id);
            if (contact != null) {
                ContactDataLogic.MatchResult matchRes = ContactDataLogic.matchFriend(contact, keywords, 0);
                if (matchRes != null) {
                    searchEntry.setMap(matchRes.entryFields);
                    return true;
                }
            }
        } else if ("type_topics".equals(searchEntry.getMatchType())
                || "type_search_topics".equals(searchEntry.getMatchType())) {
            long id = Long.parseLong(GlobalSearchLogic.getStringOrEmpty(searchEntry.getMap(), "_id"));
            Topic topic = (Topic) TopicDbUtil.getInstance().get(id);
            if (topic != null) {
                ContactDataLogic.MatchResult matchRes = ContactDataLogic.matchTopic(topic, keywords, new int[] {0}, null, -1);
                if (matchRes != null) {
                    searchEntry.setMap(matchRes.entryFields);
                    return true;
                }
            }
        } else if ("type_groups".equals(searchEntry.getMatchType())
                || "type_search_groups".equals(searchEntry.getMatchType())) {
            long id = Long.parseLong(GlobalSearchLogic.getStringOrEmpty(searchEntry.getMap(), "_id"));
            Group group = (Group) GroupDBUtil.getGroupDBUtil().get(id);
            if (group != null) {
                ContactDataLogic.MatchResult matchRes = ContactDataLogic.matchGroup(group, keywords, 0);
                if (matchRes != null) {
                    searchEntry.setMap(matchRes.entryFields);
                    return true;
                }
            }
        } else if ("type_public".equals(searchEntry.getMatchType())) {
            long id = Long.parseLong(GlobalSearchLogic.getStringOrEmpty(searchEntry.getMap(), "_id"));
            AgentInfo agentInfo = (AgentInfo) PublicAccountDBUtil.getInstance().get(id);
            if (agentInfo != null) {
                ContactDataLogic.MatchResult matchRes = ContactDataLogic.matchPublicAccount(agentInfo, keywords, 0);
                if (matchRes != null) {
                    searchEntry.setMap(matchRes.entryFields);
                    return true;
                }
            }
        } else if ("type_eapp".equals(searchEntry.getMatchType())) {
            // App hits store their id under "id" rather than "_id". Their fields are rebuilt from
            // per-keyword match flags instead of a MatchResult.
            long id = Long.parseLong(GlobalSearchLogic.getStringOrEmpty(searchEntry.getMap(), "id"));
            EappEntity eapp = (EappEntity) EappDao.getInstance().get(id);
            if (eapp != null) {
                byte[] matchFlags = EappLogic.computeMatchBytes(keywords, eapp);
                if (matchFlags != null) {
                    searchEntry.setMap(EappLogic.buildSearchParams(eapp, keywords, matchFlags));
                    return true;
                }
            }
        } else if ("type_meetings".equals(searchEntry.getMatchType())) {
            // meeting entries are always kept
            return true;
        }
        return false;
    }

    /**
     * Takes the newest rows across all types, capped at limit. getRecentSuggestions uses this to
     * read its 30-row window.
     */
    private List<SearchEntry> recentEntries(int limit) {
        String orderBy = "search_time desc";
        String limitstr = String.valueOf(limit);
        return findListOrdered(null, null, orderBy, limitstr);
    }

    /**
     * Updates display fields in the entry's own map in place and writes nothing back to the table.
     * A missing record leaves the stored fields as they are. Only plain type_topics and
     * type_groups are refreshed here, not their type_search_ variants, and app and meeting entries
     * are left untouched.
     */
    private void fillDisplayInfo(SearchEntry searchEntry) {
        if ("type_friends".equals(searchEntry.getMatchType())) {
            long id = Long.parseLong(GlobalSearchLogic.getStringOrEmpty(searchEntry.getMap(), "_id"));
            Contact contact = ContactManager.getInstance().getContact(id);
            if (contact == null) {
                LogUtil.e("global search develop", "friend type recode sync error, not found");
                return;
            }
            ContactDataLogic.putFriendFields(searchEntry.getMap(), contact);
        } else if ("type_staffs".equals(searchEntry.getMatchType())) {
            long uid = Long.parseLong(GlobalSearchLogic.getStringOrEmpty(searchEntry.getMap(), "uid"));
            EmployeeEntity employee = EmployeeDBUtil.getInstance().findEmployee(uid);
            if (employee != null) {
                searchEntry.getMap().put("name", employee.getName());
            }
        } else if ("type_topics".equals(searchEntry.getMatchType())) {
            long id = Long.parseLong(GlobalSearchLogic.getStringOrEmpty(searchEntry.getMap(), "_id"));
            String matchFields = GlobalSearchLogic.getStringOrEmpty(searchEntry.getMap(), "match_fields");
            Topic topic = (Topic) TopicDbUtil.getInstance().get(id);
            if (topic != null) {
                // A hit on the topic's name shows its title. Any other matched field shows rawName
                // instead.
                if ("name".equals(matchFields)) {
                    searchEntry.getMap().put("name", topic.title);
                } else {
                    searchEntry.getMap().put("name", topic.rawName);
                }
                searchEntry.getMap().put("head", topic.head);
            } else {
                LogUtil.e("global search develop", "Topic type recode sync error, not found");
            }
        } else if ("type_groups".equals(searchEntry.getMatchType())) {
            long id = Long.parseLong(GlobalSearchLogic.getStringOrEmpty(searchEntry.getMap(), "_id"));
            Group group = (Group) GroupDBUtil.getGroupDBUtil().get(id);
            if (group != null) {
                ContactDataLogic.putGroupFields(searchEntry.getMap(), group);
            }
        } else if ("type_public".equals(searchEntry.getMatchType())) {
            long id = Long.parseLong(GlobalSearchLogic.getStringOrEmpty(searchEntry.getMap(), "_id"));
            AgentInfo agentInfo = (AgentInfo) PublicAccountDBUtil.getInstance().get(id);
            if (agentInfo != null) {
                ContactDataLogic.putPublicAccountFields(searchEntry.getMap(), agentInfo);
            }
        }
    }

    /**
     * Filters on exact key equality and returns the newest rows first, capped at limit.
     */
    private List<SearchEntry> queryByKey(String key, int limit) {
        String selectStr = "key=?";
        String[] selectionArgs = new String[] {(key)};
        String orderBy = "search_time desc";
        return findListOrdered(selectStr, selectionArgs, orderBy, String.valueOf(limit));
    }

    /**
     * Caches one instance per user in dbUtilMap under "<userId>_GlobalSearchDBUtil". For example,
     * user "42" maps to "42_GlobalSearchDBUtil". When no user id is set, the method returns null.
     */
    public static GlobalSearchDBUtil getInstance() {
        String dbOwner = AccountManager.getInstance().getCurrentUserId();
        GlobalSearchDBUtil searchDBUtil = null;
        if (dbOwner != null && !dbOwner.isEmpty()) {

            String key = dbOwner + "_" + "GlobalSearchDBUtil";
            searchDBUtil = (GlobalSearchDBUtil) dbUtilMap.get(key);
            if (searchDBUtil == null) {
                // The map is checked again under the class lock, so two threads racing here cannot
                // both create and store an instance for the same key.
                synchronized (GlobalSearchDBUtil.class) {
                    searchDBUtil = (GlobalSearchDBUtil) dbUtilMap.get(key);
                    if (searchDBUtil == null) {
                        searchDBUtil = new GlobalSearchDBUtil(dbOwner);
                        dbUtilMap.put(key, searchDBUtil);
                    }
                }
            }
        }
        noOp(searchDBUtil, dbOwner, "GlobalSearchDBUtil");
        return searchDBUtil;
    }


    /**
     * _id is left out of the values, so the database assigns it on insert and it stays unchanged
     * on update.
     */
    protected ContentValues entryToContentValues(SearchEntry searchEntry) {
        ContentValues values = new ContentValues();
        values.put("key", searchEntry.getKey());
        values.put("map", searchEntry.getMapString());
        values.put("search_time", searchEntry.getSearchTime());
        values.put("match_type", searchEntry.getMatchType());
        return values;
    }

    /**
     * Deletes the limit rows with the smallest search_time, meaning the oldest hits. For example,
     * limit 5 on a table of 40 rows leaves the 35 newest. The delete runs inside a transaction,
     * and endTransaction in finally commits it only if setTransactionSuccessful was reached.
     */
    public void trimOldest(int limit) {
        try {
            getWritableDb().beginTransaction();
            String stmt = "delete from globalsearch where _id in "
                    + "(select _id from globalsearch order by search_time limit " + limit + ")";
            getWritableDb().execSQL(stmt);
            getWritableDb().setTransactionSuccessful();
        } finally {
            getWritableDb().endTransaction();
        }
    }

    @Override
    protected Object fromCursor(Cursor cursor) {
        return cursorToEntry(cursor);
    }

    public void clear() {
        deleteAll();
    }

    /**
     * Stores a search hit keyed by its match keywords and match type. An existing row that
     * GlobalSearchLogic.findEntry matches gets its map and time replaced, otherwise a new row is added.
     * Returns the row id, or -1 when key or type is empty or the update fails.
     */
    public long insertOrUpdate(@NonNull HashMap<String, String> map) {
        //hey, matchtype null check
        String key = GlobalSearchLogic.getStringOrEmpty(map, "match_keywords");
        String matchType = GlobalSearchLogic.getStringOrEmpty(map, "match_TYPE");

        // Both values must be non-empty because together they form the lookup key for the row
        // reuse below.
        if (StringUtils.isEmpty(key) || StringUtils.isEmpty(matchType)) {
            LogUtil.e("global search develop", "insertOrUpdate hey:" + key + ", matchType:" + matchType);
            return -1;
        }

        long ret;
        long searchTime = System.currentTimeMillis();
        // Rows sharing key and type can still be different hits. findFirstMatch picks the one that
        // corresponds to this map, so that hit is refreshed rather than duplicated.
        List<SearchEntry> list = findByKeyAndType(key, matchType);
        SearchEntry entry = GlobalSearchLogic.findFirstMatch(list, map);

        if (entry != null) {
            entry.setMap(map);
            entry.setSearchTime(searchTime);
            // On a successful update the existing row id is returned, and its search_time moves to
            // now, so the hit sorts first again.
            if (updateEntityById(entry, entry.getId())) {
                ret = entry.getId();
            } else {
                ret = -1;
            }
        } else {
            // An id of 0 marks the entry as new. The returned value comes from insertEntity.
            entry = new SearchEntry(0, key, matchType, map, searchTime);
            ret = insertEntity(entry);
            if (ret == 1) {
                LogUtil.e("global search develop", "insertOrUpdate failed line -1");
            }
        }
        return ret;
    }

    @Override
    protected String[] getColumns() {
        // These are the table's columns. cursorToEntry looks each one up by name, so their order
        // does not matter.
        return new String[] {"_id", "key", "match_type", "map", "search_time"};
    }

    @Override
    protected String getTableName() {
        return "globalsearch";
    }

    @Override
    protected ContentValues toContentValues(Object o) {
        return entryToContentValues((SearchEntry)o);
    }

    protected SearchEntry cursorToEntry(Cursor cursor) {

        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String key = cursor.getString(cursor.getColumnIndex("key"));
        String matchType = cursor.getString(cursor.getColumnIndex("match_type"));

        String map = cursor.getString(cursor.getColumnIndex("map"));
        // A null map column is turned into an empty string before it reaches the SearchEntry
        // constructor.
        if (map == null) {
            map = "";
        }
        long searchTime = cursor.getLong(cursor.getColumnIndex("search_time"));
        SearchEntry searchEntry;
        // If the constructor throws, for example on a map string it cannot read, the error is
        // logged and null is returned for this row.
        try {
            searchEntry = new SearchEntry(id, key, matchType, map, searchTime);
        } catch (Exception e) {
            LogUtil.e("GlobalSearchDBUtil", "create", e);
            searchEntry = null;
        }
        return searchEntry;
    }

    /**
     * Results can be fewer than limit, because hits whose target was deleted or no longer matches
     * are removed after the query. The surviving entries also carry refreshed maps from
     * resolveMatch.
     */
    public List<SearchEntry> searchAndFilter(String keywords, int limit) {
        List<SearchEntry> entries = queryByKey(keywords, limit);
        Iterator<SearchEntry> iterator = entries.iterator();
        while (iterator.hasNext()) {
            SearchEntry entry = iterator.next();
            if (!resolveMatch(entry)) {
                iterator.remove();
            }
        }
        return entries;
    }

    /**
     * Returns every app hit, newest first, with no row limit.
     */
    public List<SearchEntry> queryEappEntries() {
        String selectStr = "match_type=?";
        String[] selectionArgs = {"type_eapp"};

        String orderBy = "search_time desc";
        return findList(selectStr, selectionArgs, orderBy);
    }

    /**
     * Scans at most the 30 newest rows of any type. For example, if those 30 rows hold only five
     * distinct hits, five suggestions are returned.
     */
    public List<SearchEntry> getRecentSuggestions() {
        List<SearchEntry> suggestionList = new ArrayList<>();
        List<SearchEntry> list = recentEntries(30);
        if (list.size() == 0) {
            return suggestionList;
        }
        int topLimit = 8;
        for (int i = 0; i < list.size(); i++) {
            SearchEntry curEntry = list.get(i);

            // A row is skipped when findFirstMatch finds it already among the suggestions chosen
            // so far. Because rows come newest first, the most recent copy of each hit is the one
            // kept.
            if (GlobalSearchLogic.findFirstMatch(suggestionList, curEntry.getMap()) != null) {
                //ignore duplicate suggestion
                continue;
            }
            //fill right naming & head
            fillDisplayInfo(curEntry);

            suggestionList.add(curEntry);
            // The counter drops only for entries actually added, so skipped duplicates do not use
            // up the eight slots.
            topLimit--;
            if (topLimit <= 0) {
                break;
            }
        }
        return suggestionList;
    }

    /**
     * Works like getRecentSuggestions, but reads all app rows instead of a 30-row window.
     * fillDisplayInfo has no app branch, so these entries keep their stored fields.
     */
    public List<SearchEntry> getEappSuggestions() {

        List<SearchEntry> suggestionList = new ArrayList<>();
        List<SearchEntry> list = queryEappEntries();
        if (list.size() == 0) {
            return suggestionList;
        }
        int topLimit = 8;
        for (int i = 0; i < list.size(); i++) {
            SearchEntry curEntry = list.get(i);

            if (GlobalSearchLogic.findFirstMatch(suggestionList, curEntry.getMap()) != null) {
                //ignore duplicate suggestion
                continue;
            }
            //fill right naming & head
            fillDisplayInfo(curEntry);

            suggestionList.add(curEntry);
            topLimit--;
            if (topLimit <= 0) {
                break;
            }
        }
        return suggestionList;
    }

    /**
     * Removes only app hits and leaves all other match types, unlike clear, which empties the
     * whole table.
     */
    public void clearEapp() {
        deleteWhere("match_type=?", new String[] {"type_eapp"});
    }
}
