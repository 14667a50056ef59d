/*
 * A single shared facade the screens call for enterprise apps: almost every method forwards at
 * once to the EappManager, EappLogic or EappDao singleton, so no state lives here. The instance is
 * built lazily under a class lock. The callback types declared here are bridged to EappLogic's own
 * callbacks, so screens never implement EappLogic's interfaces. addEapp is the one method with
 * logic of its own: it builds an edited app order from the stored list, then sends it through
 * buildEditParams and requestEdit.
 */
package com.baidu.hi.eapp.logic;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.eapp.entity.EappCategory;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappCategoryJsonEntity;
import com.baidu.hi.eapp.entity.json.EappExtensionEntity;
import com.baidu.hi.eapp.event.UpdateEappViewEvent;
import com.baidu.hi.eapp.viewtype.EappViewType;
import com.baidu.hi.entity.AgentInfo;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.utils.LogUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The face the screens use for the enterprise apps: search, open, the app lists and categories, and
 * the corp switches. It hands each job to EappLogic, EappDao and EappManager.
 */
public class EappManager2 {
    private static final String TAG = "EappManager2";

    /**
     * Volatile so that the double-checked lock in getInstance cannot hand another thread a
     * reference to an object whose construction that thread does not yet see.
     */
    private static volatile EappManager2 instance;

    /**
     * The first call builds the instance inside the class lock. The second null check there stops
     * two threads that both passed the first check from each building one.
     */
    public static EappManager2 getInstance() {
        if (instance == null) {
            synchronized (EappManager2.class) {
                if (instance == null) {
                    instance = new EappManager2();
                }
            }
        }
        return instance;
    }

    private EappManager2() {
    }

    // ---------------------------------------------------------------- callbacks

    /** Search results; callers override the pair they listen to. */
    public abstract static class EappSearchCallback {
        /**
         * search calls this and then onSearchResult for the same result, and noResult then
         * onNoResult when nothing matches. A subclass that overrides both methods of a pair
         * therefore hears each outcome twice.
         */
        public void returnSearchResults(String query, SparseArray<HashMap<String, String>> results, int resultType) {
        }

        public void noResult(String query) {
        }

        /**
         * totalSize is the number of entries in matchResults, or 0 when it is null.
         */
        public void onSearchResult(String key, SparseArray<HashMap<String, String>> matchResults, int totalSize) {
        }

        public void onNoResult(String keyword) {
        }
    }

    public interface PublicAccountCallback {
        void onsuccess(PublicAccount publicAccount);

        void onFail();
    }

    public interface AccountDetailCallback {
        void onsuccess(PublicAccount info);

        void onFail();
    }

    public interface EappNewCallback {
        void onResult(boolean result);
    }

    /**
     * Hears how adding an app to the usual apps ended: onFailed(true) when the server answered
     * but refused (the list is worth reading again), onFailed(false) when it could not be asked.
     */
    public interface AddEappCallback {
        void onFailed(boolean success);

        void onSuccess();
    }

    // ---------------------------------------------------------------- corp switches

    public CorpEntity getCorp() {
        return EappManager.getInstance().getCorpEntity();
    }

    public boolean hasCorp() {
        // Tells only whether EappManager holds a corp entity, not whether that corp is authorised
        // or enabled.
        return getCorp() != null;
    }

    public boolean isCorpAuthorized() {
        return EappManager.getInstance().isAuthorized();
    }

    public boolean isEappEnabled() {
        return EappManager.getInstance().isEappEnabled();
    }

    public boolean isEnabled() {
        return EappManager.getInstance().isEnabled();
    }

    public boolean isEappAvailable() {
        // Gives the same answer as isEappEnabled, with no check of its own.
        return isEappEnabled();
    }

    public boolean isEnterprise() {
        return EappManager.getInstance().isEnterprise();
    }

    /** The user speaks as a corp member (the "eapp account" of the statistics). */
    public boolean isEappAccount() {
        return EappManager.getInstance().isCorpUser();
    }

    public boolean isSameCorp(long corpId) {
        return EappManager.getInstance().isSameCorp(corpId);
    }

    public boolean isInternalCorp(long corpId) {
        return EappManager.getInstance().isEnterpriseCorp(corpId);
    }

    public boolean isStaffSearchEnabled() {
        return EappManager.getInstance().isStaffSearchEnabled();
    }

    /** Dialing numbers outside the corp needs the corp's multi-party calling. */
    public boolean hasMultiAuth() {
        return EappManager.getInstance().isDialEnabled();
    }

    public boolean canDialNumber() {
        // Both must hold. hasCorp is asked first, so isDialEnabled is not consulted when there is
        // no corp.
        return hasCorp() && hasMultiAuth();
    }

    /** Booking a meeting room by voice goes through the corp's apps. */
    public boolean isMeetingRoomEnabled() {
        // Gives the same answer as isEappEnabled.
        return isEappEnabled();
    }

