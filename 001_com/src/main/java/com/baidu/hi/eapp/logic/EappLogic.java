/*
 * Syncs enterprise apps and public accounts with the server, stores them through the DAO classes,
 * and opens an app according to its type. fetchEapps posts the stored sub md5 to the ids endpoint.
 * processNewEappsResponse saves the returned md5 and marks local rows invalid.
 * processNewEappAndPublicDetailResponse revalidates the listed ids and requests the changed ones
 * in batches of 20, and processEappResponse merges and saves each batch. The sub md5 is saved only
 * when a sync finishes, so an unfinished sync is retried in full. Other methods read extension
 * points for chat menus, file sending and search, and reorder usual apps.
 */
package com.baidu.hi.eapp.logic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.BaseBridgeActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.activities.Share;
import com.baidu.hi.beep.auth.BeepLogic;
import com.baidu.hi.bean.command.BaseCommand;
import com.baidu.hi.bean.command.QueryStatusDataCommand;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.bean.response.BaseResponse;
import com.baidu.hi.bean.response.QueryStatusDataResponse;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.common.refresh.SelfStaffInfoQuery;
import com.baidu.hi.db.BaseDao;
import com.baidu.hi.db.WebCacheDBUtil;
import com.baidu.hi.debug.WebAppLogger;
import com.baidu.hi.debug.XPLoginlogger;
import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.database.PublicAccountDBUtil;
import com.baidu.hi.eapp.entity.EappAgentEntity;
import com.baidu.hi.eapp.entity.EappCategory;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.EappEditedResult;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.PublicRefEntity;
import com.baidu.hi.eapp.entity.json.EappAndPublicComplexJsonEntity;
import com.baidu.hi.eapp.entity.json.EappCategoryJsonEntity;
import com.baidu.hi.eapp.entity.json.EappExtensionEntity;
import com.baidu.hi.eapp.entity.json.EappIdsJsonEntity;
import com.baidu.hi.eapp.entity.json.PublicIdsJsonEntity;
import com.baidu.hi.eapp.event.ChangeStateEvent;
import com.baidu.hi.eapp.event.GetAllEappEvent;
import com.baidu.hi.eapp.event.GetAllPublicAccountEvent;
import com.baidu.hi.eapp.event.GetCorpEvent;
import com.baidu.hi.eapp.event.GetEappFinishEvent;
import com.baidu.hi.eapp.event.GetPublicAccountsEvent;
import com.baidu.hi.eapp.event.SearchEappEvent;
import com.baidu.hi.eapp.event.UpdateEappViewEvent;
import com.baidu.hi.eapp.logreport.EappReport;
import com.baidu.hi.eapp.view.EappDetailActivity;
import com.baidu.hi.eapp.viewtype.EappViewType;
import com.baidu.hi.email.R;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.file.bos.util.FileDigestUtil;
import com.baidu.hi.file.data.bean.FileAppChooseItem;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;
import com.baidu.hi.logic.VerifyBoxLogic;
import com.baidu.hi.logic.AgentInfoLogic;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.SdUrlManager;
import com.baidu.hi.luckymoney.Loading;
import com.baidu.hi.menu.ChatMenuBuilder;
import com.baidu.hi.message.richmedia.ActionItem;
import com.baidu.hi.net2.CommandListener;
import com.baidu.hi.net2.NetManager;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.task.logics.TaskLogic;
import com.baidu.hi.utils.AppStateUtil;
import com.baidu.hi.utils.AppVersionUtil;
import com.baidu.hi.utils.LocalLogForwarder;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MatchUtil;
import com.baidu.hi.utils.NetworkUtil2;
import com.baidu.hi.utils.StringUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.utils.WebAppLogReport;
import com.baidu.hi.webapp.core.webview.views.HiAppActivity_;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EappLogic implements CommandListener {

    static final String TAG = EappLogic.class.getSimpleName();
    /**
     * App endpoints, each built on the shared server root. The v3 ids, get and usual-set paths
     * drive the list sync and usual-app edits; only addUrl, deleteUrl and getUrl are visible
     * outside this class.
     */
    public static final String addUrl = Constant.EAPP_SERVER + "app/add";
    public static final String deleteUrl = Constant.EAPP_SERVER + "app/delete";
    private static final String searchUrl = Constant.EAPP_SERVER + "app/search";
    private static final String listUrl = Constant.EAPP_SERVER + "app/list";
    private static final String hideRemoveUrl = Constant.EAPP_SERVER + "app/hide/remove";
    private static final String newRemoveUrl = Constant.EAPP_SERVER + "app/new/remove";
    private static final String idsUrl = Constant.EAPP_SERVER + "v3/app/ids";
    private static final String usualSetUrl = Constant.EAPP_SERVER + "v3/app/usual/set";
    public static final String getUrl = Constant.EAPP_SERVER + "v3/app/get";

    /**
     * Public account endpoints, built on the same server root as the app endpoints.
     */
    private static final String publicAccountGetUrl = Constant.EAPP_SERVER + "public_account/get";
    private static final String publicAccountSuggestUrl = Constant.EAPP_SERVER + "public_account/suggest";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile EappLogic instance = null;
    /**
     * Set to true just before an app activity is started by openEapp.
     */
    private boolean launching = false;
    /**
     * Agent id of the app most recently passed to openEapp. It is recorded before any launch
     * checks, so it changes even when the launch is later skipped or fails.
     */
    private long lastAgentId;
    private List<EappCategoryJsonEntity> categories;
    /**
     * List md5 from the latest ids response, kept in memory so the detail stage can save it as the
     * sub md5 once the whole sync has been processed.
     */
    private String md5;

    /**
     * The corp-info query currently running; onResponse forwards query-status responses to it, and
     * startEappSync replaces it.
     */
    private XpLoginTask xpLoginTask;

    /**
     * Per-agent-id cache used only by getEappByCorp. It holds one entity per agent id whatever its
     * corp, so every hit rechecks the corp id.
     */
    private final LongSparseArray<EappEntity> entityCache = new LongSparseArray<>();

    /**
     * Reads the cache first and goes to the database when the entry is missing or belongs to
     * another corp. A database hit overwrites the cached entry, so alternating corps for one agent
     * id reloads every time; a database miss returns null and leaves the cache as it was.
     */
    public EappEntity getEappByCorp(long agentId, long corpId) {
        EappEntity result = entityCache.get(agentId);
        if (result == null || result.getCorpId() != corpId) {
            result = EappDao.getInstance().getEappByAgentIdAndCorpId(agentId, corpId);
            if (result != null) {
                entityCache.put(agentId, result);
            }
        }

        return result;
    }

    private EappLogic() {
    }

    /**
     * Linear search by agent id that tries listAll before listNativeShow, so an id found in both
     * lists comes from listAll; returns null when neither list holds it.
     */
    private EappEntity findByAgentId(long agentId, List<EappEntity> listNativeShow, List<EappEntity> listAll) {
        for (EappEntity item : listAll) {
            if (item.getAgentId() == agentId) {
                return item;
            }
        }
        for (EappEntity item : listNativeShow) {
            if (item.getAgentId() == agentId) {
                return item;
            }
        }
        return null;
    }

    /* 根据agent_id更新 class_id，spec_class_id */
    private EappEntity applyClassAndNew(EappEntity eappEntity, List<Long> newList) {
        // Class ids come from every stored category whose agent list has this id. With one id it
        // becomes the class id, and also the spec class id when it is 1. With two ids, the one
        // equal to 1 becomes the spec class id and the other the class id. Two ids without a 1, or
        // three or more ids, leave both fields as they were.
        List<Integer> classIds = getClassIds(eappEntity.getAgentId());
        if (classIds.size() == 1) {
            eappEntity.setClassId(classIds.get(0));
            // An app listed in the usual class (1) alone is still a usual app.
            eappEntity.setSpecClassId(classIds.get(0) == 1 ? 1 : 0);
        } else if (classIds.size() == 2) {
            if (classIds.get(0) == 1) {
                eappEntity.setSpecClassId(classIds.get(0));
                eappEntity.setClassId(classIds.get(1));
            } else if (classIds.get(1) == 1) {
                eappEntity.setSpecClassId(classIds.get(1));
                eappEntity.setClassId(classIds.get(0));
            }
        }

        // A null list leaves the new flag untouched; otherwise the flag is true exactly when the
        // list holds the agent id, which is boxed to Long for the contains test.
        if (newList != null) {
            LogUtil.d(TAG, "-----eapplogic.processEappAndPublicResponseFromGet-----"
                    + " set new: " + newList.toString());
            if (!newList.contains(eappEntity.getAgentId())) {
                eappEntity.setNew(false);
            } else {
                eappEntity.setNew(true);
            }
        }

        return eappEntity;
    }

    /**
     * Returns the first contact_selector extension whose function list has forwardFunc, or null.
     * The raw extension string is checked first, so an empty or "[]" value returns before the
     * extension list is read.
     */
    public static EappExtensionEntity findContactSelectorExtension(EappEntity entity, int forwardFunc) {
        EappExtensionEntity result = null;

        if (entity == null) {
            LogUtil.D(TAG, "entity is null");
            return null;
        }

        if (TextUtils.isEmpty(entity.getExtension()) || entity.getExtension().equals("[]")) {
            return null;
        }

        for (EappExtensionEntity item : entity.getExtensions()) {
            if ("contact_selector".equals(item.getExtPoint())
                    && item.getExtFuncs() != null && item.getExtFuncs().contains(forwardFunc)) {
                LogUtil.d(TAG, "app: " + entity.toString());
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * This loop does not break, so when several contact_selector extensions match, the action url
     * of the last one wins, and a match with null args keeps the earlier value. With no match the
     * empty string is returned.
     */
    private String findContactSelectorUrl(EappEntity entity, int forwardFunc) {
        String actionUrl = "";

        if (entity == null) {
            return actionUrl;
        }

        if (TextUtils.isEmpty(entity.getExtension()) || entity.getExtension().equals("[]")) {
            return actionUrl;
        }

        for (EappExtensionEntity item : entity.getExtensions()) {
            if ("contact_selector".equals(item.getExtPoint())
                    && item.getExtFuncs() != null && item.getExtFuncs().contains(forwardFunc)) {
                LogUtil.d(TAG, "app: " + entity.toString());
                if (item.getExtArgs() != null) {
                    actionUrl = item.getExtArgs().getActionUrl();
                }
            }
        }

        return actionUrl;
    }

    /**
     * First-match search like findContactSelectorExtension, but at the msg_menu point.
     */
    private EappExtensionEntity findMsgMenuExtension(EappEntity entity, int forwardFunc) {
        EappExtensionEntity result = null;

        if (entity == null) {
            LogUtil.D(TAG, "entity is null");
            return null;
        }

        if (TextUtils.isEmpty(entity.getExtension()) || entity.getExtension().equals("[]")) {
            return null;
        }

        for (EappExtensionEntity item : entity.getExtensions()) {
            if ("msg_menu".equals(item.getExtPoint())
                    && item.getExtFuncs() != null && item.getExtFuncs().contains(forwardFunc)) {
                LogUtil.d(TAG, "app: " + entity.toString());
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * msg_menu lookup with the function fixed at 3, the same function that sendFileToApp and
     * sendFilesWithDialog use for msg_menu urls. It is static so that ExtensionMenuTask can call
     * it without the instance.
     */
    static EappExtensionEntity findMsgMenuShortcut(EappEntity entity) {
        EappExtensionEntity result = null;

        if (entity == null) {
            LogUtil.D(TAG, "entity is null");
            return null;
        }

        if (TextUtils.isEmpty(entity.getExtension()) || entity.getExtension().equals("[]")) {
            return null;
        }

        for (EappExtensionEntity item : entity.getExtensions()) {
            if ("msg_menu".equals(item.getExtPoint())
                    && item.getExtFuncs() != null && item.getExtFuncs().contains(3)) {
                LogUtil.d(TAG, "app: " + entity.toString());
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Matches on the extension point alone and ignores functions. point must not be null, because
     * equals is called on it.
     */
    private EappExtensionEntity findExtensionByPoint(EappEntity entity, String point) {
        EappExtensionEntity result = null;

        if (entity == null) {
            LogUtil.D(TAG, "entity is null");
            return null;
        }

        if (TextUtils.isEmpty(entity.getExtension()) || entity.getExtension().equals("[]")) {
            return null;
        }

        for (EappExtensionEntity item : entity.getExtensions()) {
            if (point.equals(item.getExtPoint())) {
                LogUtil.d(TAG, "app: " + entity.toString());
                result = item;
                break;
            }
        }

        return result;
    }

    /**
     * Returns the default name literal when nothing matches. The name comes from the extension
     * args: the plain name when the locale equals Locale.CHINESE or Locale.CHINA, else the i18n
     * name. Those checks are exact, so a locale such as zh_TW gets the i18n name.
     */
    public static String getExtensionNameByFunc(EappEntity entity, String forwardPosition, int forwardFunc) {
        String name = "未知应用";

        if (entity == null) {
            return name;
        }

        if (TextUtils.isEmpty(entity.getExtension()) || entity.getExtension().equals("[]")) {
            return name;
        }

        // 多个匹配时取最后一个
        for (EappExtensionEntity item : entity.getExtensions()) {
            if (forwardPosition.equals(item.getExtPoint())
                    && item.getExtFuncs() != null && item.getExtFuncs().contains(forwardFunc)) {
                LogUtil.d(TAG, "app: " + entity.toString());
                if (item.getExtArgs() != null) {
                    Locale locale = HiApplication.getLocale();
                    if (Locale.CHINESE.equals(locale) || Locale.CHINA.equals(locale)) {
                        name = item.getExtArgs().getName();
                    } else {
                        name = item.getExtArgs().getI18nName();
                    }
                }
            }
        }

        return name;
    }

    /**
     * Run by editEappsWithCallback after the server accepts an edit and before
     * EditCallback.onEditSuccess, so local writes happen only after a confirmed edit.
     */
    static interface ChangeCallback {
        void onEditApplied();
    }

    /**
     * getEappDetail and getLocalEappDetail call this on the main thread: onDetail with the stored
     * app, or onFail when the current corp has no app with that agent id.
     */
    public static interface DetailCallback {
        void onDetail(EappEntity detailEntity);

        void onFail();
    }

    /**
     * Finds, on a pool thread, every valid app that has a msg_menu extension with function 3. The
     * result reaches the callback through onPostExecute, which AsyncTask runs on the main thread.
     */
    static class ExtensionMenuTask extends AsyncTask<Integer, Integer, Map<EappEntity, EappExtensionEntity>> {

        private final ExtensionMenuCallback listener;

        ExtensionMenuTask(ExtensionMenuCallback menuCallback) {
            this.listener = menuCallback;
        }

        /**
         * Keys the result by app entity in a HashMap and returns that map, so the caller sees the
         * map's undefined iteration order.
         */
        protected Map<EappEntity, EappExtensionEntity> loadExtensions(Integer... params) {
            List<EappEntity> entities = EappDao.getInstance().getValidEapps();
            Map<EappEntity, EappExtensionEntity> extMap = new HashMap<EappEntity, EappExtensionEntity>();

            for (EappEntity appItem : entities) {
                EappExtensionEntity extension = EappLogic.findMsgMenuShortcut(appItem);
                if (extension != null) {
                    extMap.put(appItem, extension);
                }
            }

            List<Map.Entry<EappEntity, EappExtensionEntity>> sortedMapElements
                    = new ArrayList<>(extMap.entrySet());
            Collections.sort(sortedMapElements,
                    new Comparator<Map.Entry<EappEntity, EappExtensionEntity>>() {
                        @Override
                        public int compare(Map.Entry<EappEntity, EappExtensionEntity> lhs,
                                           Map.Entry<EappEntity, EappExtensionEntity> rhs) {
                            return ToastUtil.compare(lhs.getValue().getExtArgs().getOrder(),
                                    rhs.getValue().getExtArgs().getOrder());
                        }
                    });

            return extMap;
        }

        @Override
        protected Map<EappEntity, EappExtensionEntity> doInBackground(Integer... params) {
            return loadExtensions(params);
        }

        /**
         * An empty map goes to onNoMenus and a non-empty one to onMenus; only one of the two is
         * called.
         */
        protected void deliverResult(final Map<EappEntity, EappExtensionEntity> result) {
            if (result.isEmpty()) {
                listener.onNoMenus();
                return;
            }

            listener.onMenus(result);
        }

        @Override
        protected void onPostExecute(Map<EappEntity, EappExtensionEntity> apps) {
            deliverResult(apps);
        }
    }

    /**
     * Receives the result of loadExtensionMenus on the main thread.
     */
    public static interface ExtensionMenuCallback {
        void onMenus(Map<EappEntity, EappExtensionEntity> extMenus);

        void onNoMenus();
    }

    /**
     * Flattens one app into a search-result row: name, description, logo, md5 under head, agent id
     * under id, match indexes built from matchBytes, the type tag type_eapp and the keyword.
     */
    public static HashMap<String, String> buildSearchParams(@NonNull EappEntity eappEntity,
                                                            String keyWord, byte[] matchBytes) {
        HashMap<String, String> params = new HashMap<>();
        params.put("name", eappEntity.getName());
        params.put("desc", eappEntity.getDescription());
        params.put("logo", eappEntity.getLogo());
        params.put("head", eappEntity.getMd5());
        params.put("id", eappEntity.getAgentId() + "");
        params.put("match_indexs", ContactDataLogic.buildMatchIndexes(matchBytes));
        params.put("match_TYPE", "type_eapp");
        params.put("match_keywords", keyWord);
        return params;
    }

    /**
     * Rows use fixed keys: 40002 is the header divider and apps start at 40003. A positive maxNum
     * caps the rows at 3 and, when there are more than 3 apps, puts a load-more end divider at the
     * next free key; zero or less keeps every app. Example: 5 matches with maxNum 1 give keys
     * 40002, 40003 to 40005, and the end divider at 40006. matchBytesList must be index-aligned
     * with eappEntities; null apps are skipped without using a key.
     */
    public SparseArray<HashMap<String, String>> buildSearchResult(List<EappEntity> eappEntities,
                                                                  String match,
                                                                  List<byte[]> matchBytesList,
                                                                  int maxNum) {

        if (eappEntities == null || eappEntities.size() == 0 || matchBytesList == null) {
            return null;
        }
        SparseArray<HashMap<String, String>> result = new SparseArray<>();
        HashMap<String, String> divide = new HashMap<>();
        divide.put("match_TYPE", "type_eapp_divide");
        int key = 40003;
        result.put(40002, divide);
        int limit = 0;
        if (maxNum > 0) {
            limit = Math.min(eappEntities.size(), 3);
        } else {
            limit = eappEntities.size();
        }
        for (int i = 0; i < limit; ++i) {
            EappEntity entity = eappEntities.get(i);
            if (entity != null) {
                HashMap<String, String> item = buildSearchParams(entity, match, matchBytesList.get(i));
                result.put(key++, item);
            }
        }

        if (maxNum > 0 && eappEntities.size() > 3) {
            divide = new HashMap<>();
            divide.put("match_TYPE", "type_roam_msg_divide_end");
            divide.put("match_load_more_type", "eapp");
            result.put(key, divide);
        }

        return result;
    }

    /**
     * Calls getAllCategories on every call and collects the class id of each category that lists
     * the agent id, in the order the categories are returned.
     */
    private List<Integer> getClassIds(long agentId) {
        List<EappCategoryJsonEntity> categories = EappCategoryDatabase.getInstance().getAllCategories();
        List<Integer> classIds = new ArrayList<Integer>();
        for (EappCategoryJsonEntity category : categories) {
            if (category.getAgentIds().contains(agentId)) {
                classIds.add(category.getClassId());
            }
        }

        return classIds;
    }

    /**
     * Accepts a spec "package;activity;apiLevel" whose third part is at most the device SDK level.
     * Example: "a.b;a.b.Main;21" passes on SDK 23 and fails on SDK 19. Fewer than three parts
     * returns false without notice; a non-numeric level also returns false but shows a long toast
     * on the main thread.
     */
    private boolean isPackageValid(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            String[] packageAttr = packageName.split(";");
            if (packageAttr.length >= 3) {
                try {
                    int requestLevel = Integer.parseInt(packageAttr[2]);
                    int currentLevel = Build.VERSION.SDK_INT;
                    if (currentLevel >= requestLevel) {
                        return true;
                    }
                } catch (Exception e) {
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HiApplication.context, "启动包名配置错误,"
                                    + "包名格式为：\"packageName;activityName;requestApiLevel\"", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }

        return false;
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * check is repeated inside it so only one instance is built.
     */
    public static EappLogic getInstance() {
        if (instance == null) {
            synchronized (EappLogic.class) {
                if (instance == null) {
                    instance = new EappLogic();
                }
            }
        }
        return instance;
    }

    /**
     * Posts GetAllEappEvent through HiApplication.postEvent so listeners reload the app list.
     */
    private void notifyAllEappsChanged() {
        GetAllEappEvent getAllEappEvent = new GetAllEappEvent();
        HiApplication.getInstance().postEvent(getAllEappEvent);
    }

    /* 缓存判断是否有更新 */
    private boolean isEappChanged(EappIdsJsonEntity idsEntity) {
        // Changed when no local row exists or the server lm is newer. Example: local lm 100 with
        // server lm 100 is unchanged, and server lm 101 is changed.
        EappEntity entity = (EappEntity) EappDao.getInstance().get(idsEntity.getAgentId());
        if (entity != null && idsEntity.getLm() <= entity.getLm()) {
            return false;
        }

        return true;
    }

    /* 缓存判断是否有更新 */
    private boolean isPublicChanged(PublicIdsJsonEntity idsEntity) {
        // Same rule as isEappChanged, with the puid checked against the stored public accounts.
        AgentInfo accountEntity = (AgentInfo) PublicAccountDBUtil.getInstance().get(idsEntity.getPuid());
        if (accountEntity != null && idsEntity.getLm() <= accountEntity.getLm()) {
            return false;
        }

        return true;
    }

    /**
     * Maps one server record to an app entity. Status values equal to 1 become true for
     * auth-confirmed and no-password, anything else false. The domain list is joined with a
     * trailing comma, so ["a","b"] becomes "a,b,".
     */
    public EappEntity toEappEntity(EappAndPublicComplexJsonEntity jsonEntity) {
        EappEntity entity = new EappEntity();

        entity.setAgentId(jsonEntity.getAgent_id());
        entity.setCorpId(jsonEntity.getCorp_id());
        entity.setPuid(jsonEntity.getPuid());
        entity.setType(jsonEntity.getType());
        entity.setName(jsonEntity.getName());
        entity.setDescription(jsonEntity.getDescription());
        entity.setLogo(jsonEntity.getLogo());
        entity.setAlerts(jsonEntity.getAlerts());
        entity.setJsPermission(jsonEntity.getJs_permission());
        entity.setOrder(jsonEntity.getOrder());
        entity.setWebUrl(jsonEntity.getWeb_url());
        entity.setFunc(jsonEntity.getFunc());
        entity.setLm(jsonEntity.getLm());
        entity.setAuthConfirmed(jsonEntity.getAuth_confirm_status() == 1);
        entity.setDataCode(jsonEntity.getData_code());
        entity.setAppAgentId(jsonEntity.getApp_agent_id());
        entity.setExtension(jsonEntity.getExtension());
        entity.setClassId(jsonEntity.getClass_id());
        entity.setSpecClassId(jsonEntity.getSpec_class_id());
        entity.setNew(jsonEntity.isNew());
        entity.setNoPassword(jsonEntity.getNopwd_status() == 1);
        entity.setWebCache(jsonEntity.getWeb_cache());

        if (jsonEntity.getDomain() != null) {
            StringBuilder sb = new StringBuilder();
            for (String item : (List<String>) (List) jsonEntity.getDomain()) {
                sb.append(item).append(",");
            }
            entity.setDomain(sb.toString());
        }

        // Android type 3 takes the android_* fields and drops to app type -1 when its package spec
        // fails isPackageValid. Type 4 takes the android_* fields unchecked. Any other type takes
        // the frame_* fields, and path is left unset.
        int androidType = jsonEntity.getAndroid_type();
        switch (androidType) {
            case 3:
                if (isPackageValid(jsonEntity.getAndroid_pkg_name())) {
                    entity.setAppType(jsonEntity.getAndroid_type());
                } else {
                    entity.setAppType(-1);
                }
                entity.setVersion(jsonEntity.getAndroid_ver());
                entity.setUrl(jsonEntity.getAndroid_url());
                entity.setPath(jsonEntity.getAndroid_pkg_name());
                entity.setMd5(jsonEntity.getAndroid_md5());
                break;
            case 4:
                entity.setAppType(jsonEntity.getAndroid_type());
                entity.setVersion(jsonEntity.getAndroid_ver());
                entity.setUrl(jsonEntity.getAndroid_url());
                entity.setPath(jsonEntity.getAndroid_pkg_name());
                entity.setMd5(jsonEntity.getAndroid_md5());
                break;
            default:
                entity.setAppType(jsonEntity.getFrame_type());
                entity.setVersion(jsonEntity.getFrame_ver());
                entity.setUrl(jsonEntity.getFrame_url());
                entity.setMd5(jsonEntity.getFrame_md5());
                break;
        }

        return entity;
    }

    /**
     * Maps a server record to a public account; the puid becomes the id and the member count
     * always starts at 0.
     */
    AgentInfo toAccountEntity(EappAndPublicComplexJsonEntity jsonEntity) {
        AgentInfo entity = new AgentInfo();

        entity.setId(jsonEntity.getPuid());
        entity.setAgentId(jsonEntity.getAgent_id());
        entity.setCorpId(jsonEntity.getCorp_id());
        entity.setName(jsonEntity.getName());
        entity.setDescription(jsonEntity.getDescription());
        entity.setAvatar(jsonEntity.getPic_url());
        entity.setVerifyInfo(jsonEntity.getVerify_info());
        entity.setBlock(jsonEntity.getBlock());
        entity.setOrder(jsonEntity.getOrder());
        entity.setFormJson(jsonEntity.getProfile());
        entity.setMenuJson(jsonEntity.getMenu());
        entity.setAbility(jsonEntity.getAbility());
        entity.setUpdateTime(jsonEntity.getLast_update_time());
        entity.setLm(jsonEntity.getLm());
        entity.setMemberCount(0);
        entity.setFollowed(jsonEntity.isFollowed());
        return entity;
    }

    /**
     * The list md5 is read from preferences, not from the md5 field.
     */
    private String getMd5() {
        return PreferenceUtil.getEappListMd5();
    }

    private void setLaunching(boolean f) {
        launching = f;
    }

    /**
     * True when any item is an EappCategory header; groupByClass uses this to tell a list with
     * headers from a flat one.
     */
    private boolean hasEappEntity(List<EappViewType> appList) {
        if (appList == null || appList.size() == 0) {
            return false;
        }

        for (EappViewType item : appList) {
            if (item instanceof EappCategory) {
                return true;
            }
        }

        return false;
    }

    /**
     * Detail request entry: the agent id, with the stored lm sent as ims. Records that come back
     * with data_code 304 are skipped by processEappResponse.
     */
    private EappAgentEntity buildAgentEntity(long agentId) {
        EappAgentEntity entity = new EappAgentEntity();

        entity.setAgentId(agentId);
        entity.setIms(EappDao.getInstance().getLmByAgentId(agentId));

        return entity;
    }

    /**
     * ims is always 0 here, unlike buildAgentEntity, which sends the stored lm.
     */
    private PublicRefEntity buildPuidEntity(long puid) {
        PublicRefEntity entity = new PublicRefEntity();

        entity.setIms(0L);
        entity.setPuid(puid);

        return entity;
    }

    /**
     * Replaces the whole category table. Null or empty input returns early and keeps the stored
     * table, so a response without classes does not wipe the categories.
     */
    private void saveCategories(List<EappCategoryJsonEntity> categoryEntities) {
        if (categoryEntities == null || categoryEntities.size() == 0) {
            return;
        }

        EappCategoryDatabase.getInstance().deleteAll();
        EappCategoryDatabase.getInstance().insertAll(categoryEntities);
    }

    /* 与本地已有数据合并状态后入库 */
    private void saveEapps(List<EappEntity> eapps) {
        // eapps must not be null; an empty list returns before any notification is posted.
        if (eapps.size() == 0) {
            return;
        }

        LogUtil.d(TAG, "XPLogin::saveEapp size:" + eapps.size());
        // Stored rows are indexed by agent id so each incoming app can be merged with its local
        // state.
        LongSparseArray<EappEntity> localEapps = new LongSparseArray<>();
        for (EappEntity item : EappDao.getInstance().getAllEapps()) {
            localEapps.put(item.getAgentId(), item);
        }

        for (EappEntity item : eapps) {
            EappEntity local = localEapps.get(item.getAgentId());
            if (local != null) {
                // A higher server version sets state 6; otherwise the stored state carries over.
                // The unread count is kept either way. Example: local version 2 and server version
                // 3 give state 6.
                if (local.getVersion() < item.getVersion()) {
                    item.setState(6);
                    item.setMsgUnreadCount(local.getMsgUnreadCount());
                } else {
                    item.setState(local.getState());
                    item.setMsgUnreadCount(local.getMsgUnreadCount());
                }

                // App types 2 and 4 keep the locally stored path, replacing whatever toEappEntity
                // set.
                if (item.getAppType() == 2 || item.getAppType() == 4) {
                    item.setPath(local.getPath());
                }

                // For record type 3 most fields come from the local row, including name, url,
                // version, state, md5 and corp id. Class id, logo, lm, extension, domain and web
                // cache still come from the server.
                if (item.getType() == 3) {
                    item.setAlerts(local.getAlerts());
                    item.setDescription(local.getDescription());
                    item.setFunc(local.getFunc());
                    item.setJsPermission(local.getJsPermission());
                    item.setAppType(local.getAppType());
                    item.setVersion(local.getVersion());
                    item.setUrl(local.getUrl());
                    item.setName(local.getName());
                    item.setOrder(local.getOrder());
                    item.setPosition(local.getPosition());
                    item.setPuid(local.getPuid());
                    item.setState(local.getState());
                    item.setPath(local.getPath());
                    item.setInvalidate(local.getInvalidate());
                    item.setMsgUnreadCount(local.getMsgUnreadCount());
                    item.setSpecClassId(local.getSpecClassId());
                    item.setMd5(local.getMd5());
                    item.setWebUrl(local.getWebUrl());
                    item.setNew(local.isNew());
                    item.setNoPassword(local.isNoPassword());
                    item.setCorpId(local.getCorpId());
                }
                localEapps.remove(item.getAgentId());
            } else {
                // A new app starts at state 5 for type 1 and at state 1 otherwise; a type-3 app
                // whose package is already installed also starts at 5.
                int state;
                if (item.getAppType() == 1) {
                    state = 5;
                } else {
                    state = 1;
                }
                item.setState(state);
                if (item.getAppType() == 3
                        && isPackageInstalled(HiApplication.context, item.getPackageName())) {
                    item.setState(5);
                }
            }
            // Every app saved here gets invalidate 0, so deleteInvalidEapps keeps it.
            item.setInvalidate(0);
            LogUtil.d(TAG, "---入库的agentid->" + item.getAgentId());
        }

        // Cached icons of these apps' extensions are deleted before the rows are written.
        deleteExtensionIconCache(eapps);
        EappDao.getInstance().saveEapps(eapps);
        WebCacheDBUtil.getInstance().updateCacheConfigs(eapps);
        LogUtil.D(TAG, "after saveEapp list called msg route");
        // After the write, listeners hear in this order: the app-list event, the waiting
        // fetchAppList callbacks (marking the list as fetched), and then the finish event.
        // saveEapps runs for every batch, so the waiting callbacks fire at the first saved batch.
        notifyAllEappsChanged();
        onAppListResult(true);
        HiApplication.getInstance().postEvent(new GetEappFinishEvent());
    }

    /* 删除扩展图标的本地缓存 */
    private void deleteExtensionIconCache(List<EappEntity> eapps) {
        for (EappEntity item : eapps) {
            if (!TextUtils.isEmpty(item.getExtension()) && !item.getExtension().equals("[]")) {
                List<EappExtensionEntity> extensions = item.getExtensions();
                if (extensions != null && extensions.size() != 0) {
                    for (EappExtensionEntity extension : extensions) {
                        if (extension != null) {
                            // The cached icon file is named by the md5 of the icon url with .png,
                            // under the icon cache directory. Null extension entries are skipped,
                            // but each remaining entry must have args.
                            String iconName = StringUtil.toMd5(extension.getExtArgs().getIcon());
                            String iconPath = Constant.EAPP_ICON_CACHE_PATH + iconName + ".png";
                            File file = new File(iconPath);
                            if (file.exists()) {
                                LogUtil.D(TAG, "---delete cache ---- " + iconPath);
                                file.delete();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Null or empty input does nothing and posts no event.
     */
    private void savePublicAccounts(List<AgentInfo> accounts) {
        if (accounts != null && accounts.size() > 0) {
            LogUtil.d(TAG, "XPLogin::saveEPaccount size:" + accounts.size());
            AgentInfoLogic.getInstance().savePublicAccounts(accounts);
            HiApplication.getInstance().postEvent(new GetAllPublicAccountEvent());
        }
    }

    /**
     * Splits a display list into class id → apps in a LinkedHashMap, keeping list order. With no
     * category headers, every app goes under the class id of the first item, provided that item is
     * an app; otherwise the result is empty.
     */
    public Map<Integer, List<EappEntity>> groupByClass(List<EappViewType> groupList) {
        Map<Integer, List<EappEntity>> map = new LinkedHashMap<Integer, List<EappEntity>>();
        if (groupList == null || groupList.size() == 0) {
            return map;
        }

        boolean hasClass = hasEappEntity(groupList);
        if (!hasClass) {
            EappViewType firstItem = groupList.get(0);
            if (firstItem instanceof EappEntity) {
                int classId = ((EappEntity) firstItem).getClassId();
                EappCategory category = new EappCategory();
                category.setClassId(classId);

                List<EappEntity> list = new ArrayList<EappEntity>();
                for (EappViewType item : groupList) {
                    if (item instanceof EappEntity) {
                        list.add((EappEntity) item);
                    }
                }
                map.put(category.getClassId(), list);

                return map;
            }
        }

        // Each header opens a group. An app matching the header by class id or spec class id joins
        // it; any other app closes the group and opens a new one under its own class id. Apps
        // before the first header are dropped, headers with no apps are left out, and a later
        // group with the same id replaces an earlier one.
        EappCategory category = null;
        List<EappEntity> list = null;
        for (EappViewType item : groupList) {
            if (item instanceof EappCategory) {
                if (category != null && list != null) {
                    map.put(category.getClassId(), list);
                }

                category = (EappCategory) item;
                list = null;
                continue;
            }

            if (list == null) {
                list = new ArrayList<EappEntity>();
            }

            if (category == null) {
                continue;
            }

            if (item instanceof EappEntity) {
                boolean isSpec = ((EappEntity) item).getClassId() == category.getClassId()
                        || ((EappEntity) item).getSpecClassId() == category.getClassId();
                if (isSpec) {
                    list.add((EappEntity) item);
                } else {
                    map.put(category.getClassId(), list);
                    category = new EappCategory();
                    category.setClassId(((EappEntity) item).getClassId());
                    list = new ArrayList<EappEntity>();
                    list.add((EappEntity) item);
                }
            }
        }

        if (category != null && list != null) {
            map.put(category.getClassId(), list);
        }

        return map;
    }

    /**
     * Reads the stored app for the current corp on a TaskExecutor thread and sends the outcome to
     * the callback on the main thread.
     */
    public void getEappDetail(final long agentId, final DetailCallback detailCallback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long corpId = AccountManager.getInstance().getCorpId();
                final EappEntity eapp = EappDao.getInstance().getEappByAgentIdAndCorpId(agentId, corpId);
                if (eapp != null) {
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            detailCallback.onDetail(eapp);
                        }
                    });
                } else {
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            detailCallback.onFail();
                        }
                    });
                }
            }
        });
    }

    /**
     * Never returns null; null or empty input gives a new empty list.
     */
    public List<EappCategory> convertCategories(List<EappCategoryJsonEntity> jsonEntities) {
        LogUtil.I(TAG, "JsonToEntityCategories:: ");
        if (jsonEntities == null || jsonEntities.size() == 0) {
            return new ArrayList<EappCategory>();
        }

        List<EappCategory> categories = new ArrayList<EappCategory>();
        for (EappCategoryJsonEntity entity : jsonEntities) {
            EappCategory category = new EappCategory();
            category.setName(entity.getName());
            category.setOrder(entity.getOrder());
            category.setClassId(entity.getClassId());
            category.setAgentIds(entity.getAgentIds());
            categories.add(category);
        }

        return categories;
    }

    /**
     * Adds up unread counts of app items only; headers count nothing. Example: two apps with 2 and
     * 3 unread plus a header give 5.
     */
    public int getUnreadCountSum(List<EappViewType> list) {
        if (list == null || list.isEmpty()) {
            LogUtil.I(TAG, "getMsgUnreadCountSum:: num->" + 0);
            return 0;
        }

        int result = 0;
        for (EappViewType item : list) {
            if (item instanceof EappEntity) {
                result += ((EappEntity) item).getMsgUnreadCount();
            }
        }

        LogUtil.I(TAG, "getMsgUnreadCountSum:: num->" + result);
        return result;
    }

    /**
     * Takes a raw list and skips anything that is not an app. Each app may schedule a background
     * state update through correctNativeState.
     */
    public void correctStates(List list) {
        for (Object obj : list) {
            if (obj instanceof EappEntity) {
                EappEntity entity = (EappEntity) obj;
                correctNativeState(entity);
            }
        }
    }

    /**
     * Starts with no url, so each app type uses its default entry point.
     */
    public void startEapp(Context context, EappEntity entity) {
        startEappWithUrl(context, entity, null);
    }

    /**
     * Type 1 apps flagged no-password go through BeepLogic's third-app verification instead of
     * opening directly. Every other app is opened by agent id, which reloads the entity from the
     * database.
     */
    public void startEappWithUrl(Context context, EappEntity entity, String url) {
        if (context == null || entity == null) {
            return;
        }

        if (entity.isNoPassword() && entity.getAppType() == 1) {
            BeepLogic.getInstance().verifyThirdApp(context, entity.getName(), entity.getAgentId(), url);
        } else {
            openEappByAgentId(context, entity.getAgentId(), url);
        }
    }

    /**
     * 通过消息中的链接打开应用
     *
     * @param context    Context
     * @param urlItem    字段中包含url link, file link, app link等信息
     * @param eappEntity EappEntity
     */
    public void startEappFromUrlItem(Context context, ActionItem urlItem, EappEntity eappEntity) {

        if (urlItem == null || context == null || eappEntity == null) {
            LogUtil.d(TAG, "startEapp null");
            return;
        }
        // getSelector() is dereferenced without a check, so the item must carry a selector.
        String startUrl = urlItem.getSelector().ref;
        if (TextUtils.isEmpty(startUrl)) {
            LogUtil.e(TAG, "startEApp invalid params");
            return;
        }
        LogUtil.d(TAG, "startEApp by urlitem: " + startUrl);
        // Always opens the web container as a root page of type 0 under this app's key, whatever
        // the app's own type.
        Intent intent = new Intent(context, HiAppActivity_.class);
        intent.putExtra("hi_app_url", startUrl);
        intent.putExtra("hiAppKey", "" + eappEntity.getAgentId());
        intent.putExtra("is_root", true);
        intent.putExtra("title", eappEntity.getName());
        intent.putExtra("type", 0);
        context.startActivity(intent);
    }

    /**
     * Describes each existing file (name, size, mime, absolute path as id, md5, sha256) as JSON
     * under "files" and opens the app's contact_selector url for function 2 with it. Missing files
     * are left out without notice, and a missing url shows a failure toast.
     */
    public void sendFilesToApp(Context context, ContentType shareType, List<String> paths, EappEntity eappEntity) {
        List<FileAppChooseItem> list = new ArrayList<>();
        for (String path : paths) {
            if (ContentType.SYS_IMAGE.equals(shareType)) {
                // System-image paths arrive relative and are prefixed with the system image
                // directory before the existence check.
                path = Constant.SYS_IMAGE_PATH + path;
            }
            File file = new File(path);
            if (file.exists()) {
                FileAppChooseItem item = new FileAppChooseItem();
                item.setFileName(file.getName());
                item.setFileSize(file.length());
                item.setMime(FileUtil3.getMimeType(file.getName()));
                item.setFileID(file.getAbsolutePath());
                // md5OfFile gives raw bytes, and null becomes an empty array. ISO-8859-1 maps each
                // byte to exactly one char, so formatMd5 receives the digest bytes unchanged.
                byte[] data = FileDigestUtil.md5OfFile(file);
                if (data == null) {
                    data = new byte[0];
                }
                item.setMd5(StringUtil.formatMd5(new String(data, Charset.forName("ISO-8859-1"))));
                item.setSha256(FileDigestUtil.sha256HexOfFile(file));
                list.add(item);
            }
        }

        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("files", com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(list)));

        LogUtil.d(TAG, "file response: " + json.toString());

        String actionUrl = EappLogic.getInstance().findContactSelectorUrl(eappEntity, 2);
        if (StringUtils2.isNotNull(actionUrl)) {
            Intent intent = new Intent(context, HiAppActivity_.class);
            intent.putExtra("hi_app_url", actionUrl);
            intent.putExtra("hiAppKey", "" + eappEntity.getAgentId());
            intent.putExtra("send_to_app_file_data", json.toString());
            intent.putExtra("is_root", true);
            intent.putExtra("type", 0);
            // NEW_TASK with CLEAR_TASK starts the container in a task of its own and clears any
            // activities already in that task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.send_to_app_send_failure, Toast.LENGTH_SHORT).show();
        }
    }

    // 转发文件给应用
    public void sendFileToApp(Context context, String filePath, EappEntity eappEntity) {
        // Single-file form of sendFilesToApp that opens the msg_menu url for function 3 and sets
        // no task flags.
        List<FileAppChooseItem> list = new ArrayList<>();
        File file = new File(filePath);
        if (file.exists()) {
            FileAppChooseItem item = new FileAppChooseItem();
            item.setFileName(file.getName());
            item.setFileSize(file.length());
            item.setMime(FileUtil3.getMimeType(file.getName()));
            item.setFileID(file.getAbsolutePath());
            byte[] data = FileDigestUtil.md5OfFile(file);
            if (data == null) {
                data = new byte[0];
            }
            item.setMd5(StringUtil.formatMd5(new String(data, Charset.forName("ISO-8859-1"))));
            item.setSha256(FileDigestUtil.sha256HexOfFile(file));
            list.add(item);
        }

        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
        json.put("files", com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(list)));

        LogUtil.d(TAG, "file response: " + json.toString());

        String actionUrl = EappLogic.getInstance().findMsgMenuUrl(eappEntity, 3);
        if (StringUtils2.isNotNull(actionUrl)) {
            Intent intent = new Intent(context, HiAppActivity_.class);
            intent.putExtra("hi_app_url", actionUrl);
            intent.putExtra("hiAppKey", "" + eappEntity.getAgentId());
            intent.putExtra("send_to_app_file_data", json.toString());
            intent.putExtra("is_root", true);
            intent.putExtra("type", 0);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, R.string.send_to_app_send_failure, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks connectivity, then for each chat message asks the server for a session context. On
     * code 200 it opens the app's msg_menu url for function 3 with one file entry that carries the
     * session id and the sender. One progress dialog serves every request and is dismissed by the
     * first response to arrive. Failures only close the dialog, and other codes do nothing
     * further.
     */
    public void sendFilesWithDialog(final Context context, List<ChatMessage2> files,
                                    final EappEntity eappEntity) {

        if (!NetworkUtil2.isConnected()) {
            Toast.makeText(context, context.getString(R.string.chat_net_fail), Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.loading_dialog);
        progressDialog.setCancelable(false);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
        Loading loading = (Loading) progressDialog.findViewById(R.id.loading);
        if (loading != null) {
            loading.startRotation();
            loading.setDesc(R.string.loading);
        }

        for (final ChatMessage2 item : files) {
            // Share files send the file id as both fid and fmd5, with type 3 and subtype 0. Local
            // files send the short file name as fid and fmd5, size 0, type 1 and subtype 4. Any
            // other message sends only the sender and source_type. The sender is the signed-in
            // imid for one's own messages and the sender's imid otherwise.
            com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();

            // build the file data
            if (item.isShareFile()) {
                FShareFile fileShare = item.getShareFile();
                json.put("fname", fileShare.fileName);
                json.put("fsize", fileShare.fileSize);
                json.put("fid", fileShare.fileId);
                json.put("fmd5", fileShare.fileId);
                json.put("ftype", "3");
                json.put("fsubtype", 0);
            } else if (item.isLocalFile()) {
                String fileName = FileUtil3.getFileNameFromPath(item.getFilePath());
                if (StringUtils2.isNull(fileName)) {
                    fileName = FileUtil3.getFileNameFromPath(item.getContent());
                }
                json.put("fname", fileName);
                json.put("fsize", 0);
                json.put("fid", fileName);
                json.put("fmd5", fileName);
                json.put("ftype", "1");
                json.put("fsubtype", 4);
            }

            // build the message sender id
            if (item.isSelfSend()) {
                json.put("fsender", AccountManager.getInstance().getImid());
            } else {
                json.put("fsender", item.getSenderImid());
            }

            json.put("source_type", 1);

            // Shown once, on the first file, after the connectivity check; an empty file list
            // never shows it.
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }

            EnterpriseCloudLogic.getInstance()
                    .requestSessionContext(context, eappEntity.getAgentId(), json, new MessageListener() {
                        @Override
                        public void fail(int errorCode, String errorMsg) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void receive(String body) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            com.alibaba.fastjson.JSONObject response = JSON.parseObject(body);
                            int code = response.getIntValue("code");
                            if (code == 200) {
                                List<FileAppChooseItem> list = new ArrayList<>();
                                FileAppChooseItem chooseItem = new FileAppChooseItem();

                                // file info
                                if (item.isShareFile()) {
                                    FShareFile fileShare = item.getShareFile();
                                    chooseItem.setFileName(fileShare.fileName);
                                    chooseItem.setFileSize(fileShare.fileSize);
                                } else if (item.isLocalFile()) {
                                    // Local files report the full path, or the content, as the
                                    // file name, not the short name sent in the request.
                                    if (StringUtils2.isNotNull(item.getFilePath())) {
                                        chooseItem.setFileName(item.getFilePath());
                                    } else {
                                        chooseItem.setFileName(item.getContent());
                                    }
                                }

                                // session id
                                com.alibaba.fastjson.JSONObject data = response.getJSONObject("data");
                                // A code-200 body must carry a data object with session_id.
                                String sessionId = data.getString("session_id");
                                chooseItem.setSessionID(sessionId);

                                // sender info
                                if (item.isSelfSend()) {
                                    chooseItem.setOwnerID(AccountManager.getInstance().getImid());
                                    String ownerName;
                                    // One's own name falls back to empty when no self contact is
                                    // loaded. Public-account senders use the account display name,
                                    // others use the contact's; each is empty when no match is
                                    // found.
                                    if (AccountManager.getInstance().getUserAccount().getSelfContact() == null) {
                                        ownerName = "";
                                    } else {
                                        ownerName = AccountManager.getInstance().getUserAccount().getSelfContact().getName();
                                    }
                                    chooseItem.setOwnerName(ownerName);
                                } else {
                                    // 设置发送者ID
                                    chooseItem.setOwnerID(item.getSenderImid());
                                    String ownerName = "";
                                    if (item.isPublicAccountMsg()) {
                                        AgentInfo agentInfo = AgentInfoLogic.getInstance().getPublicAccount(item.getSenderImid());
                                        if (agentInfo != null) {
                                            ownerName = agentInfo.getDisplayName();
                                        }
                                    } else {
                                        // 设置发送者
                                        Contact contact = ContactManager.getInstance().getContact(item.getSenderImid());
                                        if (contact != null) {
                                            ownerName = contact.getDisplayName();
                                        }
                                    }
                                    chooseItem.setOwnerName(ownerName);
                                }

                                list.add(chooseItem);

                                com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject();
                                json.put("files", com.alibaba.fastjson.JSONArray.parseArray(JSON.toJSONString(list)));
                                LogUtil.d(TAG, "file response: " + json.toString());

                                String actionUrl = EappLogic.getInstance().findMsgMenuUrl
                                        (eappEntity, 3);
                                if (StringUtils2.isNotNull(actionUrl)) {
                                    Intent intent = new Intent(context, HiAppActivity_.class);
                                    intent.putExtra("hi_app_url", actionUrl);
                                    intent.putExtra("hiAppKey", "" + eappEntity.getAgentId());
                                    intent.putExtra("send_to_app_file_data", json.toString());
                                    intent.putExtra("is_root", true);
                                    intent.putExtra("type", 0);
                                    context.startActivity(intent);
                                } else {
                                    Toast.makeText(context, R.string.send_to_app_send_failure, Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Adds one chat menu entry per app, in the map's iteration order, with the extension's order
     * value. The name uses the plain name for a zh or zh_CN locale and the i18n name otherwise.
     */
    public void addExtensionMenus(ChatMenuBuilder builder, Map<EappEntity, EappExtensionEntity> menus) {
        Locale locale = HiApplication.getLocale();
        for (EappEntity item : menus.keySet()) {
            String name;
            if (!Locale.CHINESE.equals(locale) && !Locale.CHINA.equals(locale)) {
                name = menus.get(item).getExtArgs().getI18nName();
            } else {
                name = menus.get(item).getExtArgs().getName();
            }
            builder.addMenu(name, item, menus.get(item).getExtArgs().getOrder());
        }
    }

    /**
     * Timeouts are ignored, so a corp-info query that times out is not resent here.
     */
    @Override
    public void onCommandTimeout(BaseCommand command) {
    }

    /**
     * Only query-status responses are passed on, and only while an XpLoginTask exists; the task
     * then checks the sequence number itself.
     */
    @Override
    public void onResponse(BaseResponse response, BaseCommand command) {
        if (response instanceof QueryStatusDataResponse && xpLoginTask != null) {
            xpLoginTask.onResponse((QueryStatusDataResponse) response);
        }
    }

    /**
     * Registers for the single query-status command key.
     */
    @Override
    public List<String> getCommandNames() {
        List<String> names = new ArrayList<>();
        names.add(QueryStatusDataCommand.getQueryStatusDataKey());
        return names;
    }

    /**
     * Same as openEappByAgentId; unlike startEappWithUrl it skips the no-password check.
     */
    public void startEappByAgentId(Context context, long agentId, String url) {
        openEappByAgentId(context, agentId, url);
    }

    /**
     * Looks up the app by primary key first, then by agent id, and returns quietly when neither
     * finds it.
     */
    public void openEappByAgentId(Context context, long agentId, String url) {
        EappEntity eappEntity = (EappEntity) EappDao.getInstance().get(agentId);
        if (eappEntity == null) {
            eappEntity = EappDao.getInstance().getEappByAgentId(agentId);
        }
        if (eappEntity == null) {
            return;
        }
        openEapp(context, url, eappEntity);
    }

    /**
     * Dispatches on app type: 3 launches a native package, -1 opens only an http url in the web
     * container, 1 opens a web app, 2 opens a local file-based app, and any other type does
     * nothing.
     */
    public void openEapp(Context context, String url, EappEntity entity) {

        lastAgentId = entity.getAgentId();
        switch (entity.getAppType()) {
            case 3:
                // A non-empty url takes the place of the stored path as the
                // "package;activity;apiLevel" spec.
                String[] packageAttr = null;
                if (TextUtils.isEmpty(url)) {
                    packageAttr = entity.getPath().split(";");
                } else {
                    try {
                        packageAttr = url.split(";");
                    } catch (Exception e) {
                        packageAttr = entity.getPath().split(";");
                    }
                }

                Intent intent = new Intent();
                // Exactly three parts are required; any other count shows a package-name error
                // toast.
                if (packageAttr.length == 3) {
                    // A case-insensitive match of this package literal is rewritten to its exact
                    // spelling before the lookups.
                    if ("com.baidu.hi".equalsIgnoreCase(packageAttr[0])) {
                        packageAttr[0] = "com.baidu.hi";
                    }
                    LogUtil.D(TAG, "EAPP_TYPE_NATIVE args intent component:"
                            + packageAttr[0] + "/" + packageAttr[1]);
                    if (isPackageInstalled(context, packageAttr[0])) {
                        // An explicit activity is used when the package manager can resolve it.
                        // Otherwise, or when no activity is given, the package's launch intent is
                        // used, which can be null and leads to the toast below.
                        if (!TextUtils.isEmpty(packageAttr[1])) {
                            intent.setClassName(packageAttr[0], packageAttr[1]);
                            if (HiApplication.context.getPackageManager().queryIntentActivities(intent, 0).size() < 1) {
                                intent = context.getPackageManager().getLaunchIntentForPackage(packageAttr[0]);
                            }
                        } else {
                            intent = context.getPackageManager().getLaunchIntentForPackage(packageAttr[0]);
                        }

                        if (intent == null) {
                            HiApplication.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(HiApplication.context,
                                            R.string.eapp_package_no_main_activity, Toast.LENGTH_LONG).show();
                                }
                            });
                            return;
                        }

                        intent.putExtra("bdhi_entry_flag", 1);
                        // && binds tighter than ||, so the flags are set when the activity part is
                        // empty or is neither of the two named in-app screens. Those two screens
                        // open in the current task.
                        if (TextUtils.isEmpty(packageAttr[1])
                                || !packageAttr[1].equals("com.baidu.hi.task.views.TaskListActivity")
                                && !packageAttr[1].equals("com.baidu.hi.activities.Chat")) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        }

                        // The chat screen gets fixed extras: the imid literal, intent type 1 and
                        // zero unread. The chat-entered state is marked before the launch.
                        if (packageAttr[1].equals("com.baidu.hi.activities.Chat")) {
                            intent.putExtra("chatUserImid", 2248282820L);
                            intent.putExtra("chat_intent_type", 1);
                            intent.putExtra("chat_unread_nums", 0);
                            AppStateUtil.markChatEntered();
                        }
                        // Launch failures are logged and swallowed; by then launching is already
                        // true and the entry source already updated.
                        try {
                            setLaunching(true);
                            TaskLogic.updateEntrySource(-1, 1);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            LogUtil.E("eapplogic-startEapp", "start-EAPP_TYPE_NATIVE-fail");
                        }
                    } else {
                        // When the package is not installed, the stored state drops to 1, the
                        // detail screen opens, and a ChangeStateEvent carrying 6 is posted.
                        EappDao.getInstance().setEappState(entity.getAgentId(), 1);
                        entity.setState(1);
                        openEappDetail(context, entity);
                        ChangeStateEvent stateEvent = new ChangeStateEvent(entity.getAgentId(), 6);
                        HiApplication.getInstance().postEvent(stateEvent);
                    }
                } else {
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(HiApplication.context, R.string.eapp_package_name_error, Toast.LENGTH_LONG).show();
                        }
                    });
                }
                break;
            // Type -1 is what toEappEntity sets when a package spec fails. It opens only an
            // explicit url starting with http, which also covers https; with no url it does
            // nothing.
            case -1:
                if (!TextUtils.isEmpty(url)) {
                    Intent intentInvalid = new Intent(context, HiAppActivity_.class);
                    if (!TextUtils.isEmpty(url)
                            && (url.startsWith("http") || url.startsWith("https"))) {
                        intentInvalid.putExtra("hi_app_url", url);
                        intentInvalid.putExtra("hiAppKey", "" + entity.getAgentId());
                        intentInvalid.putExtra("is_root", true);
                        intentInvalid.putExtra("title", entity.getName());
                        intentInvalid.putExtra("type", 0);
                        intentInvalid.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentInvalid);
                    }
                }
                break;
            case 1:
                Intent hybridIntent = new Intent(context, HiAppActivity_.class);
                if (!TextUtils.isEmpty(url)
                        && (url.startsWith("http") || url.startsWith("https"))) {
                    hybridIntent.putExtra("hi_app_url", url);
                } else if (!TextUtils.isEmpty(entity.getUrl())) {
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(entity.getUrl());
                        String host = uri.getHost();
                        int port = uri.getPort();
                        String protocol = uri.getScheme();
                        hybridIntent.putExtra("hi_app_url", ""
                                + (TextUtils.isEmpty(protocol) ? "http" : protocol) + "://"
                                + (TextUtils.isEmpty(host) ? "" : host)
                                + ((port == 0 || port == -1) ? "" : (":" + port)) + "/"
                                + url);
                    } else {
                        hybridIntent.putExtra("hi_app_url", entity.getUrl());
                    }
                } else {
                    hybridIntent.putExtra("hi_app_url", url);
                }
                hybridIntent.putExtra("hiAppKey", "" + entity.getAgentId());
                hybridIntent.putExtra("is_root", true);
                hybridIntent.putExtra("title", entity.getName());
                hybridIntent.putExtra("type", 0);
                hybridIntent.putExtra("is_index", true);
                // The web-app log report gets this app's agent ids and corp before the launch.
                WebAppLogReport.getInstance().setType(3);
                WebAppLogReport.getInstance().setAgentId(String.valueOf(entity.getAgentId()));
                WebAppLogReport.getInstance().setAppAgentId(String.valueOf(entity.getAppAgentId()));
                WebAppLogReport.getInstance().setCorpId(entity.getCorpId());
                setLaunching(true);
                hybridIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(hybridIntent);
                LogUtil.d("eapplogic-startEapp", "---type->" + entity.getAppType());
                break;
            case 2:
                LogUtil.d(TAG, "-----eapplogic.startEapp-----path = " + entity.getPath());
                Intent navIntent = new Intent(context, HiAppActivity_.class);
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("file://")) {
                        navIntent.putExtra("hi_app_url", url);
                    } else {
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("file://").append(entity.getPath())
                                .append("/").append(url);
                        navIntent.putExtra("hi_app_url", stringBuilder.toString());
                    }
                } else {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("file://").append(entity.getPath()).append("/index.html");
                    navIntent.putExtra("hi_app_url", stringBuilder.toString());
                }
                StringBuilder rootBuilder = new StringBuilder();
                rootBuilder.append("file://").append(entity.getPath()).append("/");
                navIntent.putExtra("root_path", rootBuilder.toString());
                navIntent.putExtra("hiAppKey", "" + entity.getAgentId());
                navIntent.putExtra("is_root", true);
                navIntent.putExtra("title", entity.getName());
                navIntent.putExtra("type", 2);
                WebAppLogReport.getInstance().setType(3);
                WebAppLogReport.getInstance().setAgentId(String.valueOf(entity.getAgentId()));
                WebAppLogReport.getInstance().setAppAgentId(String.valueOf(entity.getAppAgentId()));
                WebAppLogReport.getInstance().setCorpId(entity.getCorpId());
                try {
                    setLaunching(true);
                    context.startActivity(navIntent);
                } catch (Exception e) {
                    LogUtil.E("eapplogic-startEapp", "start-EAPP_TYPE_HYBRID-fail");
                }
                LogUtil.d("eapplogic-startEapp", "---type->" + entity.getAppType());
                break;
            default:
                break;
        }

        // Logged after every branch except the early return when no launch intent exists.
        WebAppLogger.logEvent(WebAppLogger.LogTypeEnum.startWebApp, "[END]finish.");
    }

    /**
     * Scans every installed package and compares names ignoring case; false for a null context or
     * an empty name.
     */
    private boolean isPackageInstalled(Context context, String packageName) {
        if (context != null && !TextUtils.isEmpty(packageName)) {
            for (PackageInfo packageInfo : context.getPackageManager().getInstalledPackages(0)) {
                if (packageInfo.packageName.equalsIgnoreCase(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Agent ids above 50 are looked up under the current corp, and 50 or below under corp 0. Start
     * type 1 opens at once; types 2, 3 and 4 open only at state 5 and show the detail screen
     * otherwise. Any other type, a missing app, a non-numeric type or an exception gives false.
     */
    public boolean startEappByType(Context context, long agentId, String startType, String url) {
        try {
            long corpId = 0;
            if (agentId > 50) {
                corpId = AccountManager.getInstance().getCorpId();
            }
            EappEntity entity = EappDao.getInstance().getEappByAgentIdAndCorpId(agentId, corpId);
            if (entity == null) {
                return false;
            }

            int type = Integer.parseInt(startType);
            switch (type) {
                case 1:
                    startEappWithUrl(context, entity, url);
                    break;
                case 2:
                    if (entity.getState() == 5) {
                        startEappWithUrl(context, entity, url);
                    } else {
                        openEappDetail(context, entity);
                    }
                    break;
                case 3:
                    if (entity.getState() == 5) {
                        startEappWithUrl(context, entity, url);
                    } else {
                        openEappDetail(context, entity);
                    }
                    break;
                case 4:
                    if (entity.getState() == 5) {
                        startEappWithUrl(context, entity, url);
                    } else {
                        openEappDetail(context, entity);
                    }
                    break;
                default:
                    return false;
            }

            return true;
        } catch (Exception e) {
            LogUtil.e("", "Exception", e);
        }
        return false;
    }

    /**
     * The app is handed over through the download manager's current state, which is set before the
     * activity starts; the intent itself carries no extras.
     */
    private void openEappDetail(Context context, EappEntity entity) {
        EappDownloadManager.getInstance().setCurrentState(entity);

        Intent intent = new Intent(context, EappDetailActivity.class);
        context.startActivity(intent);
    }


    /* 去掉小红点 */
    public boolean updateNewEapp(final EappEntity entity, final RefreshCallback refreshCallback) {
        LogUtil.I(TAG, "updateNewEapp:: eappEntity->" + entity);
        // Returns false without doing anything when either argument is null; true only means the
        // clear was scheduled. The callback runs on the executor thread, not the main thread.
        if (entity == null || refreshCallback == null) {
            return false;
        }

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean result = EappDao.getInstance().clearNewFlag(entity);
                refreshCallback.onChecked(result);
            }
        });

        return true;
    }

    /**
     * onResult gets the match string, the rows from buildSearchResult and a count; onEmpty gets
     * the match string alone.
     */
    public interface SearchCallback {
        void onResult(String key, SparseArray<HashMap<String, String>> result, int offset);

        void onEmpty(String key);
    }

    public interface RefreshCallback {
        void onChecked(boolean result);
    }

    /**
     * onEditResult(false) reports a failed edit, and onEditSuccess follows an accepted one.
     */
    public static interface EditCallback {
        void onEditResult(boolean sync);

        void onEditSuccess();
    }

    /**
     * 设为常用应用
     *
     * @param eappEntity eappEntity
     */
    public void setCommonEapp(final EappEntity eappEntity, final EditCallback callback) {
        if (eappEntity == null || callback == null) {
            LogUtil.e(TAG, "setCommonEapp :: eappEntity is null! or callback is null!");
            return;
        }

        // A new app loses its new flag first: in memory now, then in the database on the executor.
        // After that, the stored count of new apps drops by one unless the app's class is the
        // literal-named class in the default corp, and the server is asked to drop the mark.
        if (eappEntity.isNew()) {
            eappEntity.setNew(false);
            getInstance().updateNewEapp(eappEntity, new RefreshCallback() {
                @Override
                public void onChecked(boolean checked) {
                    final EappEntity tmpEapp = eappEntity;
                    if (!EappCategoryDatabase.getInstance().getNameById(tmpEapp.getClassId())
                            .equals("推荐应用") || !CorpLogic.getInstance().isDefaultCorp()) {
                        PreferenceUtil.setNewNumExceptSuggested(PreferenceUtil.getNewNumExceptSuggested() - 1);
                    }
                    getInstance().removeNewMark(tmpEapp);
                }
            });
        }

        final EappEntity eapp = eappEntity;
        LogUtil.I(TAG, "setCommonEapp:: ");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The list sent is the stored spec-class list with this app appended, so the app
                // goes to the end of the usual order.
                List<EappEntity> usualApps = EappDao.getInstance().getSpecEappList();
                eapp.setSpecClassId(1);
                usualApps.add(eapp);
                JSONObject param = new JSONObject();
                JSONArray agentIds = new JSONArray();
                final List<Long> finalIds = new ArrayList<Long>();
                try {
                    for (EappEntity item : usualApps) {
                        agentIds.put(item.getAgentId());
                        finalIds.add(item.getAgentId());
                    }
                    param.put("agent_ids", agentIds);
                    LogUtil.I(TAG, "setCommonEapp:: 准备发送请求");

                    // Local data changes only after the server accepts: this app's order row is
                    // rewritten, and class 1 gets the full id list that was sent.
                    getInstance().editEappsWithCallback(param, callback, new ChangeCallback() {
                        @Override
                        public void onEditApplied() {
                            getInstance().saveEappOrder(eapp);
                            EappCategoryDatabase.getInstance().updateAgentIds(1, finalIds);
                        }
                    });
                } catch (JSONException e) {
                    LogUtil.e(TAG, "", e);
                }


            }
        });
    }

    /**
     * Tags 6 and 7 first add a report; every tag then sets the app as usual.
     */
    public void reportAndSetCommon(EappEntity eapp, final EditCallback callback, int tag) {
        if (tag == 7 || tag == 6) {
            EappReport report = new EappReport(tag);
            LocalLogForwarder.getInstance().addReport(report);
        }

        setCommonEapp(eapp, callback);
    }

    /**
     * Each call creates and starts its own task on the shared thread pool; a null callback does
     * nothing.
     */
    public void loadExtensionMenus(final ExtensionMenuCallback extensionMenuCallback) {
        if (extensionMenuCallback != null) {
            ExtensionMenuTask task = new ExtensionMenuTask(extensionMenuCallback);
            if (task.getStatus() != Status.RUNNING) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Same flow as getEappDetail: a background read for the current corp, then a main-thread
     * callback.
     */
    public void getLocalEappDetail(final long agentId, final DetailCallback detailCallback) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long corpId = AccountManager.getInstance().getCorpId();
                final EappEntity eapp = EappDao.getInstance().getEappByAgentIdAndCorpId(agentId, corpId);
                if (eapp != null) {
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            detailCallback.onDetail(eapp);
                        }
                    });
                } else {
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            detailCallback.onFail();
                        }
                    });
                }
            }
        });
    }

    /**
     * Parsing runs on the executor and posts one SearchEappEvent with the apps whose type is not
     * -1, plus a last-page flag. An empty result, or one where every app is type -1, posts
     * nothing. The next page is requested from the calling thread when the code is 210 and
     * load-more is on, so pages chain until a 200 response.
     */
    void processSearchResponse(final String keyWord, final int curPage,
                               final String result, final boolean isLoadMore) {
        final List<EappEntity> finalTmpApps = new ArrayList<EappEntity>();
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
                List<EappAndPublicComplexJsonEntity> entities = JSON.parseArray(jsonObject.getString("apps"), EappAndPublicComplexJsonEntity.class);
                if (entities == null || entities.size() == 0) {
                    return;
                }
                for (EappAndPublicComplexJsonEntity item : entities) {
                    EappEntity eappEntity = toEappEntity(item);
                    if (eappEntity.getAppType() != -1) {
                        finalTmpApps.add(eappEntity);
                    }
                }

                if (finalTmpApps.size() > 0) {
                    SearchEappEvent event = new SearchEappEvent();
                    event.setKeyWord(keyWord);
                    event.setPage(curPage);
                    event.setResult(finalTmpApps);
                    event.setLast(!hasNext(result));
                    HiApplication.getInstance().postEvent(event);
                }
            }
        });

        if (hasNext(result) && isLoadMore) {
            LogUtil.d(TAG, "-----eapplogic.processResponseFromSearchlist-----还有下一页-----");
            searchEapps(keyWord, curPage + 1, isLoadMore);
        }
    }

    /**
     * Asks for 20 apps per page; a null keyword leaves query out. Any transport failure posts a
     * SearchEappEvent with a null result for this page, while a body whose code is not a success
     * posts nothing.
     */
    public void searchEapps(final String keyWord, final int curPage, final boolean isLoadMore) {
        JSONObject param = new JSONObject();
        try {
            if (keyWord != null) {
                param.put("query", keyWord);
            }
            param.put("page_size", 20);
            param.put("current_page", curPage);
        } catch (JSONException ex) {
            LogUtil.e(TAG, "", ex);
        }

        HttpClientMgr.getInstance().post(searchUrl, param, null, new MessageListener() {
            @Override
            public void fail(int errorCode, String errorStr) {
                if (errorCode == 413) {
                    SearchEappEvent event = new SearchEappEvent();
                    event.setKeyWord(keyWord);
                    event.setPage(curPage);
                    event.setResult(null);
                    HiApplication.getInstance().postEvent(event);
                    return;
                }
                LogUtil.d(TAG, "-----eapplogic.searchEappList.receive-----拉取失败-----");
                SearchEappEvent event = new SearchEappEvent();
                event.setKeyWord(keyWord);
                event.setPage(curPage);
                event.setResult(null);
                HiApplication.getInstance().postEvent(event);
            }

            @Override
            public void receive(String result) {
                if (!TextUtils.isEmpty(result) && isSuccessCode(result)) {
                    processSearchResponse(keyWord, curPage, result, isLoadMore);
                }
            }
        });
    }

    /**
     * Local name search run while holding the instance lock. All stored apps, minus the hidden
     * ones, are matched, and offset is passed to buildSearchResult as its maxNum. The count given
     * to the callback is the number of apps after filtering plus one.
     */
    public void searchMatchingEapps(String match, SearchCallback callback, int offset) {
        synchronized (this) {
            List<EappEntity> eappEntities = EappDao.getInstance().getAllEapps();
            getInstance().removeHiddenItems(eappEntities);
            List<byte[]> indexes = new ArrayList<byte[]>();
            List<EappEntity> result = new ArrayList<EappEntity>();
            for (EappEntity entity : eappEntities) {
                if (entity == null) {
                    continue;
                }
                byte[] matchBytes = computeMatchBytes(match, entity);
                if (matchBytes != null) {
                    indexes.add(matchBytes);
                    result.add(entity);
                }
            }

            if (result.size() > 0) {
                if (callback != null) {
                    callback.onResult(match, buildSearchResult(result, match, indexes, offset),
                            eappEntities.size() + 1);
                }
            } else {
                if (callback != null) {
                    callback.onEmpty(match);
                }
            }
        }
    }

    /**
     * Matches at most the first 50 chars of the query against the name. The query goes to
     * MatchUtil as a zero-terminated int array (51 slots: 50 values and the terminator), and the
     * 50-byte match array is returned only when match gives a non-zero result. A null or empty
     * name or query gives null.
     */
    public static byte[] computeMatchBytes(String match, EappEntity eapp) {
        String name = eapp.getName();
        if (name == null || name.length() == 0) {
            return null;
        }
        if (match == null) {
            return null;
        }
        int matchLen = match.length();
        if (matchLen == 0) {
            return null;
        }
        if (matchLen > 50) {
            match = match.substring(0, 50);
            matchLen = match.length();
        }
        int[] matchNumberArray = new int[51];
        byte[] matchArray = new byte[50];
        int i = 0;
        for (; i < matchLen; i++) {
            int c = match.codePointAt(i);
            matchNumberArray[i] = c;
        }
        matchNumberArray[i] = '\0';
        int matchLen2 = MatchUtil.match(ContactDataLogic.toCodePoints(name), matchNumberArray, matchArray);
        return matchLen2 != 0 ? matchArray : null;
    }

    /**
     * Sorts in place by extension order and returns the same list.
     */
    private List<EappExtensionEntity> sortExtensions(List<EappExtensionEntity> extensions) {
        Collections.sort(extensions, new Comparator<EappExtensionEntity>() {
            @Override
            public int compare(EappExtensionEntity lhs, EappExtensionEntity rhs) {
                return ToastUtil.compare(lhs.getExtArgs().getOrder(), rhs.getExtArgs().getOrder());
            }
        });

        return extensions;
    }

    /**
     * 获得列表式面板的应用
     *
     * @param apps Apps
     */
    public List<EappExtensionEntity> getDialogPanelExtensions(List<EappEntity> apps) {
        // Sorts the caller's list in place by agent id, then appends each app's dialog_panel
        // extensions in extension order, so the result is grouped by app. Example: apps 9 and 3
        // give app 3's extensions, then app 9's. Null input returns null.
        List<EappExtensionEntity> result = null;
        if (apps != null) {
            result = new ArrayList<EappExtensionEntity>();
            Collections.sort(apps, new Comparator<EappEntity>() {
                @Override
                public int compare(EappEntity lhs, EappEntity rhs) {
                    return ToastUtil.compare(lhs.getAgentId(), rhs.getAgentId());
                }
            });
            for (EappEntity item : apps) {
                List<EappExtensionEntity> set = new ArrayList<EappExtensionEntity>();
                if (!TextUtils.isEmpty(item.getExtension()) && !item.getExtension().equals("[]")) {
                    for (EappExtensionEntity extension : item.getExtensions()) {
                        if ("dialog_panel".equals(extension.getExtPoint())) {
                            set.add(extension);
                        }
                    }
                }

                set = sortExtensions(set);
                result.addAll(set);
            }
        }
        return result;
    }

    /**
     * Account batches use this form, with no new-flag list.
     */
    void processEappResponse(String result, BatchState batchState) {
        processEappResponse(result, batchState, null);
    }

    /**
     * Handles one detail batch. Apps (record types 2 and 3) and accounts (type 1) whose data_code
     * is not 304 are converted and saved, and categories are replaced when the batch has
     * app_class. A batch with no records returns before the counter is touched. Any exception
     * clears the list md5 so the next fetch starts over.
     */
    void processEappResponse(String result, BatchState eappState, List<Long> newTag) {
        LogUtil.I(TAG, "processEappAndPublicResponseFromGet:: step 5");
        List<EappEntity> eappEntities = new ArrayList<EappEntity>();
        List<EappEntity> finalEntities = eappEntities;
        List<AgentInfo> accountEntities = new ArrayList<AgentInfo>();
        List<AgentInfo> finalAccounts = accountEntities;
        try {
            LogUtil.I(TAG, "-STEP-5::receive:: response->");
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
            LogUtil.I(TAG, "-STEP-5::receive:: apps->");
            List<EappAndPublicComplexJsonEntity> apps = JSON.parseArray(jsonObject.getString("apps"), EappAndPublicComplexJsonEntity.class);
            List<EappCategoryJsonEntity> categoryEntities = null;
            if (jsonObject.containsKey("app_class")) {
                categoryEntities = JSON.parseArray(jsonObject.getString("app_class"), EappCategoryJsonEntity.class);
            }

            List<EappAndPublicComplexJsonEntity> accounts = JSON.parseArray(jsonObject.getString("public_accounts"), EappAndPublicComplexJsonEntity.class);
            List<EappAndPublicComplexJsonEntity> mixedEntities = new ArrayList<EappAndPublicComplexJsonEntity>();
            if (apps != null) {
                mixedEntities.addAll(apps);
            }

            if (accounts != null) {
                mixedEntities.addAll(accounts);
            }

            if (mixedEntities.size() == 0) {
                return;
            }

            for (EappAndPublicComplexJsonEntity item : mixedEntities) {
                if (item.getType() == 1
                        && item.getData_code() != 304
                        ) {
                    AgentInfo accountEntity = toAccountEntity(item);
                    finalAccounts.add(accountEntity);
                } else if ((item.getType() == 2
                        || item.getType() == 3)
                        && item.getData_code() != 304
                        ) {
                    EappEntity eappEntity = toEappEntity(item);
                    finalEntities.add(applyClassAndNew(eappEntity, newTag));
                    LogUtil.d(TAG, "---get回的agentId->" + eappEntity.getAgentId());
                }
            }

            saveCategories(categoryEntities);
            saveEapps(finalEntities);
            savePublicAccounts(finalAccounts);

            // The batch counter drops by one. When it reaches zero with allFetched set, the
            // in-memory md5 is committed as the sub md5 and unread counts are refreshed.
            synchronized (eappState) {
                eappState.pendingCount--;
                if (eappState.pendingCount == 0) {
                    if (eappState.allFetched) {
                        saveSubMd5(md5);
                        VerifyBoxLogic.getInstance().fetchUnreadCount();
                        LogUtil.d(TAG, "---appcenterlogic.sendGetLatestAppCenters---");
                    }
                }
            }
        } catch (Exception e) {
            saveMd5("");
            LogUtil.e(TAG, "", e);
            e.printStackTrace();
        }
    }

    /**
     * Second sync stage, run on the executor. Every listed account and app is marked valid again;
     * changed ones are queued for detail requests, and unchanged apps get their class and new
     * flags refreshed and are saved at once. Exceptions are only printed, which leaves the counter
     * as it was.
     */
    void processNewEappAndPublicDetailResponse(String result, List<EappAgentEntity> eappEntities, List<PublicRefEntity> accountEntities, PendingCounter eappCounter) {
        List<EappEntity> eappsList = new ArrayList<EappEntity>();
        try {
            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);
            LogUtil.I(TAG, "-STEP-3-2::receive:: parse apps->");
            List<PublicIdsJsonEntity> publicIdsEntity = JSON.parseArray(jsonObject.getString("public_accounts"), PublicIdsJsonEntity.class);

            List<EappIdsJsonEntity> appIdsEntity = JSON.parseArray(jsonObject.getString("apps"), EappIdsJsonEntity.class);

            List<Long> newList = JSON.parseArray(jsonObject.getString("new_flag"), Long.class);
            if (publicIdsEntity != null && publicIdsEntity.size() != 0) {
                for (PublicIdsJsonEntity item : publicIdsEntity) {
                    AgentInfoLogic.getInstance().setInvalidate(item.getPuid(), 0);
                    // setInvalidate同时判断缓存里有无更新
                    if (isPublicChanged(item)) {
                        accountEntities.add(buildPuidEntity(item.getPuid()));
                    }
                }
            } else {
                LogUtil.d(TAG, "processNewEappAndPublicDetailResponse:: "
                        + "did not get the public ids.");
            }

            if (appIdsEntity != null && appIdsEntity.size() != 0) {
                for (EappIdsJsonEntity item : appIdsEntity) {
                    LogUtil.d(TAG, "---eappdbutil.setInvalidate---"
                            + "agentId->" + item.getAgentId());
                    EappDao.getInstance().setTempValidate(item, 0);
                    if (isEappChanged(item)) {
                        EappAgentEntity entity = buildAgentEntity(item.getAgentId());
                        eappEntities.add(entity);
                        LogUtil.d(TAG, "---发get请求的agentid->" + entity.getAgentId());
                    } else {
                        EappEntity eapp = (EappEntity) EappDao.getInstance().get(item.getAgentId());
                        if (eapp != null) {
                            eapp = applyClassAndNew(eapp, newList);
                            eappsList.add(eapp);
                        }
                    }
                }

                if (eappsList.size() > 0) {
                    saveEapps(eappsList);
                }
            }

            // eappCounter counts the ids requests of one fetchEapps call, and requestEappList adds
            // one before posting, so zero means every ids response of that call has been handled.
            synchronized (eappCounter) {
                eappCounter.count--;
                if (eappCounter.count == 0) {
                    // Rows still marked invalid are deleted before any detail request goes out.
                    // When nothing was queued, the sync ends here by committing the sub md5;
                    // otherwise app and account details are requested with fresh batch states.
                    EappDao.getInstance().deleteInvalidEapps();
                    AgentInfoLogic.getInstance().deleteInvalid();

                    notifyAllEappsChanged();

                    if (eappEntities.size() == 0 && accountEntities.size() == 0) {
                        saveSubMd5(md5);

                        VerifyBoxLogic.getInstance().fetchUnreadCount();

                        LogUtil.d(TAG, "appcenter.sendGetLatestAppCenters");
                    } else {
                        BatchState eappState = new BatchState();
                        BatchState accountState = new BatchState();
                        fetchEappDetails(eappEntities, eappState, newList);
                        fetchPublicAccountInfo(accountEntities, accountState);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * First sync stage, on the listener's thread. It stores the server md5 in memory and in
     * preferences, marks all apps and accounts invalid so the next stage can revalidate the listed
     * ones, and replaces categories when app_classes is present. The rest goes to the executor,
     * which posts GetEappFinishEvent afterwards. Here the classes come under app_classes; in
     * detail batches they come under app_class.
     */
    void processNewEappsResponse(final String result, final List<EappAgentEntity> eappEntities, final List<PublicRefEntity> accountEntities, final PendingCounter eappCounter) {
        LogUtil.I(TAG, "processNewEappsAndPublicResponseFromList:: step 2");
        com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(result);

        md5 = jsonObject.getString("md5");
        saveMd5(md5);
        EappDao.getInstance().markTempInvalidate();
        AgentInfoLogic.getInstance().markAllInvalid();

        List<EappCategoryJsonEntity> categoryEntities = null;
        if (jsonObject.containsKey("app_classes")) {
            categoryEntities = JSON.parseArray(jsonObject.getString("app_classes"), EappCategoryJsonEntity.class);
        }

        saveCategories(categoryEntities);
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                processNewEappAndPublicDetailResponse(result, eappEntities, accountEntities, eappCounter);
                GetEappFinishEvent ev = new GetEappFinishEvent();
                HiApplication.getInstance().postEvent(ev);
            }
        });

    }

    /**
     * One corp-info query. It sends the command and accepts only a response with a matching
     * sequence number, success status and error code 0. When a response asks for a requery, it
     * sends again with the response's corp id as the next id before handling the current response.
     */
    private class XpLoginTask {
        private final String deviceId;
        private final String accountName;
        private long agentId;
        /**
         * Sequence number of the latest command; when a requery replaces it, responses to the
         * earlier command are ignored.
         */
        private int requestId;

        XpLoginTask(String deviceId, String accountName, long agentId) {
            this.deviceId = deviceId;
            this.accountName = accountName;
            this.agentId = agentId;
        }

        private void sendRequest(long agentId, String deviceId, String accountName) {
            QueryStatusDataCommand command = new QueryStatusDataCommand("" + agentId, deviceId, accountName);
            requestId = NetManager.getInstance().sendCommand(command);
        }

        void onResponse(QueryStatusDataResponse response) {
            if (requestId != response.seq.intValue() || StausCode.SUCCESS != response.statusCode) {
                return;
            }
            if (response.getErrorCode() == 0) {
                if (response.needRequery()) {
                    agentId = response.getCorpId();
                    sendRequest(agentId, this.deviceId, this.accountName);
                }

                handleXpLoginInfo(response);
            }
        }

        void start() {
            sendRequest(agentId, this.deviceId, this.accountName);
        }
    }

    /**
     * Applies corp info: saves the corp id and corp entity, schedules a refresh when the account
     * has a positive corp id, passes on the login result and any events, and stops the staff-info
     * query. Only a response that needs no requery posts GetCorpEvent and advances login stages 1,
     * 2 and 3, in that order.
     */
    void handleXpLoginInfo(QueryStatusDataResponse response) {
        if (response == null) {
            return;
        }

        AccountManager.getInstance().setCorpId(response.getCorpId());
        CorpLogic.getInstance().saveCorpEntity(response.getCorpInfo());

        UserAccount accountInfo = AccountManager.getInstance().getUserAccount();
        if (accountInfo != null && accountInfo.getCorpId() > 0) {
            SdUrlManager.getInstance().scheduleRefresh();
        }

        CorpLogic.getInstance().handleLoginResult(response.getLoginInfo());
        if (response.getEvents() != null && response.getEvents().size() > 0) {
            CorpLogic.getInstance().processEvents(response.getEvents());
        }

        XPLoginlogger.logEvent(XPLoginlogger.LogTypeEnum.selfStaffInfo, "end");
        SelfStaffInfoQuery.stopQuery();
        if (!response.needRequery()) {
            HiApplication.getInstance().postEvent(new GetCorpEvent());
            EmployeeGateLogic.advanceLoginStage(1);
            EmployeeGateLogic.advanceLoginStage(2);
            EmployeeGateLogic.advanceLoginStage(3);
        }

        LogUtil.i(TAG, "XPLogin::结束：查询企业信息");
    }

    /**
     * Refresh without a user request: the stored md5s are kept unless forced or older than 24
     * hours.
     */
    public void refreshEapps() {
        fetchEapps(false);
    }

    /**
     * Told once the app list has been fetched, or found unchanged.
     */
    public interface FetchAppListSucCallback {
        void onFetchSuc();
    }

    /**
     * Only ever set to true in this class; volatile so isAppListFetched sees the change from any
     * thread.
     */
    private static volatile boolean appListFetched = false;

    /**
     * Callbacks waiting for the next list result. They are guarded by the list's own monitor and
     * cleared on every result, success or failure.
     */
    private static final List<FetchAppListSucCallback> fetchAppListCallbacks = new ArrayList<FetchAppListSucCallback>();

    /**
     * Whether the app list has been fetched (or found unchanged) since the program started.
     */
    public static boolean isAppListFetched() {
        return appListFetched;
    }

    /**
     * Fetches the app list; the callback hears when it has arrived. A failed fetch drops the
     * callbacks waiting for it.
     */
    public static void fetchAppList(FetchAppListSucCallback callback) {
        // The callback is registered before the fetch starts, so a fast result cannot miss it;
        // each call also starts its own fetch.
        synchronized (fetchAppListCallbacks) {
            fetchAppListCallbacks.add(callback);
        }
        getInstance().fetchEapps(false);
    }

    /**
     * Copies and clears the waiting list inside the lock, then calls back outside it, so a
     * callback may call fetchAppList again without changing the list it is being called from. On
     * failure the waiting callbacks are dropped without being called.
     */
    private static void onAppListResult(boolean success) {
        List<FetchAppListSucCallback> callbacks;
        synchronized (fetchAppListCallbacks) {
            if (success) {
                appListFetched = true;
            }
            callbacks = new ArrayList<FetchAppListSucCallback>(fetchAppListCallbacks);
            fetchAppListCallbacks.clear();
        }
        if (success) {
            for (FetchAppListSucCallback callback : callbacks) {
                callback.onFetchSuc();
            }
        }
    }

    /**
     * The sub md5 is what requestEappList sends. It stays behind the list md5 until a sync is
     * committed.
     */
    String getSubMd5() {
        return PreferenceUtil.getEappListSubMd5();
    }

    public void setCategories(List<EappCategoryJsonEntity> categories) {
        this.categories = categories;
    }

    /**
     * Chooses the md5 to send, then makes exactly one ids request. Both md5s are cleared when
     * forced, on a user refresh, or when the last refresh is more than 86400000 ms (24 hours) old;
     * the last two cases also reset the refresh time. When the two differ, the sub md5 is cleared.
     * Example: md5 "x" with sub md5 "" after an interrupted sync takes the third branch and sends
     * an empty md5.
     */
    public void fetchEapps(boolean hasUserRequestNow) {
        LogUtil.i(TAG, "XPLogin::准备：拉取应用信息");
        // A new counter for each call, so overlapping fetches never share completion state.
        final PendingCounter eappCounter = new PendingCounter();

        if (ToastUtil.forceRefresh) {
            saveMd5("");
            saveSubMd5("");
        }

        if (hasUserRequestNow) {
            LogUtil.d(TAG, "getEapps：：用户在应用中心页面手动刷新");
            saveMd5("");
            saveSubMd5("");
            PreferenceUtil.setEappRefreshTime(System.currentTimeMillis());

        }

        // 如果当前时间距离上一次保存的时间超过24小时，清空本地md5
        if (System.currentTimeMillis() - PreferenceUtil.getEappRefreshTime() > 86400000L) {
            LogUtil.d(TAG, "超过24小时了，清空时间戳，保存当前时间");
            saveMd5("");
            saveSubMd5("");
            PreferenceUtil.setEappRefreshTime(System.currentTimeMillis());
        }


        String md5 = getMd5();
        String subMd5 = getSubMd5();

        final List<EappAgentEntity> eappList = new ArrayList<EappAgentEntity>();
        final List<PublicRefEntity> publicList = new ArrayList<PublicRefEntity>();
        if (TextUtils.isEmpty(md5) && TextUtils.isEmpty(subMd5)) {
            requestEappList(eappList, publicList, eappCounter);
            LogUtil.d(TAG, "---listEapp case 1---");
        } else if (md5.equals(subMd5)) {
            requestEappList(eappList, publicList, eappCounter);
            LogUtil.d(TAG, "---listEapp case 2---");
        } else {
            saveSubMd5("");
            requestEappList(eappList, publicList, eappCounter);
            LogUtil.d(TAG, "---listEapp case 3---");
        }

    }

    /* 请求应用和公众号的id列表 */
    private void requestEappList(final List<EappAgentEntity> eappList,
                                 final List<PublicRefEntity> publicList, final PendingCounter eappCounter) {
        // Counted before the post, so the detail stage sees at least one pending request. The sub
        // md5 is sent, not the list md5, so the server only ever gets a value committed by a
        // finished sync.
        synchronized (eappCounter) {
            eappCounter.count++;
        }

        LogUtil.d(TAG, "XPLogin::请求：拉取应用信息");
        JSONObject param = new JSONObject();
        try {
            param.put("md5", getSubMd5());
            param.put("client_ver", AppVersionUtil.getAppVersion(HiApplication.context));
        } catch (JSONException ex) {
            LogUtil.e(TAG, "", ex);
        }
        HttpClientMgr.getInstance().post(idsUrl, param, null, new MessageListener() {

            @Override
            public void fail(int errorCode, String errorStr) {
                // On failure the list md5 is cleared, waiting callbacks are dropped without being
                // called, and the finish event is still posted.
                saveMd5("");
                LogUtil.e(TAG, "XPLogin::Eapp失败" + errorCode + "---" + errorStr
                        + "--" + getSubMd5());
                onAppListResult(false);
                GetEappFinishEvent ev = new GetEappFinishEvent();
                HiApplication.getInstance().postEvent(ev);
            }

            @Override
            public void receive(String result) {
                LogUtil.I(TAG, "-STEP-1::receive");
                if (!TextUtils.isEmpty(result) && isSuccessCode(result)) {
                    processNewEappsResponse(result, eappList, publicList, eappCounter);
                } else {
                    LogUtil.I(TAG, "- 收到 response->" + result);
                    // Code 304 means the list is unchanged: unread counts are refreshed and
                    // waiting callbacks succeed. Any other code fails them. The ids counter is not
                    // decremented on this path.
                    if (isNotModified(result)) {
                        VerifyBoxLogic.getInstance().fetchUnreadCount();
                        LogUtil.D(TAG, "after hasNoChange call msg route");
                        LogUtil.d(TAG, "---code->304---appcenter.sendGetLastestAppCenters");
                    }
                    onAppListResult(isNotModified(result));
                    GetEappFinishEvent ev = new GetEappFinishEvent();
                    HiApplication.getInstance().postEvent(ev);
                    LogUtil.D(TAG, "----listEapp:EappListFinishEvent---");
                }
            }

        });
    }

    /**
     * Shared by the detail batches of one sync. Fields are read and written only while
     * synchronized on the instance.
     */
    class BatchState {
        boolean allFetched = false;
        int pendingCount = 0;
    }

    /**
     * Pending ids requests for one fetchEapps call; changed only while synchronized on the
     * instance.
     */
    class PendingCounter {
        int count = 0;
    }

    /**
     * Requests one account with ims 0. A puid of zero or less calls onFail first, and the request
     * is sent either way.
     */
    public void fetchPublicAccount(final long puid, final PublicCallback callback) {
        if (puid <= 0 && callback != null) {
            callback.onFail();
        }
        PublicRefEntity puidEntity = new PublicRefEntity();
        puidEntity.setPuid(puid);
        puidEntity.setIms(0L);
        List<PublicRefEntity> publicRefs = new ArrayList<>();
        publicRefs.add(puidEntity);
        fetchPublicAccounts(publicRefs, callback, null);
    }

    /**
     * Posts GetPublicAccountsEvent with the fetched account; failures are ignored, and the account
     * is not saved here.
     */
    public void requestPublicAccount(long puid) {
        fetchPublicAccount(puid, new PublicCallback() {
            @Override
            public void onFail() {
            }

            @Override
            public void onsuccess(AgentInfo info) {
                if (info != null) {
                    GetPublicAccountsEvent event = new GetPublicAccountsEvent();
                    List<AgentInfo> accounts = new ArrayList<>();
                    accounts.add(info);
                    event.setPublicAccounts(accounts);
                    HiApplication.getInstance().postEvent(event);
                }
            }
        });
    }

    /**
     * Sends one request with every ref's puid and ims. Non-304 accounts in the response are
     * converted but not saved; the first goes to callback and the whole list to listCallback. An
     * empty body, no accounts, or only 304 records report failure to both. Each callback is
     * wrapped in its own try, so one that throws does not stop the other. Null or empty refs send
     * nothing.
     */
    private void fetchPublicAccounts(final List<PublicRefEntity> publicRefs, final PublicCallback callback,
                                     final PublicListCallback listCallback) {
        if (publicRefs != null && publicRefs.size() != 0) {
            if (publicRefs.size() > 0) {
                JSONObject param = new JSONObject();
                JSONArray ids = new JSONArray();
                for (PublicRefEntity item : publicRefs) {
                    if (item != null) {
                        JSONObject entity = new JSONObject();
                        try {
                            entity.put("puid", item.getPuid());
                            entity.put("ims", item.getIms());
                            ids.put(entity);
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "", e);
                        }

                    }
                }
                try {
                    param.put("param", ids);
                } catch (JSONException ex) {
                    LogUtil.e(TAG, "", ex);
                }

                HttpClientMgr.getInstance().post(publicAccountGetUrl, param, null, new MessageListener() {
                    @Override
                    public void fail(int errorCode, String errorStr) {
                        onFail();
                    }

                    void onFail() {
                        try {
                            if (callback != null) {
                                callback.onFail();
                            }
                        } catch (Exception e) {
                            LogUtil.e("", "Exception", e);
                        }

                        try {
                            if (listCallback != null) {
                                listCallback.onFail();
                            }
                        } catch (Exception e) {
                            LogUtil.e("", "Exception", e);
                        }
                    }

                    void onSuccess(List<AgentInfo> infoList) {
                        if (infoList == null || infoList.size() == 0) {
                            onFail();
                            return;
                        }

                        AgentInfo audited = infoList.get(0);
                        try {
                            if (callback != null) {
                                callback.onsuccess(audited);
                            }
                        } catch (Exception e) {
                            LogUtil.e("", "Exception", e);
                        }

                        try {
                            if (listCallback != null) {
                                listCallback.onPublicList(infoList);
                            }
                        } catch (Exception e) {
                            LogUtil.e("", "Exception", e);
                        }
                    }

                    @Override
                    public void receive(final String body) {
                        if (TextUtils.isEmpty(body)) {
                            onFail();
                            return;
                        }
                        final List<AgentInfo> infoList = new ArrayList<>();
                        try {
                            com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(body);
                            List<EappAndPublicComplexJsonEntity> accounts
                                    = JSON.parseArray(jsonObject.getString("public_accounts"), EappAndPublicComplexJsonEntity.class);
                            if (accounts == null || accounts.size() == 0) {
                                onFail();
                                return;
                            }
                            for (EappAndPublicComplexJsonEntity account : accounts) {
                                if (account.getData_code() != 304) {
                                    AgentInfo myPublic = toAccountEntity(account);
                                    infoList.add(myPublic);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        onSuccess(infoList);
                    }
                });
            }
        }
    }

    /* 分批拉取公众号详情，每批最多20个 */
    private void fetchPublicAccountInfo(List<PublicRefEntity> publicRefs, final BatchState batchState) {
        if (publicRefs != null && publicRefs.size() != 0) {
            // Slices of 20: 45 refs give [0,20), [20,40) and [40,45). Each slice is posted on its
            // own; failures are ignored, and non-empty bodies go through processEappResponse,
            // which also saves the accounts.
            for (int i = 0; i < publicRefs.size(); i = i + 20) {
                int start = i;
                int end = (i + 20) < publicRefs.size()
                        ? i + 20 : publicRefs.size();
                List<PublicRefEntity> entities = publicRefs.subList(start, end);
                if (entities.size() > 0) {
                    JSONObject param = new JSONObject();
                    JSONArray ids = new JSONArray();
                    for (PublicRefEntity item : entities) {
                        if (item != null) {
                            JSONObject entity = new JSONObject();
                            try {
                                entity.put("puid", item.getPuid());
                                entity.put("ims", item.getIms());
                                ids.put(entity);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, "", e);
                            }

                        }
                    }
                    try {
                        param.put("param", ids);
                    } catch (JSONException ex) {
                        LogUtil.e(TAG, "", ex);
                    }

                    HttpClientMgr.getInstance().post(publicAccountGetUrl, param, null, new MessageListener() {
                        @Override
                        public void fail(int errorCode, String errorStr) {
                        }

                        @Override
                        public void receive(final String body) {
                            if (!TextUtils.isEmpty(body)) {
                                processEappResponse(body, batchState);
                            }
                        }
                    });
                }
            }
        }
    }

    public interface PublicCallback {
        void onFail();

        void onsuccess(AgentInfo info);
    }

    interface PublicListCallback {
        void onPublicList(List<AgentInfo> infos);

        void onFail();
    }

    /* 分批拉取应用详情，每批最多20个 */
    private void fetchEappDetails(List<EappAgentEntity> eappAgentList,
                                  final BatchState batchState, final List<Long> newTag) {
        LogUtil.I(TAG, "getEapp:: list->" + eappAgentList);
        if (eappAgentList == null || eappAgentList.size() == 0) {
            return;
        }

        // Same slicing as for accounts. allFetched is set while the last slice is built, and
        // pendingCount rises just before each post.
        for (int i = 0; i < eappAgentList.size(); i = i + 20) {
            int start = i;
            int end = (i + 20) < eappAgentList.size()
                    ? i + 20 : eappAgentList.size();
            List<EappAgentEntity> entities = eappAgentList.subList(start, end);
            if (end >= eappAgentList.size()) {
                synchronized (batchState) {
                    batchState.allFetched = true;
                }
            }

            if (entities.size() > 0) {
                JSONObject param = new JSONObject();
                JSONArray ids = new JSONArray();
                for (EappAgentEntity item : entities) {
                    if (item != null) {
                        JSONObject entity = new JSONObject();
                        try {
                            entity.put("agent_id", item.getAgentId());
                            entity.put("ims", item.getIms());
                            ids.put(entity);
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "", e);
                        }

                    }
                }
                try {
                    param.put("param", ids);
                    param.put("client_ver", AppVersionUtil.getAppVersion(HiApplication.context));
                } catch (JSONException ex) {
                    LogUtil.e(TAG, "", ex);
                }

                synchronized (batchState) {
                    batchState.pendingCount++;
                }
                HttpClientMgr.getInstance().post(getUrl, param, null, new MessageListener() {
                    @Override
                    public void fail(int errorCode, String errorStr) {
                        // A failed batch clears the list md5 but leaves the counter raised, so
                        // this sync never commits its sub md5 and the next fetch starts over.
                        saveMd5("");
                    }

                    @Override
                    public void receive(final String result) {

                        if (!TextUtils.isEmpty(result)) {
                            processEappResponse(result, batchState, newTag);
                        } else {
                            // An empty body is handled like a failure and also shows a toast on
                            // the main thread.
                            saveMd5("");
                            HiApplication.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(HiApplication.context, R.string.eapp_get_detail_fail, Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                    }
                });
            }
        }
    }

    /**
     * Edit with no local follow-up after success.
     */
    public boolean editEapps(JSONObject param, EditCallback callback) {
        return editEappsWithCallback(param, callback, null);
    }

    /**
     * Posts the usual-app list. Code 200 or 210 runs changeCallback and then onEditSuccess;
     * anything else calls onEditResult(false). Returns false only for a null param or callback,
     * before sending; true means the request was sent, not that it succeeded.
     */
    boolean editEappsWithCallback(JSONObject param, final EditCallback callback, final ChangeCallback changeCallback) {
        LogUtil.I(TAG, "editEappsFinished:: ");
        if (param == null || callback == null) {
            return false;
        }

        LogUtil.I(TAG, "editEappsFinished:: 发送请求");
        HttpClientMgr.getInstance().post(usualSetUrl, param, null, new MessageListener() {
            @Override
            public void fail(int errorCode, String errorStr) {
                LogUtil.E(TAG, "editEappsFinished:: fail" + errorCode);
                callback.onEditResult(false);
            }

            @Override
            public void receive(String result) {
                if (!TextUtils.isEmpty(result) && isSuccessCode(result)) {
                    if (changeCallback != null) {
                        changeCallback.onEditApplied();
                    }
                    callback.onEditSuccess();
                    return;
                }
                callback.onEditResult(false);
            }
        });
        return true;
    }

    /**
     * Asks the server to drop the new mark. Any response body, even one with an error code, posts
     * UpdateEappViewEvent; a transport failure is only logged.
     */
    public void removeNewMark(@NonNull final EappEntity eapp) {
        JSONObject param = new JSONObject();
        try {
            param.put("agent_id", eapp.getAgentId());
        } catch (JSONException e) {
            LogUtil.e(TAG, "", e);
        }

        HttpClientMgr.getInstance().post(newRemoveUrl, param, null, new MessageListener() {
            @Override
            public void fail(int errorCode, String errorStr) {
                LogUtil.e(TAG, "Eapp removeNewMark Error:" + errorCode);
            }

            @Override
            public void receive(String result) {
                LogUtil.d(TAG, "Eapp removeNewMark Result -> " + result);
                HiApplication.getInstance().postEvent(new UpdateEappViewEvent(eapp.getAgentId()));
            }
        });
    }

    /**
     * On the executor, writes one edited row with the app-agent id, the spec class id and the
     * order cut to int. syncEappOrder writes the class id instead.
     */
    void saveEappOrder(final EappEntity eapp) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                EappEditedResult result = new EappEditedResult();
                result.setApp_agent_id(eapp.getAppAgentId());
                result.setClass_id(eapp.getSpecClassId());
                result.setOrder((int) eapp.getOrder());
                List<EappEditedResult> temp = new ArrayList<EappEditedResult>();
                temp.add(result);
                EappDao.getInstance().updateEapps(temp);
            }
        });
    }

    public void saveMd5(String currentMD5) {
        LogUtil.d(TAG, "---eapplogic.saveMD5---md5--->" + currentMD5);
        PreferenceUtil.setEappListMd5(currentMD5);
    }

    public void saveSubMd5(String newMd5) {
        /******** 存sub-md5 ************/
        LogUtil.d(TAG, "---eappLogic.saveSubMD5-----md5--->" + newMd5);
        PreferenceUtil.setEappListSubMd5(newMd5);
    }

    public long getLastAgentId() {
        return lastAgentId;
    }

    /**
     * msg_menu url lookup that, like findContactSelectorUrl, keeps the last match; the empty
     * string when nothing matches.
     */
    String findMsgMenuUrl(EappEntity entity, int forwardFunc) {
        String actionUrl = "";

        if (entity == null) {
            return actionUrl;
        }

        if (TextUtils.isEmpty(entity.getExtension()) || entity.getExtension().equals("[]")) {
            return actionUrl;
        }

        for (EappExtensionEntity item : entity.getExtensions()) {
            if ("msg_menu".equals(item.getExtPoint())
                    && item.getExtFuncs() != null && item.getExtFuncs().contains(forwardFunc)) {
                LogUtil.d(TAG, "app: " + entity.toString());
                if (item.getExtArgs() != null) {
                    actionUrl = item.getExtArgs().getActionUrl();
                }
            }
        }

        return actionUrl;
    }

    /**
     * Fills menuNames and returns the apps from the same HashMap iteration, so names and apps line
     * up by index; both follow the map's iteration order. The name uses the plain name for a zh or
     * zh_CN locale and the i18n name otherwise.
     */
    public List<EappEntity> getMenuNames(List<String> menuNames, int forwardFunc) {
        List<EappEntity> entities = EappDao.getInstance().getValidEapps();
        Map<EappEntity, EappExtensionEntity> extMap = new HashMap<EappEntity, EappExtensionEntity>();
        for (EappEntity item : entities) {
            EappExtensionEntity extension = findMsgMenuExtension(item, forwardFunc);
            if (extension != null) {
                extMap.put(item, extension);
            }
        }

        List<Map.Entry<EappEntity, EappExtensionEntity>> sortedMapElements
                = new ArrayList<>(extMap.entrySet());
        Collections.sort(sortedMapElements,
                new Comparator<Map.Entry<EappEntity, EappExtensionEntity>>() {
                    @Override
                    public int compare(Map.Entry<EappEntity, EappExtensionEntity> lhs,
                                       Map.Entry<EappEntity, EappExtensionEntity> rhs) {
                        return ToastUtil.compare(lhs.getValue().getExtArgs().getOrder(),
                                rhs.getValue().getExtArgs().getOrder());
                    }
                });

        Locale locale = HiApplication.getLocale();
        boolean isZh = false;
        if (Locale.CHINESE.equals(locale)
                || Locale.CHINA.equals(locale)) {
            isZh = true;
        }

        for (Map.Entry<EappEntity, EappExtensionEntity> item : extMap.entrySet()) {
            EappExtensionEntity.ExtArgs extArgs = item.getValue().getExtArgs();
            String name = isZh ? extArgs.getName() : extArgs.getI18nName();
            menuNames.add(name);
        }

        return new ArrayList<EappEntity>(extMap.keySet());
    }

    /**
     * Codes 200 and 210 are success, 210 also meaning that more pages follow (see hasNext). An
     * unparsable body, or a missing code read as 0, is not success.
     */
    public boolean isSuccessCode(String result) {
        int code = 0;
        try {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
            code = jsonObject.getIntValue("code");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (code != 210 && code != 200) {
            return false;
        }

        return true;
    }

    /**
     * True only for code 304; unparsable bodies give false.
     */
    boolean isNotModified(String result) {
        int code = 0;
        try {
            com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
            code = jsonObject.getIntValue("code");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (code != 304) {
            return false;
        }

        return true;
    }

    /**
     * True only for code 210. Parse errors are not caught here; its callers pass bodies that
     * already passed isSuccessCode.
     */
    boolean hasNext(String result) {
        int code = 0;
        com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(result);
        code = jsonObject.getIntValue("code");

        if (code != 210) {
            return false;
        }

        return true;
    }

    /**
     * Looks for contact_selector extensions: function 2 when the second activity is Share, 3
     * otherwise. Returns true at the first valid app that has one.
     */
    public boolean hasMenuExtension() {
        List<EappEntity> entities = EappDao.getInstance().getValidEapps();
        int forwardFunc = 3;
        if (BaseBridgeActivity.getSecondActivity() != null
                && (Object) BaseBridgeActivity.getSecondActivity() instanceof Share) {
            forwardFunc = 2;
        }

        for (EappEntity item : entities) {
            EappExtensionEntity extension = findContactSelectorExtension(item, forwardFunc);
            if (extension != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * 获取消息菜单项对应的应用ID和名字
     *
     * @param forwardFunc 功能类型
     */
    public LinkedHashMap<Long, String> getContactMenuNames(int forwardFunc) {
        // Builds agent id → menu name for valid apps with a msg_menu extension of the given
        // function. Entries go in the HashMap's iteration order, and the locale rule picks the
        // name.
        List<EappEntity> entities = EappDao.getInstance().getValidEapps();
        Map<EappEntity, EappExtensionEntity> extMap = new HashMap<EappEntity, EappExtensionEntity>();
        for (EappEntity item : entities) {
            EappExtensionEntity extension = findMsgMenuExtension(item, forwardFunc);
            if (extension != null) {
                extMap.put(item, extension);
            }
        }

        List<Map.Entry<EappEntity, EappExtensionEntity>> sortedMapElements
                = new ArrayList<>(extMap.entrySet());
        Collections.sort(sortedMapElements,
                new Comparator<Map.Entry<EappEntity, EappExtensionEntity>>() {
                    @Override
                    public int compare(Map.Entry<EappEntity, EappExtensionEntity> lhs,
                                       Map.Entry<EappEntity, EappExtensionEntity> rhs) {
                        return ToastUtil.compare(lhs.getValue().getExtArgs().getOrder(),
                                rhs.getValue().getExtArgs().getOrder());
                    }
                });

        LinkedHashMap<Long, String> map = new LinkedHashMap<>();
        Locale locale = HiApplication.getLocale();
        boolean isZh = false;
        if (Locale.CHINESE.equals(locale)
                || Locale.CHINA.equals(locale)) {
            isZh = true;
        }

        for (Map.Entry<EappEntity, EappExtensionEntity> item : extMap.entrySet()) {
            EappExtensionEntity.ExtArgs extArgs = item.getValue().getExtArgs();
            String name = isZh ? extArgs.getName() : extArgs.getI18nName();
            map.put(item.getKey().getAgentId(), name);
        }

        return map;
    }

    /**
     * True when any valid app has an extension at the given point, whatever its functions.
     */
    public boolean hasDeviceLinkage(String forwardPosition) {
        LogUtil.d(TAG, "hasDeviceLinkageExtension");
        List<EappEntity> appList = EappDao.getInstance().getValidEapps();
        boolean hasExtension = false;
        for (EappEntity item : appList) {
            EappExtensionEntity extension = findExtensionByPoint(item, forwardPosition);
            if (extension != null) {
                hasExtension = true;
                break;
            }
        }

        return hasExtension;
    }

    /**
     * Returns (has unread message, show new mark). In an unauthenticated corp only the unread
     * count, excluding filterId, matters. Otherwise one row is read, highest unread first, from
     * usual apps with unread messages or new apps in the literal-named class. A positive count
     * gives (true, false); a zero count gives (false, true) in the default corp and (false, false)
     * elsewhere. No matching row returns null.
     */
    public Pair<Boolean, Boolean> getUnreadFlags(long... filterId) {
        if (!CorpLogic.getInstance().isCurrentCorpAuthed()) {
            boolean hasUnreadMessage = (EappDao.getInstance().getUnreadCount(filterId) > 0);
            return Pair.create(hasUnreadMessage, false);
        }

        int classId = EappCategoryDatabase.getInstance().getIdByName("推荐应用");
        String sNewFlag = String.valueOf(1);
        String sMsgCount = String.valueOf(0);
        String sLimit = String.valueOf(1);
        StringBuilder sqlQuery = new StringBuilder();
        // The class id and the filter ids are written into the SQL text as numbers; the three ?
        // values are bound in order as spec class 1, count 0 and new flag 1.
        sqlQuery.append("((spec_class_id=? and ea_msg_unread_count>?) or (is_new=? and class_id=")
                .append(classId)
                .append("))");

        if (filterId != null && filterId.length > 0) {
            sqlQuery.append(" and _id not in (");
            for (int i = 0; i < filterId.length; ++i) {
                sqlQuery.append(filterId[i]);
                if (i < filterId.length - 1) {
                    sqlQuery.append(',');
                }
            }
            sqlQuery.append(')');
        }

        Pair<Boolean, Boolean> flags = null;
        Cursor cursor = EappDao.getInstance()
                .queryOrderAndLimit(
                        new String[]{"ea_msg_unread_count"},
                        sqlQuery.toString(),
                        new String[]{
                                String.valueOf(1),
                                sMsgCount,
                                sNewFlag
                        },
                        "ea_msg_unread_count desc",
                        sLimit
                );
        if (cursor != null && cursor.moveToFirst()) {
            int msgUnreadCount = cursor.getInt(0);
            if (msgUnreadCount > 0) {
                flags = Pair.create(true, false);
            } else {
                if (CorpLogic.getInstance().isDefaultCorp()) {
                    flags = Pair.create(false, true);
                } else {
                    flags = Pair.create(false, false);
                }

            }
        }

        BaseDao.closeCursor(cursor);
        return flags;
    }

    /**
     * 重新设置一下排序
     *
     * @param oldItems items
     * @param newItems items
     */
    public void syncEappOrder(List<EappViewType> oldItems, List<EappViewType> newItems) {
        // Writes each usual app returned by diffEapps back with its class id and order, one update
        // per app.
        List<EappEntity> entities = diffEapps(oldItems, newItems);
        if (entities != null && entities.size() > 0) {
            for (EappEntity item : entities) {
                EappEditedResult result = new EappEditedResult();
                result.setApp_agent_id(item.getAppAgentId());
                result.setClass_id(item.getClassId());
                result.setOrder((int) item.getOrder());
                List<EappEditedResult> temp = new ArrayList<EappEditedResult>();
                temp.add(result);
                EappDao.getInstance().updateEapps(temp);
            }
        }
    }

    /**
     * Compares the usual-app groups (class 1) of two lists. When one side has none, all of the
     * other side is returned, and the same ids in the same order return nothing. Otherwise ids
     * only in the shorter list come first, then ids only in the longer list, in HashMap order.
     * Example: old [1,2,3] and new [2,4] give 4, then 1 and 3.
     */
    private List<EappEntity> diffEapps(List<EappViewType> oldItems, List<EappViewType> newItems) {
        Map<Integer, List<EappEntity>> oldGroup = groupByClass(oldItems);
        Map<Integer, List<EappEntity>> newGroup = groupByClass(newItems);

        List<EappEntity> specsOld = oldGroup.get(1);
        List<EappEntity> specsNew = newGroup.get(1);

        List<EappEntity> diffApps = new ArrayList<EappEntity>();
        if (specsOld == null && specsNew != null) {
            diffApps.addAll(specsNew);
            return diffApps;
        } else if (specsNew == null && specsOld != null) {
            diffApps.addAll(specsOld);
            return diffApps;
        }

        if (isSameAgentIds(oldGroup.get(1), newGroup.get(1))) {
            return diffApps;
        }

        List<EappEntity> tmpOld = null;
        List<EappEntity> tmpNew = null;
        if (oldGroup.get(1).size() < newGroup.get(1).size()) {
            tmpOld = newGroup.get(1);
            tmpNew = oldGroup.get(1);
        } else {
            tmpOld = oldGroup.get(1);
            tmpNew = newGroup.get(1);
        }

        Map<Long, Integer> tmpAgentIds = new HashMap<Long, Integer>(tmpOld.size());
        for (EappEntity item : tmpOld) {
            tmpAgentIds.put(item.getAgentId(), 1);
        }

        if (tmpNew != null) {
            for (EappEntity newItem : tmpNew) {
                boolean contains = tmpAgentIds.containsKey(newItem.getAgentId());
                if (contains) {
                    tmpAgentIds.put(newItem.getAgentId(), 2);
                } else {
                    diffApps.add(newItem);
                }
            }
        }

        for (Map.Entry<Long, Integer> entry : tmpAgentIds.entrySet()) {
            if (entry.getValue() == 1) {
                diffApps.add(findByAgentId(entry.getKey(),
                        oldGroup.get(1),
                        newGroup.get(1)));
            }
        }

        return diffApps;
    }

    /**
     * Both null count as equal. Otherwise the sizes must match and the elements must be equal by
     * equals at each position, so order matters.
     */
    public boolean isSameEapps(List<EappEntity> eapps1, List<EappEntity> eapps2) {
        boolean sameEapps = false;
        if (eapps1 == null && eapps2 == null) {
            sameEapps = true;
        } else if (eapps1 == null || eapps2 == null) {
            sameEapps = false;
        } else if (eapps1.size() != eapps2.size()) {
            sameEapps = false;
        } else {
            sameEapps = true;
            for (int i = 0; i < eapps1.size(); ++i) {
                if (!eapps1.get(i).equals(eapps2.get(i))) {
                    sameEapps = false;
                    break;
                }
            }
        }

        return sameEapps;
    }

    /**
     * Like isSameEapps but compares only agent ids, position by position.
     */
    private boolean isSameAgentIds(List<EappEntity> eapps1, List<EappEntity> eapps2) {
        boolean sameAgentIds = false;
        if (eapps1 == null && eapps2 == null) {
            sameAgentIds = true;
        } else if (eapps1 == null || eapps2 == null) {
            sameAgentIds = false;
        } else if (eapps1.size() != eapps2.size()) {
            sameAgentIds = false;
        } else {
            sameAgentIds = true;
            for (int i = 0; i < eapps1.size(); ++i) {
                if (eapps1.get(i).getAgentId() != eapps2.get(i).getAgentId()) {
                    sameAgentIds = false;
                    break;
                }
            }
        }

        return sameAgentIds;
    }

    /**
     * The agent ids of the usual apps (spec class 1) among the items, in their order.
     */
    public List<Long> getUsualAgentIds(List<EappViewType> items) {
        List<Long> agentIds = new ArrayList<Long>();
        for (EappViewType item : items) {
            if (item instanceof EappEntity && ((EappEntity) item).getSpecClassId() == 1) {
                agentIds.add(((EappEntity) item).getAgentId());
            }
        }
        return agentIds;
    }

    /**
     * Returns empty JSON when either list is null or the usual group is unchanged by isSameEapps.
     * Otherwise agent_ids lists every spec class 1 app of newItems in order, in the form editEapps
     * posts.
     */
    public JSONObject buildOrderJson(List<EappViewType> oldItems, List<EappViewType> newItems) {
        JSONObject param = new JSONObject();
        if (oldItems == null || newItems == null) {
            return param;
        }

        Map<Integer, List<EappEntity>> oldGroup = groupByClass(oldItems);
        Map<Integer, List<EappEntity>> newGroup = groupByClass(newItems);

        try {
            if (isSameEapps(oldGroup.get(1),
                    newGroup.get(1))) {
                return param;
            }

            JSONArray ids = new JSONArray();
            for (Long agentId : getUsualAgentIds(newItems)) {
                ids.put(agentId);
            }
            param.put("agent_ids", ids);
        } catch (JSONException ex) {
            LogUtil.e(TAG, "", ex);
        }

        return param;
    }

    /**
     * Returns the number of new apps among suggestedItems and stores in preferences the number of
     * new apps outside it. Example: 5 new apps overall with 2 in suggestedItems returns 2 and
     * stores 3. An empty allEapps returns 0 and stores nothing.
     */
    public int getNewEappNum(List<EappEntity> allEapps, List<EappViewType> suggestedItems) {
        if (allEapps == null || allEapps.size() == 0) {
            return 0;
        }

        int num = 0;
        if (suggestedItems != null && suggestedItems.size() != 0) {
            for (EappViewType item : suggestedItems) {
                if (item instanceof EappEntity && ((EappEntity) item).isNew()) {
                    num++;
                }
            }
        }

        int allNum = 0;
        for (EappEntity item : allEapps) {
            if (item.isNew()) {
                allNum++;
            }
        }

        LogUtil.I(TAG, "getNewEappNum:: num->" + num);
        LogUtil.I(TAG, "getAllNewEappNum:: allNum->" + allNum);
        int allNumExceptSuggested = allNum - num;
        PreferenceUtil.setNewNumExceptSuggested(allNumExceptSuggested);
        LogUtil.I(TAG, "getAllNewEappNumExceptSuggested:: allNumExceptSuggested->" + allNumExceptSuggested);
        return num;
    }

    /**
     * Removes in place, walking backwards so each removal leaves unvisited indexes where they
     * were. It removes apps with a me_menu extension, type 1 apps without a url, and type -1 apps.
     */
    public void removeHiddenItems(List<EappEntity> items) {
        LogUtil.D(TAG, "del don't need show items.size->" + (items == null ? "items is null" : (items.size() + "")));
        if (items != null) {
            for (int i = items.size() - 1; i >= 0; i--) {
                EappEntity currentApp = items.get(i);
                if (hasMeMenuExtension(currentApp)
                        || (currentApp.getAppType() == 1
                        && !StringUtils2.isNotNull(currentApp.getUrl()))
                        || currentApp.getAppType() == -1) {
                    items.remove(i);
                }
            }
        }
    }

    /**
     * True at the first me_menu extension; false for null or an empty extension string.
     */
    private boolean hasMeMenuExtension(EappEntity entity) {
        boolean hasExtension = false;

        if (entity == null) {
            LogUtil.D(TAG, "entity is null");
            return hasExtension;
        }

        if (TextUtils.isEmpty(entity.getExtension()) || entity.getExtension().equals("[]")) {
            return hasExtension;
        }

        for (EappExtensionEntity item : entity.getExtensions()) {
            if ("me_menu".equals(item.getExtPoint())) {
                hasExtension = true;
                LogUtil.d(TAG, "invalidate app: " + entity.toString());
                break;
            }
        }

        return hasExtension;
    }

    /**
     * Only type 3 apps with a puid other than 0 or 1 and a package name are checked. An installed
     * app not at state 5 moves to 5, and an uninstalled app at state 5 moves to 1. The update runs
     * on the executor, and the entity passed in is not changed.
     */
    public void correctNativeState(EappEntity entity) {
        if (entity.getAppType() != 3
                || entity.getPuid() == 0L
                || entity.getPuid() == 1L
                || TextUtils.isEmpty(entity.getPackageName())) {
            return;
        }

        if (getInstance().isPackageInstalled(HiApplication.context, entity.getPackageName())) { //已经安装到本地
            if (entity.getState() != 5) { //更新状态
                LogUtil.d(TAG, "correctNativeEappState :: change to EAPP_STATE_UNZIPPED");
                getInstance().updateEappState(entity.getPackageName(), 5);
            }
        } else { //未安装到本地
            if (entity.getState() == 5) { //更新状态
                LogUtil.d(TAG, "correctNativeEappState :: change to EAPP_STATE_INSTALLED_NOT_DOWNLOADED");
                getInstance().updateEappState(entity.getPackageName(), 1);
            }
        }
    }

    /**
     * Keeps agentList's order, including repeated ids, and drops ids that eapps does not hold.
     */
    public List<EappEntity> filterByIds(List<EappEntity> eapps, List<Long> agentList) {
        List<EappEntity> result = new ArrayList<EappEntity>();
        for (Long item : agentList) {
            if (findInListByAgentId(eapps, item) != null) {
                result.add(findInListByAgentId(eapps, item));
            }
        }

        return result;
    }

    /**
     * Linear search that returns the first app with a matching agent id, or null.
     */
    private EappEntity findInListByAgentId(List<EappEntity> appList, Long agentId) {
        EappEntity result = null;
        for (EappEntity item : appList) {
            if (item.getAgentId() == agentId) {
                result = item;
                break;
            }
        }

        return result;
    }

    public EappEntity getEappByPackage(String packageName, long corpId) {
        return EappDao.getInstance().getByPackageName(packageName, corpId);
    }

    /**
     * On the executor, looks up the agent id by the given package name. Unless that gives -1, it
     * updates the stored state and the download manager and posts a ChangeStateEvent.
     */
    public void updateEappState(final String packageName, final int state) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long agentId = EappDao.getInstance().getAgentIdByPath(packageName);
                if (agentId != -1) {
                    EappDao.getInstance().setEappStateByPackageName(packageName, state);
                    EappDownloadManager.getInstance().setState(agentId, state);
                    ChangeStateEvent stateEvent = new ChangeStateEvent(agentId, state);
                    HiApplication.getInstance().postEvent(stateEvent);
                }
            }
        });
    }

    /**
     * Starts the corp-info query with the account's agent id as the first id; with no account no
     * query is sent. A new task replaces any earlier one, whose responses are then ignored.
     */
    void startEappSync() {
        LogUtil.i(TAG, "XPLogin::开始：查询企业信息");

        long corpId = 0;
        UserAccount accountInfo = AccountManager.getInstance().getUserAccount();
        if (accountInfo != null) {
            corpId = accountInfo.getAgentId();
            xpLoginTask = new XpLoginTask(PreferenceUtil.getDeviceId(), AccountManager.getInstance().getAccountName(), corpId);
            xpLoginTask.start();
        }
    }
}
