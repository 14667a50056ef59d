package com.baidu.hi.eapp.logic;

import android.content.ContentValues;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.HiApplication;
import com.baidu.hi.cache.EmployeeCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.debug.XPLoginlogger;
import com.baidu.hi.eapp.database.CorpDatabase;
import com.baidu.hi.eapp.database.DepartmentDatabase;
import com.baidu.hi.eapp.database.EmployeeDBUtil;
import com.baidu.hi.eapp.database.EmployeeDepartmentDao;
import com.baidu.hi.eapp.entity.DepartmentEntity;
import com.baidu.hi.eapp.entity.DeptTreeEntity;
import com.baidu.hi.eapp.entity.EmployeeDepartmentEntity;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.eapp.entity.EmployeeRequest;
import com.baidu.hi.eapp.entity.EmployeeTreeEntity;
import com.baidu.hi.eapp.entity.json.EmployeeJsonEntity;
import com.baidu.hi.eapp.entity.json.MedalsDataEntity;
import com.baidu.hi.eapp.entity.json.MedalsEntity;
import com.baidu.hi.eapp.event.GetAllEmployeeEvent;
import com.baidu.hi.eapp.event.GetAllEmployeeFinishEvent;
import com.baidu.hi.eapp.event.GetEmployeeEvent;
import com.baidu.hi.eapp.event.GetGorpInfoEvent;
import com.baidu.hi.eapp.event.GetManageAuthorityEvent;
import com.baidu.hi.eapp.event.GetMyselfEmployeeInfoEvent;
import com.baidu.hi.eapp.event.GetTreeDeptEmployeeEvent;
import com.baidu.hi.eapp.event.GetTreeDeptEvent;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.PageCounter;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.Cacheable;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.luckymoney.channel.callback.EmployeeCallback;
import com.baidu.hi.luckymoney.channel.callback.UserInfoCallback;
import com.baidu.hi.http.BaseCallback;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.HttpHeader;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance, reached only through getInstance. Its Cacheable clearCache empties
 * just the uid throttle list.
 */
public class EappContactLogic implements Cacheable {

    private static final String LOG_TAG = "EmployeeLogic";

    /**
     * Read and written only inside getInstance, under the class lock.
     */
    private static volatile EappContactLogic instance = null;

    private static final String deptTreeUrl = Constant.EAPP_SERVER_URL + "org/getDepartments";

    /**
     * The v=2 query parameter is part of the constant, so it goes with every paged employee-tree
     * request.
     */
    private static final String employeesUrl = Constant.EAPP_SERVER_URL + "org/getEmployees?v=2";

    // 员工资料查询接口
    static final String employeeQueryUrl = Constant.EAPP_SERVER_URL + "employee/get?v=2";

    /**
     * Shared by the own, single-uid and batched friend medal queries; each sends
     * {"param":[{"uid":...}, ...]}.
     */
    private static final String medalsUrl = Constant.EAPP_SERVER_URL + "employee/medal/get";

    private static final String inviteInfoUrl = Constant.EAPP_SERVER_URL + "invite/info/get";

    /**
     * Queried with a GET that has no parameters, unlike the other endpoints, which all take JSON
     * POST bodies.
     */
    private static final String inviteAuthorityUrl = Constant.EAPP_SERVER_URL + "invite/authority";

    // 缓存本次的查询
    public final LongSparseArray<PageCounter> employeeCache = new LongSparseArray<>();

    /**
     * Start of the current one-minute throttle window. It starts at 0, so the first throttled call
     * always opens a new window.
     */
    private long lastQueryTime;

    /**
     * Uids already sent in the current window, checked with a linear contains. Emptied when the
     * window expires and by clearCache.
     */
    private final List<Long> recentQueriedUids = new ArrayList<>();

    /**
     * Uids with an employee query in flight. queryEmployeesAsync skips them unless forced. The
     * only removal in this class is the clear() that runs when any friend batch fails.
     */
    final Set<Long> pendingEmployeeUids = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * Filled by queryMedalsOfUid and emptied all at once when a friend medal batch fails.
     */
    final Set<Long> pendingMedalUids = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * Department whose employee pages are buffered in pendingEmployees; -1 means no department
     * yet. A page for a different department discards the buffer first.
     */
    private long currentDeptId = -1;

    /**
     * Employees gathered across 210 pages of one department. On the 200 page it is persisted as a
     * whole and then cleared. Guarded by this object's lock.
     */
    private final List<EmployeeEntity> pendingEmployees = new ArrayList<>();

    /**
     * Number of friend employee batches posted since the last reset. Tracking is complete when it
     * equals success plus fail.
     */
    private int employeeRequestCount = 0;

    /**
     * Raised only by handleFriendEmployeesJson, and only when login tracking is on.
     */
    private int employeeSuccessCount = 0;

    /**
     * Raised by every failed friend employee batch, whether or not tracking is on.
     */
    int employeeFailCount = 0;

    /**
     * Medal counterpart of employeeRequestCount, raised once for each medal batch posted.
     */
    private int medalRequestCount = 0;

    private int medalSuccessCount = 0;

    /**
     * Raised by every failed medal batch. handleFriendMedalsJson compares it with the request
     * count.
     */
    int medalFailCount = 0;

    /**
     * Counts contact-binding callbacks finished for the current final employee page. It is reset
     * to 0 before the batches are dispatched, and the authority query fires when it reaches the
     * batch count.
     */
    int currentPage = 0;

    /**
     * Page number of the department-tree request last sent. It is raised on each 210 reply and
     * used for the next request.
     */
    int deptTreePage = 1;

    /**
     * Same as deptTreePage, but for the paged employees-of-department requests.
     */
    int employeeTreePage = 1;

    /**
     * Stops a second department-tree chain from starting while one runs. Every terminal branch of
     * the reply clears it, and so does a 210 reply before it asks for the next page.
     */
    volatile boolean deptTreeLoading = false;

    /**
     * Departments from every page of the current tree chain. They are written to the database all
     * at once when the 200 page arrives. Guarded by this object's lock.
     */
    private final List<DepartmentEntity> pendingDepartments = new ArrayList<>();

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private EappContactLogic() {
    }