    /** Some app offers an extension at this insert point. */
    public boolean isEntranceEnabled(String point) {
        // isEappEnabled is asked first, so hasDeviceLinkage is never queried while apps are
        // disabled.
        return isEappEnabled() && EappLogic.getInstance().hasDeviceLinkage(point);
    }

    public boolean isSwitchOn(String point) {
        // Same answer as isEntranceEnabled for the same point.
        return isEntranceEnabled(point);
    }

    // ---------------------------------------------------------------- apps and lists

    public boolean hasApps() {
        // Reads the whole stored list just to test it; a null list and an empty one both give
        // false.
        List<EappEntity> apps = getAllEapps();
        return apps != null && !apps.isEmpty();
    }

    public List<EappEntity> getAllEapps() {
        return EappDao.getInstance().getAllEapps();
    }

    public List<EappCategoryJsonEntity> getSelectedFetchedData() {
        EappCategoryDatabase database = EappCategoryDatabase.getInstance();
        // With no category database this returns a new empty list, so callers can iterate the
        // result without a null check.
        if (database == null) {
            return new ArrayList<>();
        }
        return database.getAllCategories();
    }

    public EappEntity getEntity(long agentId, long corpId) {
        return EappLogic.getInstance().getEappByCorp(agentId, corpId);
    }

    public long getAgentId() {
        return EappLogic.getInstance().getLastAgentId();
    }

    /** The apps whose message menu holds one of these names, for this forward function. */
    public List<EappEntity> getEappsByType(List<String> menuNames, int forwardFunc) {
        return EappLogic.getInstance().getMenuNames(menuNames, forwardFunc);
    }

    public List<EappCategory> toCategories(List<EappCategoryJsonEntity> classEntities) {
        return EappLogic.getInstance().convertCategories(classEntities);
    }

    public List<EappCategory> sortCategories(List<EappCategoryJsonEntity> classEntities) {
        // Does no ordering of its own and returns exactly what toCategories gives.
        return toCategories(classEntities);
    }

    public List<EappEntity> filterByAgentIds(List<EappEntity> eapps, List<Long> agentIds) {
        return EappLogic.getInstance().filterByIds(eapps, agentIds);
    }

    public List<EappEntity> filterEappsByAgentIds(List<EappEntity> eapps, List<Long> agentIds) {
        // Same result as filterByAgentIds.
        return filterByAgentIds(eapps, agentIds);
    }

    public static EappExtensionEntity getExtension(EappEntity app, int forwardFunc) {
        return EappLogic.findContactSelectorExtension(app, forwardFunc);
    }

    public static String getDisplayName(EappEntity app, String forwardPosition, int forwardFunc) {
        return EappLogic.getExtensionNameByFunc(app, forwardPosition, forwardFunc);
    }

    /** Loads a page of the app list from the server; the result arrives as a SearchEappEvent. */
    public void loadEappList(String keyWord, int curPage, boolean isLoadMore) {
        EappLogic.getInstance().searchEapps(keyWord, curPage, isLoadMore);
    }

    public void refreshEapp(EappEntity entity) {
        EappLogic.getInstance().correctNativeState(entity);
    }

    // ---------------------------------------------------------------- edit

    /** The order request for the edited list; empty when the usual apps stay the same. */
    public JSONObject buildEditParams(List<?> before, List<?> after) {
        return EappLogic.getInstance().buildOrderJson(toViewTypes(before), toViewTypes(after));
    }

    private static List<EappViewType> toViewTypes(List<?> items) {
        // A null list is passed on as null, not turned into an empty list.
        if (items == null) {
            return null;
        }
        List<EappViewType> result = new ArrayList<>();
        for (Object item : items) {
            // Items that are not EappViewType are dropped silently, and kept items stay in order.
            // A list holding no such items therefore becomes an empty list.
            if (item instanceof EappViewType) {
                result.add((EappViewType) item);
            }
        }
        return result;
    }

    public boolean requestEdit(JSONObject param, EappLogic.EditCallback callback) {
        // addEapp treats a false return as the request not having gone out, and then reports
        // onFailed(false) itself.
        return EappLogic.getInstance().editEapps(param, callback);
    }