    /**
     * Throttles by uid, then checks authentication and builds the request on a TaskExecutor
     * thread. It posts {"param":[{"ims":...,"uid":...}]}, where ims comes from the database's
     * EmployeeRequest for the uid. On success it stores the reply, asks for that uid's medals and
     * gives the callback the parsed employee. The callback is not called when the request is
     * skipped or fails.
     */
    private void queryCorpInfoOfUid(final long uid, final long maxFreshTime, final EmployeeCallback callback) {
        if (uid <= 0) {
            return;
        }
        // Example: lastQueryTime 0 and now T, so 0 + 60000 < T; the list is emptied and the window
        // starts at T. A call at T+30000 keeps the list; a call at T+60001 empties it again.
        if (lastQueryTime + 1 * 60 * 1000 < System.currentTimeMillis()) {
            recentQueriedUids.clear();
            lastQueryTime = System.currentTimeMillis();
        }

        // A uid asked for twice in one window is dropped with no callback, whatever maxFreshTime
        // is.
        if (recentQueriedUids.contains(uid)) {
            return;
        }
        // The uid is recorded before the auth check and before the database lookup. A call that
        // bails out later still blocks retries for the rest of the window.
        recentQueriedUids.add(uid);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final CorpLogic helper = CorpLogic.getInstance();
                if (helper.isCurrentCorpAuthed() == false) {
                    return;
                }
                JSONArray jsonParam = new JSONArray();
                JSONObject jsonObj = new JSONObject();
                // Null means there is nothing to post: either no database helper or no request
                // from getEmployeeRequest. The uid is then not marked pending.
                EmployeeRequest request = queryEmployeeEntity(uid, maxFreshTime);
                JSONObject postObj = new JSONObject();
                if (request == null) {
                    return;
                }
                try {
                    // Marked as in flight before the body is built, so a non-forced
                    // queryEmployeesAsync for the same uid is skipped.
                    pendingEmployeeUids.add(uid);
                    jsonObj.put("ims", request.getIms());
                    jsonObj.put("uid", uid);
                    jsonParam.put(jsonObj);
                    postObj.put("param", jsonParam);
                } catch (JSONException e) {
                    LogUtil.e(LOG_TAG, "XPLogin::JSONException");
                    return;
                }
                LogUtil.i(LOG_TAG, "XPLogin::开始：查询企业信息");
                HttpClientMgr.getInstance().postJson(employeeQueryUrl, postObj, null, new MessageListener() {

                    @Override
                    public void receive(final String jsonString) {
                        // handleEmployeeJson stores the reply first. parseSingleEmployee then
                        // parses the same string again for the callback. For the current user's
                        // own uid with a data code other than 304, handleEmployees takes that
                        // entry out of the list, so the callback receives null.
                        handleEmployeeJson(jsonString);
                        queryMedalsOfUid(uid);
                        callback.onEmployee(parseSingleEmployee(jsonString));
                        LogUtil.i(LOG_TAG, "XPLogin::查询企业信息成功 ");
                    }

                    @Override
                    public void fail(final int errCode, final String errMsg) {
                        LogUtil.e(LOG_TAG, "XPLogin::查询企业信息失败" + errCode);
                    }
                });
            }
        });
    }

    /**
     * Runs under this object's lock. A 210 page is only buffered. A 200 page adds the last
     * employees, drops database links and rows for employees missing from the whole buffered set,
     * and binds contact records for the uids the database lists for the department, in groups of
     * 50. After all of that it asks for the department's authority.
     */
    private void handleEmployeeTreePage(final List<EmployeeEntity> employees, final long cid, final long did,
                                        final EmployeeTreeEntity employeeTree) {
        synchronized (EappContactLogic.this) {
            final int code = employeeTree.getCode();
            switch (code) {
                case 200:
                    // Pages from different departments must not mix. Switching department discards
                    // whatever an earlier department left buffered.
                    if (this.currentDeptId != did) {
                        this.currentDeptId = did;
                        this.pendingEmployees.clear();
                    }
                    this.pendingEmployees.addAll(employees);
                    // Uses the full buffer, not just this page, so employees sent on earlier 210
                    // pages are not counted as missing.
                    persistEmployeeDeptRelations(this.pendingEmployees, did);
                    final List<Long> needQueryUids = loadPendingUids(did);
                    LogUtil.d(LOG_TAG, "CTreeQuery::need query size: " + needQueryUids.size());
                    if (needQueryUids.size() > 0) {
                        this.currentPage = 0;
                        // Ceiling division. Example: 120 uids gives 120/50 = 2 with remainder 20,
                        // so 3 batches covering [0,50), [50,100) and [100,120).
                        int pageSizeofFriend = needQueryUids.size() / 50;
                        if (needQueryUids.size() % 50 > 0) {
                            pageSizeofFriend++;
                        }
                        LogUtil.d(LOG_TAG, "CTreeQuery::query page size: " + pageSizeofFriend);
                        for (int j = 0; j < pageSizeofFriend; j++) {
                            int end = (j + 1) * 50 >= needQueryUids.size() ?
                                    needQueryUids.size() :
                                    (j + 1) * 50;
                            final List<Long> subQueryUids = needQueryUids
                                    .subList(j * 50, end);
                            LogUtil.d(LOG_TAG, "CTreeQuery::sub query size: " + subQueryUids.size());
                            final int finalPageSizeofFriend = pageSizeofFriend;
                            // One callback object per batch. A non-null contact posts a refresh
                            // event with count -1. The callback that brings currentPage up to the
                            // batch count triggers the authority query once.
                            final UserInfoCallback callback = new UserInfoCallback() {
                                @Override
                                public void onUserInfo(Contact contact) {
                                    if (contact != null) {
                                        HiApplication.getInstance()
                                                .postEvent(new GetTreeDeptEmployeeEvent(code, did, -1));
                                    }
                                    ++currentPage;
                                    LogUtil.d(LOG_TAG, "CTreeQuery::callback: " + currentPage);
                                    if (finalPageSizeofFriend == currentPage) {
                                        AppPermissionLogic.getInstance()
                                                .queryAuthorityByKey(employeeTree.getVersion(), did, cid);
                                    }
                                }
                            };
                            ContactDataLogic.getInstance().bindFriendEntries(callback, subQueryUids);
                        }
                    } else {
                        // No uids to bind, so nothing would ever count up to the last batch; the
                        // authority query is sent at once instead.
                        AppPermissionLogic.getInstance().queryAuthorityByKey(employeeTree.getVersion(), did, cid);
                    }

                    // Posted right away, before contact binding ends, and flagged as waiting. The
                    // count is the size of the whole accumulated buffer, not just the last page.
                    final GetTreeDeptEmployeeEvent event = new GetTreeDeptEmployeeEvent(code, did, this.pendingEmployees.size());
                    event.setWaitingContactQuery(true);
                    HiApplication.getInstance().postEvent(event);
                    // Emptied after the final page so the next chain starts clean. currentDeptId
                    // is kept, so a new chain for the same department does not clear again.
                    this.pendingEmployees.clear();
                    break;
                // More pages follow, so employees are only buffered; nothing is persisted or
                // posted. Any other code leaves the state unchanged.
                case 210:
                    if (this.currentDeptId != did) {
                        this.currentDeptId = did;
                        this.pendingEmployees.clear();
                    }
                    this.pendingEmployees.addAll(employees);
                    break;
            }
        }
    }

    /**
     * Null in gives null out. Otherwise each JSON entity becomes an EmployeeEntity field by field.
     * Departments are parsed against the entry's corp id. Only the "attrs" array of extattr is
     * kept, as a JSON string, and an entry without it has no attr set.
     */
    private List<EmployeeEntity> toEmployeeEntities(List<EmployeeJsonEntity> jsonEntities) {
        if (jsonEntities != null) {
            List<EmployeeEntity> employeeEntities = new ArrayList<>();
            for (EmployeeJsonEntity jsonEntity : jsonEntities) {
                EmployeeEntity entity = new EmployeeEntity();
                entity.setCorpId(jsonEntity.getCorp_id());
                entity.setDataCode(jsonEntity.getData_code());
                entity.setDepartments(jsonEntity.getDepartment_json(), jsonEntity.getCorp_id());
                entity.setEmail(jsonEntity.getEmail());
                entity.setLm(jsonEntity.getLm());
                entity.setMobile(jsonEntity.getMobile());
                entity.setName(jsonEntity.getName());
                entity.setCardAvatar(jsonEntity.getCard_avatar());
                entity.setPosition(jsonEntity.getPosition());
                entity.setUid(jsonEntity.getUid());
                entity.setUserId(jsonEntity.getUser_id());
                // extattr_json is filled only by parseEmployees, from a real JSON object, and only
                // when corp_id is above 0.
                if (!TextUtils.isEmpty(jsonEntity.getExtattr_json())) {
                    com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(jsonEntity.getExtattr_json());
                    if (jsonObject != null) {
                        com.alibaba.fastjson.JSONArray extattrJsonArray = jsonObject.getJSONArray("attrs");
                        if (extattrJsonArray != null) {
                            entity.setAttr(extattrJsonArray.toJSONString());
                        }
                    }
                }
                entity.setStatus(jsonEntity.getStatus());
                entity.setOrder(jsonEntity.getOrder());
                employeeEntities.add(entity);
            }
            return employeeEntities;
        } else {
            return null;
        }
    }

    /**
     * Returns an empty list when there is no database helper, so callers can read size() without a
     * null check.
     */
    private List<Long> loadPendingUids(final long did) {
        List<Long> needQueryUids = new ArrayList<>();
        if (EmployeeDBUtil.getInstance() != null) {
            needQueryUids = EmployeeDBUtil.getInstance().listDeptOnlyEmployeeIds(did);
        }
        return needQueryUids;
    }

    /**
     * Does nothing for null or empty input, or when there is no database helper. It marks the
     * employees as contact-tree entries, then saves one link per employee to department dId; the
     * link's parent id holds the employee's uid.
     */
    private void saveEmployees(final List<EmployeeEntity> employees, final long dId) {
        if (employees != null && employees.size() > 0 && EmployeeDBUtil.getInstance() != null) {
            EmployeeDBUtil.getInstance().markContactTreeEmployees(employees);
            List<EmployeeDepartmentEntity> allEmployeeDepartmentEntities = new ArrayList<>();
            for (EmployeeEntity entity : employees) {
                EmployeeDepartmentEntity employeeDepartmentEntity = new EmployeeDepartmentEntity();
                employeeDepartmentEntity.setCorpId(entity.getCorpId());
                employeeDepartmentEntity.setDepartmentId(dId);
                employeeDepartmentEntity.setParentId(entity.getUid());
                allEmployeeDepartmentEntities.add(employeeDepartmentEntity);
            }
            if (EmployeeDepartmentDao.getInstance() != null) {
                EmployeeDepartmentDao.getInstance().saveEmployeeDepartments(allEmployeeDepartmentEntities);
            }
        }
    }

    /**
     * Joins the uids with commas (uids 11 and 12 give "11,12"). It asks the DAO for employee ids
     * linked to did but not in that list. Their links to did are deleted, and so are their
     * employee rows. An empty list builds an empty string, and nothing is deleted.
     */
    private void persistEmployeeDeptRelations(final List<EmployeeEntity> employees, final long did) {
        int size = employees.size();
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < size; k++) {
            sb.append(employees.get(k).getUid());
            if (k != size - 1) {
                sb.append(",");
            }
        }
        if (!TextUtils.isEmpty(sb.toString())) {
            // The id list is passed as one comma-joined string. An empty result ends the method
            // with no deletes.
            List<Long> uCids = EmployeeDepartmentDao.getInstance().getEmployeeIdsNotIn(did, sb.toString());
            if (uCids.size() > 0) {
                StringBuilder staleIds = new StringBuilder();
                int staleCount = uCids.size();
                for (int k = 0; k < staleCount; k++) {
                    staleIds.append(uCids.get(k));
                    if (k != staleCount - 1) {
                        staleIds.append(",");
                    }
                }
                if (EmployeeDepartmentDao.getInstance() != null) {
                    EmployeeDepartmentDao.getInstance().deleteEmployeesInDept(did, staleIds.toString());
                }
                if (EmployeeDBUtil.getInstance() != null) {
                    // This removes the employees' own rows, not just their link to this
                    // department.
                    EmployeeDBUtil.getInstance().deleteEmployeesByIds(staleIds.toString());
                }
            }
        }
    }

    /**
     * Returns null for empty input, for a reply without a non-empty "employees" array, or when
     * anything throws. The raw "extattr" object and "department" array are copied as JSON strings
     * into entries with corp_id above 0. They are matched by index, so this only happens when the
     * typed list and the raw array have the same size.
     */
    private List<EmployeeJsonEntity> parseEmployees(String jsonStr) {
        try {
            if (TextUtils.isEmpty(jsonStr)) {
                return null;
            }
            // A body that is not a JSON object, or one whose parse gives null, throws inside this
            // try and returns null.
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(jsonStr);
            com.alibaba.fastjson.JSONArray jsonArray = jsonObject.getJSONArray("employees");
            if (jsonArray == null || jsonArray.size() <= 0) {
                return null;
            }
            List<EmployeeJsonEntity> jsonEntities = JSON.parseArray(jsonArray.toJSONString(), EmployeeJsonEntity
                    .class);
            if (jsonEntities != null && jsonEntities.size() == jsonArray.size()) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    EmployeeJsonEntity jsonEntity = jsonEntities.get(i);
                    com.alibaba.fastjson.JSONObject designatedJsonObject = jsonArray.getJSONObject(i);
                    if (designatedJsonObject != null) {
                        if (jsonEntity != null && jsonEntity.getCorp_id() > 0) {
                            com.alibaba.fastjson.JSONObject extattrJsonObject = designatedJsonObject.getJSONObject("extattr");
                            if (extattrJsonObject != null) {
                                jsonEntity.setExtattr_json(extattrJsonObject.toJSONString());
                            }
                            com.alibaba.fastjson.JSONArray departmentJsonArray = designatedJsonObject.getJSONArray("department");
                            if (departmentJsonArray != null) {
                                jsonEntity.setDepartment_json(departmentJsonArray.toJSONString());
                            }
                        }
                    }
                }
            }
            return jsonEntities;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for empty input, for a missing or empty "data" array, or on any exception. A
     * null entry in the typed list also throws and nulls the whole result. Entries with code 200
     * get their "medals" list when it is non-empty. Entries with 403 and other codes are kept as
     * they are, so handleMedals can still act on 403.
     */
    private List<MedalsDataEntity> parseMedals(final String medalsJson) {
        try {
            if (TextUtils.isEmpty(medalsJson)) {
                return null;
            }
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(medalsJson);
            com.alibaba.fastjson.JSONArray jsonArray = jsonObject.getJSONArray("data");
            if (jsonArray == null || jsonArray.size() <= 0) {
                return null;
            }
            List<MedalsDataEntity> medalsDataEntities = JSON.parseArray(jsonArray.toJSONString(),
                    MedalsDataEntity.class);
            if (medalsDataEntities != null && medalsDataEntities.size() == jsonArray.size()) {
                for (int i = 0; i < jsonArray.size(); i++) {
                    MedalsDataEntity medalsDataEntity = medalsDataEntities.get(i);
                    if (medalsDataEntity.getData_code() == 200) {
                        com.alibaba.fastjson.JSONObject designatedJsonObject = jsonArray.getJSONObject(i);
                        if (designatedJsonObject != null) {
                            com.alibaba.fastjson.JSONArray medalsJsonArray = designatedJsonObject.getJSONArray("medals");
                            if (medalsJsonArray != null) {
                                List<MedalsEntity> medalsEntities = JSON.parseArray(medalsJsonArray.toJSONString(),
                                        MedalsEntity.class);
                                if (medalsEntities != null && medalsEntities.size() > 0) {
                                    medalsDataEntity.setMedalsEntityList(medalsEntities);
                                }
                            }
                        }
                    }else if(medalsDataEntity.getData_code() == 403) {
                        LogUtil.d(LOG_TAG, "清除本地勋章信息");
                    } else {
                        LogUtil.d(LOG_TAG, "parseMedalsDataJson::" + medalsDataEntity.getData_code());
                    }
                }
            }
            return medalsDataEntities;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * When isFriend is false, the current user's entry is taken out of the list and written to the
     * user table, the current account and an event. The remaining entries get local data filled
     * in. Their departments and employee-department links are collected into maps, so duplicates
     * collapse, and then saved. Non-friend calls end by cleaning the corp's links.
     */
    private void handleEmployees(List<EmployeeEntity> employeeEntities, final boolean isFriend) {
        // 处理自己的信息
        if (isFriend == false && employeeEntities != null && employeeEntities.size() > 0) {
            EmployeeEntity myEmployee = null;
            for (final EmployeeEntity employee : employeeEntities) {
                if (employee != null && employee.getUid() == AccountManager.getInstance().getCurrentUid()) {
                    myEmployee = employee;
                    break;
                }
            }
            // A 304 data code leaves the current user's entry in the list and skips the account
            // update. It is then handled like any other employee below.
            if (myEmployee != null && myEmployee.getDataCode() != 304) {
                // Taken out before the employee-table writes below, so the current user's data
                // goes only to the user table.
                employeeEntities.remove(myEmployee);
                UserDbUtil.getInstance().updateEmployee(myEmployee);
                final UserAccount account = AccountManager.getInstance().getCurrentAccount();
                account.setEmployee(myEmployee);
                HiApplication.getInstance().postEvent(new GetMyselfEmployeeInfoEvent(myEmployee));
            }
        }

        if (employeeEntities != null && employeeEntities.size() > 0 && EmployeeDBUtil.getInstance() != null) {
            // The list is replaced by whatever fillEmployeeLocalData returns, which is why it is
            // null-checked again right after.
            employeeEntities = EmployeeDBUtil.getInstance().fillEmployeeLocalData(employeeEntities);
            final HashMap<String, DepartmentEntity> departmentEntities = new HashMap<>();
            final HashMap<String, EmployeeDepartmentEntity> allEmployeeDepartmentEntities = new HashMap<>();
            if (employeeEntities != null) {
                for (EmployeeEntity employeeEntity : employeeEntities) {
                    if (employeeEntity != null) {
                        List<DepartmentEntity> departmentList = employeeEntity.parseAndGetDepartmentEntities();
                        if (departmentList != null && departmentList.size() > 0) {
                            for (DepartmentEntity departmentEntity : departmentList) {
                                if (departmentEntity != null) {
                                    // Keys are concatenated with no separator. Example: corp 12
                                    // and department 3 give "123", and adding uid 7 to the link
                                    // key gives "1237".
                                    String key = employeeEntity.getCorpId() + "" + departmentEntity.getDepartmentId();
                                    departmentEntities.put(key, departmentEntity);
                                    EmployeeDepartmentEntity employeeDepartmentEntity = new EmployeeDepartmentEntity();
                                    employeeDepartmentEntity.setCorpId(employeeEntity.getCorpId());
                                    employeeDepartmentEntity.setDepartmentId(departmentEntity.getDepartmentId());
                                    employeeDepartmentEntity.setParentId(employeeEntity.getUid());
                                    allEmployeeDepartmentEntities.put(
                                            employeeEntity.getCorpId() + "" + departmentEntity.getDepartmentId() +
                                                    "" + employeeEntity.getUid(), employeeDepartmentEntity);
                                }
                            }
                        }
                    }
                }
            }
            if (allEmployeeDepartmentEntities.size() > 0) {
                if (EmployeeDepartmentDao.getInstance() != null) {
                    List<EmployeeDepartmentEntity> tempList = new ArrayList<>(allEmployeeDepartmentEntities.values());
                    EmployeeDepartmentDao.getInstance().saveEmployeeDepartments(tempList);
                }
            }
            if (departmentEntities.size() > 0 && DepartmentDatabase.getInstance() != null) {
                List<DepartmentEntity> tempList = new ArrayList<>(departmentEntities.values());
                // Only the departments the employees name are passed here. saveDepartmentTree
                // makes the same call with true, after deleting all rows.
                DepartmentDatabase.getInstance().fillFromExisting(tempList, false);
            }
        }

        // Friend batches skip this step here. Their cleanup runs once, when the last tracked batch
        // finishes in handleFriendEmployeesJson.
        if (isFriend == false) {
            cleanEmployeeAndDepartment();
        }
    }

    /**
     * 处理勋章数据
     *
     * @param medalsList 数据
     */
    private void handleMedals(List<MedalsDataEntity> medalsList, final boolean isFriend) {
        // The current user's entry is always removed from the list. Code 200 stores its medals in
        // the user table and on the account as a JSON string, or "" when it has none. Code 403
        // stores it and blanks the account's medals. Any other code drops it and stores nothing.
        if (isFriend == false && medalsList != null && medalsList.size() > 0) {
            MedalsDataEntity myMedalsEntity = null;
            for (final MedalsDataEntity medalsDataEntity : medalsList) {
                if (medalsDataEntity.getUid() == AccountManager.getInstance().getCurrentUid()) {
                    myMedalsEntity = medalsDataEntity;
                    break;
                }
            }
            if (myMedalsEntity != null) {
                medalsList.remove(myMedalsEntity);
                if (myMedalsEntity.getData_code() == 200) {
                    UserDbUtil.getInstance().updateMedals(myMedalsEntity);
                    final UserAccount account = AccountManager.getInstance().getCurrentAccount();
                    if (myMedalsEntity.getMedalsEntityList() != null) {
                        account.setEmployeeMedals(JSON.toJSONString(myMedalsEntity.getMedalsEntityList()));
                    } else {
                        account.setEmployeeMedals("");
                    }
                } else if(myMedalsEntity.getData_code() == 403) {
                    UserDbUtil.getInstance().updateMedals(myMedalsEntity);
                    final UserAccount account = AccountManager.getInstance().getCurrentAccount();
                    account.setEmployeeMedals("");
                }
            }
        }

        // The remaining entries are written to the employee table in one call. Each cached entity
        // is then updated too: code 200 gets its medal list as JSON, code 403 gets "", and other
        // codes leave it unchanged.
        if (medalsList != null && medalsList.size() > 0 && EmployeeDBUtil.getInstance() != null) {
            EmployeeDBUtil.getInstance().updateEmployeeMedals(medalsList);
            // 同时更新缓存数据
            for (MedalsDataEntity medalsDataEntity : medalsList) {
                // getOrLoad can bring the employee into the cache from storage. A uid found
                // nowhere is skipped.
                EmployeeEntity employeeEntity = EmployeeCache.getInstance().getOrLoad(medalsDataEntity.getUid());
                if (employeeEntity != null) {
                    if (medalsDataEntity.getData_code() == 200) {
                        employeeEntity.setMedals(JSON.toJSONString(medalsDataEntity.getMedalsEntityList()));
                    } else if (medalsDataEntity.getData_code() == 403) {
                        employeeEntity.setMedals("");
                    }
                }
            }
        }
    }

    public static EappContactLogic getInstance() {
        // Takes the class lock on every call, not only the first, so the instance is created at
        // most once.
        synchronized (EappContactLogic.class) {
            if (instance == null) {
                instance = new EappContactLogic();
            }
        }
        return instance;
    }

    /**
     * Asks for the employees that need an update, using the server clock and a window of one day
     * (24*60*60*1000 = 86,400,000 ms). Null with no helper, which queryFriendEmployees treats as
     * nothing to do.
     */
    private List<EmployeeRequest> queryStaleEmployees() {
        EmployeeDBUtil helper = EmployeeDBUtil.getInstance();
        if (helper == null) {
            LogUtil.E(LOG_TAG, "02 Get DB helper fail.");
            return null;
        }
        return helper.listEmployeesNeedingUpdate(ServerTimeManager.getInstance().getServerTime(), 1 * 24 * 60 * 60 * 1000);
    }

    /**
     * Builds the request for one uid from server time and the caller's freshness window. Null with
     * no database helper.
     */
    EmployeeRequest queryEmployeeEntity(long uid, long maxFreshTime) {
        EmployeeDBUtil helper = EmployeeDBUtil.getInstance();
        if (helper == null) {
            LogUtil.E(LOG_TAG, "03 Get DB helper fail.");
            return null;
        }
        return helper
                .getEmployeeRequest(uid, ServerTimeManager.getInstance().getServerTime(), maxFreshTime);
    }

    /**
     * 查询传入的uid的企业信息
     *
     * @param maxFreshTime 刷新时间
     */
    public void queryEmployeeOfUid(final long uid, final long maxFreshTime) {

        // Unlike queryCorpInfoOfUid, a uid already sent in this window is sent again when
        // maxFreshTime is 0. Any non-zero value is throttled. It never marks the uid as pending,
        // and on success it follows up with queryOwnMedals.
        if (uid <= 0) {
            return;
        }
        if (lastQueryTime + 1 * 60 * 1000 < System.currentTimeMillis()) {
            recentQueriedUids.clear();
            lastQueryTime = System.currentTimeMillis();
        }
        // Example: queryOwnCorpAsync passes 7,200,000, so a second call within the minute returns.
        // A caller passing 0 always reaches the request.
        if (recentQueriedUids.contains(uid)) {
            if (maxFreshTime != 0) {
                return;
            }
        } else {
            recentQueriedUids.add(uid);
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final CorpLogic helper = CorpLogic.getInstance();
                if (helper.isCurrentCorpAuthed() == false) {
                    return;
                }
                JSONArray jsonParam = new JSONArray();
                JSONObject jsonObj = new JSONObject();
                // Null means nothing is posted. The uid stays in the throttle list for the rest of
                // the window.
                EmployeeRequest request = queryEmployeeEntity(uid, maxFreshTime);
                JSONObject postObj = new JSONObject();
                if (request == null) {
                    return;
                }
                try {
                    jsonObj.put("ims", request.getIms());
                    jsonObj.put("uid", uid);
                    jsonParam.put(jsonObj);
                    postObj.put("param", jsonParam);
                } catch (JSONException e) {
                    LogUtil.e(LOG_TAG, "XPLogin::JSONException");
                    return;
                }
                LogUtil.i(LOG_TAG, "XPLogin::开始：查询自己企业信息");
                HttpClientMgr.getInstance().postJson(employeeQueryUrl, postObj, null, new MessageListener() {

                    @Override
                    public void receive(final String jsonString) {
                        LogUtil.i(LOG_TAG, "XPLogin::查询自己企业信息成功 ");
                        // Stored first, then the same uid's medals are requested. queryOwnMedals
                        // does not add it to pendingMedalUids.
                        handleEmployeeJson(jsonString);
                        queryOwnMedals(uid);
                    }

                    @Override
                    public void fail(final int errCode, final String errMsg) {
                        LogUtil.e(LOG_TAG, "XPLogin::查询自己企业信息失败" + errCode);
                    }
                });
            }
        });
    }

    /**
     * Direct pass-through to the database helper. The helper alone decides what groupId and uid
     * select here.
     */
    public List<Contact> listEmployeeSummaries(long groupId, long uid) {
        return EmployeeDBUtil.getInstance().listFriendEmployees(groupId, uid);
    }

    /**
     * Same as listEmployeeSummaries, but reads through the helper's contact-tree query instead.
     */
    public List<Contact> listEmployeeSummariesAlt(long groupId, long uid) {
        return EmployeeDBUtil.getInstance().listContactTreeFriends(groupId, uid);
    }

    /**
     * The department's employees that the contact tree shows, from the local tables, ordered by
     * status and display name.
     */
    public List<Friend> getDeptEmployees(long deptId, long corpId) {
        // The ArrayList constructor copies the elements into a new list typed as Friend, so
        // callers can change it freely.
        return new ArrayList<Friend>(listEmployeeSummariesAlt(deptId, corpId));
    }

    /**
     * 组织架构下获取员工
     *
     * @param type      result_type
     * @param page      current_page
     * @param pageSize  page_size
     * @param version   version
     * @param dpId      dept_id
     * @param currentId 当前的CorpId
     */
    public void requestDeptEmployees(final int type, final int page, final int pageSize, final String version,
                                     final long dpId, final long currentId) {
        // The page is stored before sending, so a 210 reply can ask for the page after it. A
        // JSONException is only printed, and the request still goes out with the fields put before
        // the error.
        this.employeeTreePage = page;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result_type", type);
            jsonObject.put("current_page", page);
            jsonObject.put("page_size", pageSize);
            jsonObject.put("version", version);
            jsonObject.put("dept_id", dpId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.D(LOG_TAG, "XPLogin::CTreeDebug::请求获取部门下的员工: " + jsonObject);
        HttpClientMgr.getInstance().postJson(employeesUrl, jsonObject, null, new MessageListener() {

            @Override
            public void receive(final String jsonString) {
                final EmployeeTreeEntity employeeTree =
                        JSON.parseObject(jsonString, EmployeeTreeEntity.class);
                LogUtil.D(LOG_TAG, "XPLogin::CTreeDebug::请求获取部门下的员工成功 " + employeeTree);
                // Only 200, 210 and 304 are acted on. A reply that parses to another code, or to
                // null, posts nothing for this department.
                if (employeeTree != null) {
                    final int code = employeeTree.getCode();
                    if (code == 200) {
                        handleEmployeeTreeJson(employeeTree, currentId, dpId, jsonString);
                    } else if (code == 210) {
                        handleEmployeeTreeJson(employeeTree, currentId, dpId, jsonString);
                        // Example: page 1 returns 210, so page 1 is buffered, employeeTreePage
                        // becomes 2 and page 2 is requested. A 200 on page 2 flushes both pages
                        // together.
                        employeeTreePage++;
                        requestDeptEmployees(type, employeeTreePage, pageSize, version, dpId, currentId);
                    } else if (code == 304) {
                        // No change on the server: listeners get the code with a count of 0, and
                        // nothing is parsed or stored.
                        HiApplication.getInstance().postEvent(new GetTreeDeptEmployeeEvent(code, dpId, 0));
                    }
                }
            }

            @Override
            public void fail(final int errCode, final String errMsg) {
                LogUtil.e(LOG_TAG, "XPLogin::CTreeDebug::请求获取部门下的员工失败" + " page: " + page + " code: " + errCode);
                // Code 0 and count 0 tell listeners the department's load ended without data.
                HiApplication.getInstance().postEvent(new GetTreeDeptEmployeeEvent(0, dpId, 0));
            }

        });
    }

    /**
     * 查询传入的uid的企业信息
     */
    public void queryCorpInfo(final long uid, final EmployeeCallback callback) {
        // 这里先传2小时
        queryCorpInfoOfUid(uid, 2 * 60 * 60 * 1000, callback);
    }

    /**
     * 保存部门的Json数据
     *
     * @param deptTree 部门Json
     */
    void saveDepartmentTree(final DeptTreeEntity deptTree) {
        // Runs under this object's lock and takes one page at a time. A null department list skips
        // buffering but still reaches the 200 flush. A root title event goes out for each
        // non-empty page; its title is the name of department id 1, or "" when that page lacks it.
        // On 200 every department row is deleted and the whole buffer is written in one go.
        synchronized (EappContactLogic.this) {
            final List<DepartmentEntity> tempList = deptTree.getDepartments();
            final int code = deptTree.getCode();
            if (tempList != null) {
                // 空的部门列表不做任何处理
                if (tempList.size() == 0) {
                    return;
                }
                pendingDepartments.addAll(tempList);
                String rootGroupTitle = "";
                for (DepartmentEntity entity : tempList) {
                    // Department id 1 is taken as the root; refreshRootDepartmentInfo and
                    // getRootDepartment look up the same id.
                    if (entity.getDepartmentId() == 1) {
                        rootGroupTitle = entity.getDepartmentName();
                        break;
                    }
                }
                HiApplication.getInstance().postEvent(new GetGorpInfoEvent(rootGroupTitle));
            }
            if (code == 200) {
                // Example: pages 1 and 2 answer 210 and page 3 answers 200. All three pages are
                // then written together, after the old rows are deleted.
                DepartmentDatabase.getInstance().deleteAll();
                DepartmentDatabase.getInstance().fillFromExisting(pendingDepartments, true);
                LogUtil.d(LOG_TAG, "CTreeDebug::final DB dept size : " + pendingDepartments.size());
                pendingDepartments.clear();
                HiApplication.getInstance().postEvent(new GetTreeDeptEvent(code));
            }
        }
    }

    /**
     * 处理组织架构下员工Json数据
     *
     * @param employeeTree 最外层的Json
     * @param cid          CorpId
     * @param did          当前记录的部门Id
     * @param jsonString   json数据
     */
    void handleEmployeeTreeJson(final EmployeeTreeEntity employeeTree, final long cid, final long did,
                                final String jsonString) {
        // Parses the raw reply again, since the tree entity is used only for its code and version,
        // then saves links and hands the page on. A page with no employees never reaches
        // handleEmployeeTreePage, so it neither buffers, flushes nor posts.
        List<EmployeeJsonEntity> jsonEntities = parseEmployees(jsonString);
        if (jsonEntities != null && jsonEntities.size() > 0) {
            List<EmployeeEntity> employeeEntities = toEmployeeEntities(jsonEntities);
            if (employeeEntities != null && employeeEntities.size() > 0) {
                saveEmployees(employeeEntities, did);
                handleEmployeeTreePage(employeeEntities, cid, did, employeeTree);
            }
        }
    }

    /**
     * 强制从服务器更新员工
     *
     * @param employeeUids 待查询更新的用户ID集合
     * @param force        是否强制从服务器更新
     * @param reset        是否清理上次的查询计数
     */
    public void queryEmployeesAsync(Set<Long> employeeUids, final boolean force, final boolean reset) {
        // Only positive uids are sent. Without force, uids already pending are skipped; with force
        // they are sent again. Example: {5, 0, 7} with 7 pending and force false sends only [5].
        // The reset flag also turns on login tracking, and it resets the counters first so
        // completion counts only this call's batches.
        if (employeeUids == null || employeeUids.size() == 0) {
            return;
        }
        if (CorpLogic.getInstance().isCurrentCorpAuthed() == false) {
            return;
        }
        LogUtil.d(LOG_TAG, "XPLogin::getEmployeesAsync START = " + employeeUids.size());
        final List<Long> list = new ArrayList<>();
        for (Long aLong : employeeUids) {
            if (aLong > 0) {
                if (!force) {
                    if (pendingEmployeeUids.contains(aLong) == false) {
                        pendingEmployeeUids.add(aLong);
                        list.add(aLong);
                    }
                } else {
                    pendingEmployeeUids.add(aLong);
                    list.add(aLong);
                }
            }
        }
        if (list.size() == 0) {
            LogUtil.d(LOG_TAG, "XPLogin::getEmployeesAsync 1. nothing to do.");
            return;
        }
        if (reset) {
            resetEmployeeCounters();
        }
        // Copied into a new list before the worker thread reads it.
        final List<Long> pendingList = new ArrayList<>(list);
        LogUtil.d(LOG_TAG, "XPLogin::getEmployeesAsync END = " + pendingList.size());
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The database lookup runs on the TaskExecutor thread. A null result goes to
                // queryFriendEmployees, which treats it as nothing to do.
                List<EmployeeRequest> employeeRequests = loadEmployeesFromDb(pendingList);
                queryFriendEmployees(employeeRequests, reset);
            }
        });
    }

    /**
     * 获取邀请相关信息
     *
     * @param callback 相关信息回调
     */
    public void getInviteInfo(JSONObject ssoTicket, InviteInfoCallback callback) {
        // Only corp accounts send the request. For any other account the callback is never called.
        if (AccountManager.getInstance().getCurrentAccount().isCorpAccount()) {
            getInviteInfoOfUid(inviteInfoUrl, ssoTicket, callback);
        }
    }

    /**
     * 单个uid查询数据库
     *
     * @param uids uid集合
     * @return DB数据
     */
    List<EmployeeRequest> loadEmployeesFromDb(final List<Long> uids) {
        EmployeeDBUtil helper = EmployeeDBUtil.getInstance();
        if (helper == null) {
            LogUtil.E(LOG_TAG, "04 Get DB helper fail.");
            return null;
        }
        // Uses a fixed one-day window (86,400,000 ms). Unlike queryStaleEmployees, it passes no
        // server time.
        return helper.getEmployeeRequests(uids, 1 * 24 * 60 * 60 * 1000);
    }

    /**
     * Empties only the uid throttle list; lastQueryTime is kept, so the current window keeps
     * running.
     */
    @Override
    public void clearCache() {
        this.recentQueriedUids.clear();
    }

    public EmployeeEntity findEmployeeFromDb(long uid) {
        EmployeeEntity entity = null;
        // Returns null both when there is no helper and when the helper finds no employee for the
        // uid.
        if (EmployeeDBUtil.getInstance() != null) {
            entity = EmployeeDBUtil.getInstance().findEmployee(uid);
        } else {
            LogUtil.E(LOG_TAG, "01 Get DB helper fail.");
        }
        return entity;
    }

    /**
     * 查询自己的勋章
     */
    void queryOwnMedals(long uid) {
        // Builds the same one-uid body as queryMedalsOfUid but does not mark the uid as pending.
        // The reply goes through handleMedalsJson.
        JSONArray jsonParam = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject postObj = new JSONObject();
        try {
            jsonObj.put("uid", uid);
            jsonParam.put(jsonObj);
            postObj.put("param", jsonParam);
        } catch (JSONException e) {
            LogUtil.e(LOG_TAG, "XPLogin::JSONException");
            return;
        }
        LogUtil.i(LOG_TAG, "XPLogin::开始：查询自己度龄勋章");
        HttpClientMgr.getInstance().postJson(medalsUrl, postObj, null, new MessageListener() {

            @Override
            public void receive(final String jsonString) {
                LogUtil.i(LOG_TAG, "XPLogin::查询自己度龄勋章信息成功 ");
                handleMedalsJson(jsonString);
            }

            @Override
            public void fail(final int errCode, final String errMsg) {
                LogUtil.e(LOG_TAG, "XPLogin::查询自己度龄勋章信息失败" + errCode);
            }
        });
    }

    /**
     * 查询当前企业信息
     */
    public void queryOwnCorpAsync(final long uid) {
        // A two-hour freshness window (2*60*60*1000 = 7,200,000 ms). Because it is non-zero, the
        // one-minute throttle applies.
        queryEmployeeOfUid(uid, 2 * 60 * 60 * 1000);
    }

    /**
     * 查询传入uid的度龄勋章
     */
    void queryMedalsOfUid(long uid) {
        JSONArray jsonParam = new JSONArray();
        JSONObject jsonObj = new JSONObject();
        JSONObject postObj = new JSONObject();
        try {
            // Marked before the body is built. Only a failed friend medal batch empties this set.
            pendingMedalUids.add(uid);
            jsonObj.put("uid", uid);
            jsonParam.put(jsonObj);
            postObj.put("param", jsonParam);
        } catch (JSONException e) {
            LogUtil.e(LOG_TAG, "XPLogin::JSONException");
            return;
        }
        LogUtil.i(LOG_TAG, "XPLogin::开始：查询度龄勋章");
        HttpClientMgr.getInstance().postJson(medalsUrl, postObj, null, new MessageListener() {

            @Override
            public void receive(final String jsonString) {
                handleMedalsJson(jsonString);
                LogUtil.i(LOG_TAG, "XPLogin::查询度龄勋章信息成功 ");
            }

            @Override
            public void fail(final int errCode, final String errMsg) {
                LogUtil.e(LOG_TAG, "XPLogin::查询度龄勋章信息失败" + errCode);
            }
        });
    }

    /**
     * Splits the requests into batches of at most 50 and posts each as
     * {"param":[{"ims":...,"uid":...}, ...]}. Null entries are skipped. Each success is handed to
     * handleFriendEmployeesJson and then to queryFriendMedals with the list given here. With
     * tracking on, a null or empty list ends login tracking at once and posts the finish event.
     */
    public void queryFriendEmployees(final List<EmployeeRequest> employeeRequests, final boolean trackLogin) {
        if (employeeRequests == null || employeeRequests.size() == 0) {
            LogUtil.i(LOG_TAG, "XPLogin::结束：查询好友企业员工信息（not need）");
            if (trackLogin) {
                XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.buddyStaffInfo, "end. (not need)");
                XPLoginlogger.xpLoginDone = true;
                XPLoginlogger.resetIfComplete("xploginlog");
                HiApplication.getInstance().postEvent(new GetAllEmployeeFinishEvent());
            }
            return;
        }
        LogUtil.D(LOG_TAG, "XPLogin::开始查询好友企业员工数 = " + employeeRequests.size());
        // Example: 120 requests give batches [0,50), [50,100) and [100,120), so three POSTs and a
        // request count of 3.
        for (int i = 0; i < employeeRequests.size(); ) {
            int end = i + 50;
            if (end > employeeRequests.size()) {
                end = employeeRequests.size();
            }

            List<EmployeeRequest> subList = employeeRequests.subList(i, end);
            // i moves forward before the empty-batch check, so the loop always makes progress.
            i = end;

            if (subList.size() <= 0) {
                continue;
            }
            JSONArray jsonParam = new JSONArray();
            for (EmployeeRequest request : subList) {
                if (request == null) {
                    continue;
                }
                JSONObject jsonObj = new JSONObject();
                try {
                    jsonObj.put("ims", request.getIms());
                    jsonObj.put("uid", request.getUid());
                    jsonParam.put(jsonObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject postObj = new JSONObject();
            try {
                postObj.put("param", jsonParam);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Counted when sent. A batch that throws while building its JSON is still sent with
            // whatever entries were added.
            ++employeeRequestCount;
            LogUtil.D(LOG_TAG, "XPLogin::请求查询好友企业员工");
            HttpClientMgr.getInstance().postJson(employeeQueryUrl, postObj, null, new MessageListener() {

                @Override
                public void receive(final String jsonString) {
                    LogUtil.D(LOG_TAG, "XPLogin::查询好友企业员工信息成功 ");
                    handleFriendEmployeesJson(jsonString, trackLogin);
                    queryFriendMedals(employeeRequests, trackLogin);
                }

                @Override
                public void fail(final int errCode, final String errMsg) {
                    LogUtil.e(LOG_TAG, "XPLogin::查询好友企业员工信息失败" + errCode);
                    ++employeeFailCount;
                    // One failed batch empties the whole pending set, so every uid can be queried
                    // again, including uids whose batches are still in flight.
                    pendingEmployeeUids.clear();// 从服务端获取数据失败，直接清除掉未成功的数据
                }
            });
        }
    }

    /**
     * 查询好友的勋章数据
     */
    void queryFriendMedals(final List<EmployeeRequest> employeeRequests, final boolean trackLogin) {
        // Batches the uids the same way as queryFriendEmployees, with only "uid" in each entry. A
        // JSONException returns at once, so the remaining batches are not sent. The list must not
        // be null.
        for (int i = 0; i < employeeRequests.size(); ) {
            int end = i + 50;
            if (end > employeeRequests.size()) {
                end = employeeRequests.size();
            }

            List<EmployeeRequest> subList = employeeRequests.subList(i, end);
            i = end;

            if (subList.size() <= 0) {
                continue;
            }
            JSONArray jsonParam = new JSONArray();
            JSONObject postObj = new JSONObject();
            try {
                for (EmployeeRequest request : subList) {
                    if (request == null) {
                        continue;
                    }
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("uid", request.getUid());
                    jsonParam.put(jsonObj);
                }
                postObj.put("param", jsonParam);
            } catch (JSONException e) {
                LogUtil.e(LOG_TAG, "XPLogin::JSONException");
                return;
            }

            ++medalRequestCount;
            LogUtil.i(LOG_TAG, "XPLogin::请求批量查询好友企业员工勋章");
            HttpClientMgr.getInstance().postJson(medalsUrl, postObj, null, new MessageListener() {
                @Override
                public void receive(String responseString) {
                    LogUtil.i(LOG_TAG, "XPLogin::请求批量查询好友企业员工勋章成功 ");
                    handleFriendMedalsJson(responseString, trackLogin);
                }

                @Override
                public void fail(int i, String s) {
                    LogUtil.e(LOG_TAG, "XPLogin::请求批量查询好友企业员工勋章失败" + i);
                    // Like employee failures, this is counted whether or not login tracking is on.
                    ++medalFailCount;
                    pendingMedalUids.clear();// 从服务端获取数据失败，直接清除掉未成功的数据
                }
            });
        }
    }

    /**
     * 通过 userid 获取联系人信息
     */
    @Nullable
    @WorkerThread
    public Contact getEmployeeByUserId(@NonNull String userId) {
        // Looks up the employee row whose e_user_id column equals userId and puts the entity into
        // EmployeeCache. It then returns the contact FriendManager holds for that uid, which can
        // be null even when the row exists.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        final EmployeeDBUtil dbUtil = EmployeeDBUtil.getInstance();
        final EmployeeEntity employee = (EmployeeEntity) dbUtil.findOneWhere("e_user_id=?", new String[]{userId});
        if (employee != null) {
            final EmployeeCache cache = EmployeeCache.getInstance();
            cache.put(employee);
            return FriendManager.getInstance().findContact(employee.getUid());
        } else {
            return null;
        }
    }

    /**
     * The contacts of the given user ids that are stored locally, in the given order; unknown
     * ids are skipped.
     */
    @WorkerThread
    public List<Contact> getEmployees(List<String> userIds) {
        List<Contact> contacts = new ArrayList<>();
        // Each id runs its own database lookup, so the cost grows with the list.
        for (String userId : userIds) {
            Contact contact = getEmployeeByUserId(userId);
            if (contact != null) {
                contacts.add(contact);
            }
        }
        return contacts;
    }

    /**
     * The JSON list is cleared once converted, since its data now lives in the new entities. A
     * GetEmployeeEvent and a cache put happen only when exactly one employee is left after
     * handleEmployees. Example: a reply holding only the current user with code 200 gets that
     * entry removed, so the list is empty and only GetMyselfEmployeeInfoEvent is posted.
     */
    void handleEmployeeJson(final String jsonString) {
        List<EmployeeJsonEntity> list = parseEmployees(jsonString);
        if (list != null) {
            List<EmployeeEntity> employeeEntityList = toEmployeeEntities(list);
            list.clear();
            handleEmployees(employeeEntityList, false);
            if (employeeEntityList != null && employeeEntityList.size() == 1) {
                EmployeeEntity employee = employeeEntityList.get(0);
                GetEmployeeEvent event = new GetEmployeeEvent();
                event.setEmployee(employee);
                EmployeeCache.getInstance().put(employee);
                HiApplication.getInstance().postEvent(event);
            }
        }
    }

    /**
     * Acts only on replies with exactly one entry. The medal list and its JSON are captured before
     * handleMedals, which can remove that entry from the list. The captured object is then used to
     * update the cached employee and post an event.
     */
    void handleMedalsJson(final String jsonString) {
        List<MedalsDataEntity> list = parseMedals(jsonString);
        if (list != null && list.size() == 1) {
            MedalsDataEntity medalsDataEntity = list.get(0);
            List<MedalsEntity> medalsEntities = medalsDataEntity.getMedalsEntityList();
            String medalsJson = JSON.toJSONString(medalsDataEntity.getMedalsEntityList());
            handleMedals(list, false);
            if (medalsEntities != null && medalsEntities.size() == 1) {
                EmployeeEntity employeeEntity = EmployeeCache.getInstance().getOrLoad(medalsDataEntity.getUid());
                if (employeeEntity != null) {
                    employeeEntity.setMedals(medalsJson);
                    GetEmployeeEvent event = new GetEmployeeEvent();
                    event.setEmployee(employeeEntity);
                    HiApplication.getInstance().postEvent(event);
                }
            }
        }
    }

    /**
     * Returns the first employee left after handleEmployees. It returns null when the reply is
     * empty or unparseable, or when the only entry was the current user's and was moved to the
     * account.
     */
    EmployeeEntity parseSingleEmployee(final String jsonString) {
        List<EmployeeJsonEntity> list = parseEmployees(jsonString);
        if (list != null) {
            List<EmployeeEntity> employeeEntityList = toEmployeeEntities(list);
            list.clear();
            handleEmployees(employeeEntityList, false);
            if (employeeEntityList != null && employeeEntityList.size() > 0) {
                return employeeEntityList.get(0);
            }
        }
        return null;
    }

    /**
     * 请求部门的树形结构
     *
     * @param type     result_type
     * @param page     current_page
     * @param pageSize page_size
     */
    public void requestDeptTree(final int type, final int page, final int pageSize) {
        // Only for an authenticated corp, with at most one chain at a time. The saved tree version
        // is sent so the server can answer 304. The version is saved only after a 200 page, so a
        // chain that stops part way asks again with the old version next time.
        if (CorpLogic.getInstance().isCurrentCorpAuthed()) {
            if (deptTreeLoading) {
                return;
            }
            deptTreeLoading = true;
            final String version = PreferenceUtil.getDeptTreeVersion();
            this.deptTreePage = page;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("result_type", type);
                jsonObject.put("current_page", page);
                jsonObject.put("page_size", pageSize);
                jsonObject.put("version", version);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            LogUtil.D(LOG_TAG, "XPLogin::CTreeDebug::请求获取当前用户可见的组织架构树 " + jsonObject);
            HttpClientMgr.getInstance().postJson(deptTreeUrl, jsonObject, null, new MessageListener() {

                @Override
                public void receive(final String jsonString) {
                    final DeptTreeEntity deptTree = JSON.parseObject(jsonString, DeptTreeEntity.class);
                    if (deptTree != null) {
                        LogUtil.D(LOG_TAG, "XPLogin::CTreeDebug::请求获取当前用户可见的组织架构树成功 " + page + " "
                                + deptTree);
                        final int code = deptTree.getCode();
                        if (code == 200) {
                            saveDepartmentTree(deptTree);
                            // Saved after the departments are written. If writing fails, the next
                            // request still carries the old version.
                            PreferenceUtil.saveDeptTreeVersion(deptTree.getVersion());
                            deptTreeLoading = false;
                        } else if (code == 210) {
                            saveDepartmentTree(deptTree);
                            deptTreePage++;
                            // 放开加载标记，否则下一页请求会被直接跳过
                            deptTreeLoading = false;
                            requestDeptTree(type, deptTreePage, pageSize);
                        } else if (code == 304) {
                            HiApplication.getInstance().postEvent(new GetTreeDeptEvent(304));
                            deptTreeLoading = false;
                        } else {
                            deptTreeLoading = false;
                        }
                    } else {
                        LogUtil.e(LOG_TAG, "XPLogin::CTreeDebug::请求获取当前用户可见的组织架构树失败 json null. " + page);
                        deptTreeLoading = false;
                    }
                }

                @Override
                public void fail(final int errCode, final String errMsg) {
                    LogUtil.e(LOG_TAG, "XPLogin::CTreeDebug::请求获取当前用户可见的组织架构树失败" + " page: " + page + " code: " + errCode);
                    // The event without a code tells listeners the tree request failed at the
                    // transport level, as opposed to the 304 event above.
                    HiApplication.getInstance().postEvent(new GetTreeDeptEvent());
                    deptTreeLoading = false;
                }

            });
        }
    }

    /**
     * 查询得到员工信息的Json后的操作
     *
     * @param jsonString json数据
     * @param trackLogin 是否在进行LoginLog
     */
    void handleFriendEmployeesJson(final String jsonString, final boolean trackLogin) {
        // Friend replies keep the current user's entry in the list and skip cleanup per batch.
        // GetAllEmployeeEvent is posted when any employees came back. With tracking on, the
        // success counter goes up and completion is checked.
        List<EmployeeJsonEntity> jsonEntities = parseEmployees(jsonString);
        if (jsonEntities != null) {
            List<EmployeeEntity> employeeEntities = toEmployeeEntities(jsonEntities);
            jsonEntities.clear();
            handleEmployees(employeeEntities, true);
            if (employeeEntities != null && employeeEntities.size() > 0) {
                HiApplication.getInstance().postEvent(new GetAllEmployeeEvent());
            }
        }

        if (trackLogin) {
            ++employeeSuccessCount;
            // Example: three batches sent, one already failed, and this is the second success, so
            // 3 == 2 + 1. The corp's links are cleaned, login tracking is marked done, the finish
            // event is posted and the counters are reset.
            if (employeeRequestCount == employeeSuccessCount + employeeFailCount) {
                cleanEmployeeAndDepartment();
                LogUtil.i(LOG_TAG,
                        "XPLogin::结束：查询好友企业员工信息  (suc: " + employeeSuccessCount + " fail: " + employeeFailCount + ")");
                XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.buddyStaffInfo,
                        "end. (suc: " + employeeSuccessCount + ", fail: " + employeeFailCount + ", count: " + employeeRequestCount + ")");
                XPLoginlogger.xpLoginDone = true;
                XPLoginlogger.resetIfComplete("xploginlog");
                HiApplication.getInstance().postEvent(new GetAllEmployeeFinishEvent());
                // 查询好友员工信息成功，清零并重置状态，准备下一次查询
                resetEmployeeCounters();
            }
        }
    }

    /**
     * 查询得到好友勋章的json之后的操作
     *
     * @param jsonString json数据
     * @param trackLogin 是否有统计用户登录的
     */
    void handleFriendMedalsJson(final String jsonString, final boolean trackLogin) {
        // Friend medal entries are stored with the current user's entry left in the list.
        // GetAllEmployeeEvent is posted when the list is non-empty. With tracking on, the finish
        // event and a counter reset follow once every medal batch has answered.
        List<MedalsDataEntity> list = parseMedals(jsonString);
        if (list != null) {
            handleMedals(list, true);
            if (list.size() > 0) {
                HiApplication.getInstance().postEvent(new GetAllEmployeeEvent());
            }
        }

        if (trackLogin) {
            ++medalSuccessCount;
            if (medalRequestCount == medalSuccessCount + medalFailCount) {
                LogUtil.i(LOG_TAG, "XPLogin::结束：查询好友企业员工勋章信息  (suc: " + medalSuccessCount + " fail: " + medalFailCount + ")");
                // The same finish event is posted by the employee path, so listeners can get it
                // once for employees and once for medals.
                HiApplication.getInstance().postEvent(new GetAllEmployeeFinishEvent());
                resetMedalCounters();
            }
        }
    }

    public List<EmployeeEntity> getAllEmployees(){
        // Direct read of every stored employee through the database helper.
        return EmployeeDBUtil.getInstance().listAllEmployees();
    }

    /**
     * 清空员工数据计数
     */
    void resetEmployeeCounters() {
        // Also run before a tracked login batch and after the tracked employee batches complete,
        // so counts from an earlier round never meet the current one.
        employeeRequestCount = 0;
        employeeSuccessCount = 0;
        employeeFailCount = 0;
    }

    /**
     * Starts the next login's queries from zero: clears the employee and medal counters.
     */
    void resetState() {
        resetEmployeeCounters();
        resetMedalCounters();
    }

    /**
     * 清空勋章数据计数
     */
    void resetMedalCounters() {
        // Called when the tracked medal batches complete and when login tracking starts.
        medalRequestCount = 0;
        medalSuccessCount = 0;
        medalFailCount = 0;
    }

    /**
     * 获取邀请相关信息
     *
     * @param url   url
     * @param cb    相关信息回调
     */
    private void getInviteInfoOfUid(final String url, final JSONObject params, final InviteInfoCallback cb) {
        // Posts the caller's params, such as the SSO ticket, to url. On a 200 code the "data"
        // object is saved as a string in the corp_manager_info column of the current corp's row.
        // The finally block gives the callback the status code and that string, or "" for other
        // codes, even when parsing throws. An empty reply returns before it, so the callback is
        // not called.
        HttpClientMgr.getInstance().postJson(url, params, null, new MessageListener() {

            @Override
            public void receive(final String jsonString) {
                int statusCode = 0;
                String corp_manager_info = "";
                LogUtil.d(LOG_TAG, "getInviteInfo :: Response: " + jsonString);
                if (!StringUtils2.isNotEmpty(jsonString)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(jsonString);
                    statusCode = jsonObject.optInt("code");
                    if (200 == statusCode) {
                        corp_manager_info = jsonObject.optJSONObject("data").toString();
                        ContentValues values = new ContentValues();
                        values.put("corp_manager_info", corp_manager_info);
                        CorpDatabase.getInstance()
                                .updateById(values, "_id", AccountManager.getInstance().getCurrentAccount().getCorpId());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.d(LOG_TAG, "getInviteInfo :: parse failed");
                } finally {
                    cb.onGetInviteInfo(statusCode, corp_manager_info);
                }
            }

            @Override
            public void fail(final int errCode, final String errMsg) {
                LogUtil.d(LOG_TAG, "getInviteInfo :: get response failed");
                // Transport failure: the callback gets the transport error code and null, which
                // callers can tell apart from the "" of a non-200 reply.
                cb.onGetInviteInfo(errCode, null);
            }
        });
    }

    /**
     * 查询管理员权限
     */
    void queryManageAuthority() {
        // Runs only for corp accounts. Authority 1 counts only when the menu has a non-empty
        // apply_list URL. A value of 0 or 1 is saved to the corp row and posted; any other value
        // is ignored. Example: {"authority":1} with no menu does nothing, while a missing
        // "authority" reads as 0 through optInt.
        if (AccountManager.getInstance().getCurrentAccount().isCorpAccount()) {
            HttpClientMgr.getInstance().get(inviteAuthorityUrl, (Map<String, String>) null,
                    (HttpHeader[]) null,
                    (BaseCallback) new MessageListener() {
                        @Override
                        public void receive(String response) {
                            LogUtil.d(LOG_TAG, "getManageAuthority :: Response: " + response);
                            if (StringUtils2.isNotEmpty(response)) {
                                try {
                                    JSONObject jSONObject = new JSONObject(response);
                                    int authority = jSONObject.optInt("authority");
                                    String applicationUrl = "";
                                    JSONObject menuObject = jSONObject.optJSONObject("menu");
                                    if (menuObject != null) {
                                        applicationUrl = menuObject.optString("apply_list");
                                    }
                                    if (authority == 1 && !StringUtils2.isNotEmpty(applicationUrl)) {
                                        return;
                                    }
                                    if (authority == 0 || authority == 1) {
                                        ContentValues contentValues = new ContentValues();
                                        contentValues.put("corp_is_manager", Integer.valueOf(authority));
                                        contentValues.put("corp_application_url", applicationUrl);
                                        CorpDatabase.getInstance()
                                                .updateById(contentValues, "_id", AccountManager.getInstance().getCurrentAccount().getCorpId());
                                        HiApplication.getInstance().postEvent(new GetManageAuthorityEvent(authority, applicationUrl));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    LogUtil.d(LOG_TAG, "getManageAuthority :: parse failed");
                                }
                            }
                        }

                        @Override
                        public void fail(int i, String str) {
                            LogUtil.d(LOG_TAG, "getManageAuthority :: get response failed");
                        }
                    });
        }
    }

    /**
     * 刷新根部门信息
     */
    public void refreshRootDepartmentInfo() {
        // Posts the root's name only when a department row with _id 1 exists; otherwise nothing is
        // posted.
        DepartmentDatabase departmentDatabase = DepartmentDatabase.getInstance();
        DepartmentEntity departmentEntity =
                (DepartmentEntity) departmentDatabase.findOneWhere("_id=?", new String[]{"1"});
        if (departmentEntity != null) {
            GetGorpInfoEvent event = new GetGorpInfoEvent(departmentEntity.getDepartmentName());
            HiApplication.getInstance().postEvent(event);
        }
    }

    /**
     * 获取根部门实体
     */
    public DepartmentEntity getRootDepartment() {
        DepartmentDatabase departmentDatabase = DepartmentDatabase.getInstance();
        // Null when the department tree has not been saved yet.
        return (DepartmentEntity) departmentDatabase.findOneWhere("_id=?", new String[]{"1"});
    }

    /**
     * 获取企业根部门
     */
    public DepartmentEntity getCorpRootDepartment() {
        // Returns the first department listed on the current user's employee record, in the order
        // its department JSON gives. Null when there is no account, no employee, no departments or
        // a null first entry.
        UserAccount account = AccountManager.getInstance().getCurrentAccount();
        if (account == null) {
            return null;
        }
        if (account.getEmployee() == null) {
            return null;
        }
        EmployeeEntity entity = account.getEmployee();
        List<DepartmentEntity> departmentEntities = entity.parseAndGetDepartmentEntities();
        if (departmentEntities == null || departmentEntities.size() <= 0) {
            return null;
        }
        if (departmentEntities.get(0) == null) {
            return null;
        }
        return departmentEntities.get(0);
    }

    public void clearEmployeeCache() {
        // Empties only the public employeeCache map; the database and EmployeeCache are untouched.
        employeeCache.clear();
    }

    /**
     * 清除企业员工数据: drops the employees held in memory once the corp's authentication is
     * withdrawn, so nothing of the corp shows until it is granted again.
     */
    public void clearData() {
        // Clears only in-memory state: the employeeCache map, the throttle list and EmployeeCache.
        // Database rows, counters and the pending uid sets are left as they are.
        clearEmployeeCache();
        clearCache();
        EmployeeCache.getInstance().clear();
    }

    /**
     * 清除不该在企业下的人和部门
     */
    void cleanEmployeeAndDepartment() {
        // Runs after each own-employee reply and after the last tracked friend batch, using the
        // current account's corp id.
        LogUtil.D(LOG_TAG, "XPLogin::cleanEmployeeAndDepartment");
        // Deletes the current corp's employee-department links whose employee is not stored for
        // that corp.
        EmployeeDepartmentDao.getInstance().deleteByCorp(AccountManager.getInstance().getCorpId());
    }

    /**
     * Runs only for an authenticated corp. Both counter sets are reset before any batch is posted
     * so completion counting starts at zero. The stale-employee lookup runs on the calling thread,
     * while the query for the user's own corp data runs on a TaskExecutor thread.
     */
    void startQueryBuddyStaffInfo() {
        if (CorpLogic.getInstance().isCurrentCorpAuthed()) {
            // 记录员工信息查询开始
            XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.buddyStaffInfo,
                    "begin query buddys staff info");
            resetEmployeeCounters();
            resetMedalCounters();
            queryFriendEmployees(queryStaleEmployees(), true);
            queryOwnCorpAsync(AccountManager.getInstance().getCurrentUid());
            EmployeeGateLogic.setFriendInfoReady(false);
        }
    }

    /**
     * 查询邀请信息的回调接口
     */
    public interface InviteInfoCallback {
        /**
         * code holds the reply's status code, or the transport error code. jsonString is "" when
         * the status is not 200 and null on transport failure.
         */
        void onGetInviteInfo(int code, @Nullable String jsonString);
    }
}