    /**
     * Adds the app to the usual apps (class 1): the edited order of the stored apps goes to the
     * server, and the callback hears the answer. from names the screen it was added on (for the
     * log).
     */
    public void addEapp(EappEntity entity, final AddEappCallback callback, int from) {
        // Neither entity nor callback may be null: the agent id is read here, and callback is
        // called directly.
        LogUtil.i("EappManager2", "addEapp " + entity.getAgentId() + " from " + from);
        // before is the stored order and is never modified. after is built as a fresh list in the
        // same order.
        List<EappEntity> before = getAllEapps();
        List<EappEntity> after = new ArrayList<>();
        boolean listed = false;
        if (before != null) {
            for (EappEntity item : before) {
                // Apps are matched by agent id only, so a stored app keeps its place and only its
                // copy changes class. Example: with A, B, C stored, adding B gives A, then B in
                // class 1, then C.
                if (item.getAgentId() == entity.getAgentId()) {
                    after.add(asUsual(item));
                    listed = true;
                } else {
                    after.add(item);
                }
            }
        }
        // An app that is not yet stored goes at the end. Example: adding D to A, B, C gives A, B,
        // C, then D in class 1.
        if (!listed) {
            after.add(asUsual(entity));
        }
        boolean sent = requestEdit(buildEditParams(before, after), new EappLogic.EditCallback() {
            @Override
            public void onEditResult(boolean sync) {
                // The flag from EappLogic is passed to onFailed unchanged.
                callback.onFailed(sync);
            }

            @Override
            public void onEditSuccess() {
                callback.onSuccess();
            }
        });
        // When nothing was sent, the caller still hears exactly one onFailed(false), from here.
        if (!sent) {
            callback.onFailed(false);
        }
    }

    /** A copy of the app in the usual apps' class, the stored one left as it is. */
    private static EappEntity asUsual(EappEntity entity) {
        EappEntity usual;
        try {
            usual = entity.copy();
        } catch (CloneNotSupportedException e) {
            usual = entity;
        }
        usual.setSpecClassId(1);
        return usual;
    }

    /** Reads the app list from the server again. */
    public void reloadEapps() {
        EappLogic.getInstance().refreshEapps();
    }

    public void updateNewFlag(EappEntity entity, final EappNewCallback callback) {
        EappLogic.getInstance().updateNewEapp(entity, new EappLogic.RefreshCallback() {
            @Override
            public void onChecked(boolean result) {
                // Here the callback may be null, unlike in addEapp and search, where it is called
                // without a check.
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }

    public void notifyEappUpdated(EappEntity entity) {
        // Only the agent id goes into the event, and entity must not be null.
        HiApplication.getInstance().postEvent(new UpdateEappViewEvent(entity.getAgentId()));
    }

    // ---------------------------------------------------------------- search

    public void search(String keyword, final EappSearchCallback callback, int offset) {
        EappLogic.getInstance().searchMatchingEapps(keyword, new EappLogic.SearchCallback() {
            @Override
            public void onResult(String key, SparseArray<HashMap<String, String>> result, int resultOffset) {
                callback.returnSearchResults(key, result, resultOffset);
                // totalSize is the number of entries in result, or 0 when result is null. Example:
                // three matches give 3, while the third argument of returnSearchResults stays the
                // offset that EappLogic reported.
                callback.onSearchResult(key, result, result == null ? 0 : result.size());
            }

            @Override
            public void onEmpty(String key) {
                callback.noResult(key);
                callback.onNoResult(key);
            }
        }, offset);
    }

    // ---------------------------------------------------------------- open and send

    public void startEapp(Context context, EappEntity entity) {
        EappLogic.getInstance().startEapp(context, entity);
    }

    public void openApp(Activity activity, long agentId, String url) {
        EappLogic.getInstance().openEappByAgentId(activity, agentId, url);
    }

    public void sendToEapp(Context context, List<ChatMessage2> messages, EappEntity entity) {
        EappLogic.getInstance().sendFilesWithDialog(context, messages, entity);
    }

    /** The staff search found the user's apps unauthorised: ask for the corp's authorisation. */
    public void onEappInvalid(Activity activity) {
        EappManager.getInstance().handleUnauthorized(activity);
    }

    public void reportCallEnd(long startTimeStamp, long cid) {
        // Only logs and sends nothing. The duration is the current time minus startTimeStamp, both
        // in milliseconds: a start 60000 ms ago logs 60000.
        LogUtil.I(TAG, "reportCallEnd:: cid->" + cid + " duration->"
                + (System.currentTimeMillis() - startTimeStamp));
    }

    // ---------------------------------------------------------------- public accounts

    public void fetchPublicAccount(final long puid, final PublicAccountCallback callback) {
        // callback must not be null, and a failure is relayed to it unchanged.
        EappLogic.getInstance().fetchPublicAccount(puid, new EappLogic.PublicCallback() {
            @Override
            public void onFail() {
                callback.onFail();
            }

            @Override
            public void onsuccess(AgentInfo info) {
                // The fetched account is stored first; it is read back as a PublicAccount.
                callback.onsuccess(PublicAccountLogic.getInstance().findAccount(puid));
            }
        });
    }

    public void fetchAccountDetail(final long puid, final AccountDetailCallback callback) {
        // Adds nothing of its own: each outcome of fetchPublicAccount is relayed as it arrives.
        fetchPublicAccount(puid, new PublicAccountCallback() {
            @Override
            public void onsuccess(PublicAccount publicAccount) {
                callback.onsuccess(publicAccount);
            }

            @Override
            public void onFail() {
                callback.onFail();
            }
        });
    }
}
