/*
 * Gives the screens one object to ask about the user's corp and its enterprise apps. Nearly every
 * check comes down to one of a few CorpLogic answers: isCurrentCorpAuthed behind the mode and
 * feature checks, hasCurrentCorp behind isEnterprise, isCurrentCorp behind the corp-id checks, and
 * isDefaultCorpAuthed behind the business checks. The many names are aliases that always give the
 * same answer as the check they call. The request methods only start work in CorpLogic, EappLogic,
 * EappContactLogic or EmployeeCache, and return nothing.
 */
package com.baidu.hi.eapp.logic;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.baidu.hi.cache.EmployeeCache;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.CorpEntity;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappCategoryJsonEntity;
import com.baidu.hi.eapp.entity.json.EappExtensionEntity;
import com.baidu.hi.entity.ContactsSelectSort;
import com.baidu.hi.entity.PublicAccount;
import com.baidu.hi.entity.UserAccount;
import com.baidu.hi.logic.PublicAccountLogic;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;
import java.util.Map;

/**
 * 企业应用与企业状态的入口
 * <p>
 * Answers what the screens ask about the signed-in user's corp and its enterprise apps: whether
 * the user is in an authenticated corp (which turns the enterprise features on), whether a corp id
 * is the user's own, the corp record, the public accounts the apps speak through, and the device
 * binding. The state is read from the current account, CorpLogic and the stored preferences;
 * requests are handed to CorpLogic, EappLogic and EappContactLogic.
 */
public class EappManager {
    private static final String TAG = "EappManager";

    /**
     * volatile, for the double-checked locking in getInstance.
     */
    private static volatile EappManager instance;

    public static EappManager getInstance() {
        if (instance == null) {
            synchronized (EappManager.class) {
                if (instance == null) {
                    instance = new EappManager();
                }
            }
        }
        return instance;
    }

    private EappManager() {
    }

    // ---------------------------------------------------------------- the user's corp

    /**
     * 当前用户是否属于已认证的企业: the enterprise features (employee names and corp ids, the
     * apps tab, staff search, ...) are on only then.
     */
    public boolean isEnterpriseMode() {
        // Every mode and feature check that calls isEnterpriseMode follows this one answer, so
        // changing it turns all of them on or off together.
        return CorpLogic.getInstance().isCurrentCorpAuthed();
    }

    /**
     * isCorpMode, isAuthorized, isCorpUser, isEmployee and isCorpLogin are plain aliases of
     * isEnterpriseMode.
     */
    public boolean isCorpMode() {
        return isEnterpriseMode();
    }

    /** 是否已获得企业授权 */
    public boolean isAuthorized() {
        return isEnterpriseMode();
    }

    /** The user is an authenticated member of a corp. */
    public boolean isCorpUser() {
        return isEnterpriseMode();
    }

    public boolean isEmployee() {
        return isEnterpriseMode();
    }

    public boolean isCorpLogin() {
        return isEnterpriseMode();
    }

    /** 当前用户是否存在企业, authenticated or not. */
    public boolean isEnterprise() {
        // Also true for a corp that is not yet authenticated, so isEnterprise can be true while
        // isEnterpriseMode is false.
        return CorpLogic.getInstance().hasCurrentCorp();
    }

    /** The user belongs to a corp (the wallet tells enterprise users from personal ones). */
    public boolean isEnterpriseUser() {
        return isEnterprise();
    }

    /** The corp record of the current user, or null when the user has none. */
    public CorpEntity getCorpEntity() {
        return CorpLogic.getInstance().getCurrentCorp();
    }

    /** Whether this corp id is the user's own authenticated corp. */
    public boolean isCurrentCorp(final long corpId) {
        // isSameCorp, isCorpSupported, isEappCorp, isEnterpriseCorp and isCorpAvailable all return
        // exactly this answer for the same id.
        return CorpLogic.getInstance().isCurrentCorp(corpId);
    }

    public boolean isSameCorp(final long corpId) {
        return isCurrentCorp(corpId);
    }

    /** A contact of this corp gets the corp features (corp chat, employee data). */
    public boolean isCorpSupported(final long corpId) {
        return isCurrentCorp(corpId);
    }

    /** A public account of this corp is one of the user's enterprise apps. */
    public boolean isEappCorp(final long corpId) {
        return isCurrentCorp(corpId);
    }

    public boolean isEnterpriseCorp(final long corpId) {
        return isCurrentCorp(corpId);
    }

    public boolean isCorpAvailable(final long corpId) {
        return isCurrentCorp(corpId);
    }

    /** Whether the selected contact is in the user's own corp. */
    public boolean isCorpMember(final ContactsSelectSort contact) {
        // A null contact is never in the user's corp, and CorpLogic is not asked.
        return contact != null && CorpLogic.getInstance().isSortInOwnCorp(contact);
    }

    // ---------------------------------------------------------------- features

    /** 企业应用是否可用: the apps need an authenticated corp. */
    public boolean isEappEnabled() {
        return isEnterpriseMode();
    }

    public boolean isEnabled() {
        return isEappEnabled();
    }

    public boolean isEappOpen() {
        return isEappEnabled();
    }

    public boolean isEappSearchEnabled() {
        return isEappEnabled();
    }

    /** Staff search looks through the corp's employees. */
    public boolean isStaffSearchAvailable() {
        return isEnterpriseMode();
    }

    public boolean isStaffSearchEnabled() {
        return isStaffSearchAvailable();
    }

    /** The business search of the default corp. */
    public boolean isBizAvailable() {
        // Asks about the default corp's authentication, not the current corp's as the checks above
        // do; isRecallAllowed shares this answer.
        return CorpLogic.getInstance().isDefaultCorpAuthed();
    }

    /** Files can be handed to the corp's cloud disk. */
    public boolean isHiboxEnabled() {
        return isEnterpriseMode();
    }

    /** The entrance that adds friends from the phone's contacts, beside the corp's contact tree. */
    public boolean isPhoneContactEnabled() {
        return isEnterpriseMode();
    }

    /** Dialing out from the call records goes through the corp's calling service. */
    public boolean isDialEnabled() {
        return isEnterpriseMode();
    }

    /** Calling back every number of a phone contact is for the default corp's staff alone. */
    public boolean isRecallAllowed() {
        return CorpLogic.getInstance().isDefaultCorpAuthed();
    }

    /** The electronic business card shows the user's corp data. */
    public boolean isBusinessCardValid() {
        return isEnterpriseMode();
    }

    /**
     * The apps tab lists its apps by category while the corp's categories are stored; without them
     * it shows one flat list.
     */
    public boolean isCategoryMode() {
        // A null database, a null category list and an empty one all mean flat mode. The
        // categories are read from the database on every call.
        EappCategoryDatabase database = EappCategoryDatabase.getInstance();
        if (database == null) {
            return false;
        }
        List<EappCategoryJsonEntity> categories = database.getAllCategories();
        return categories != null && !categories.isEmpty();
    }

    /** The flat list ends with a separator before the corp's suggested apps. */
    public boolean isSeparatorEnabled() {
        return isEappEnabled();
    }

    /**
     * The stored count of new apps is the count "except suggested" (PreferenceUtil's
     * NewNumExceptSuggested): apps of the suggested category are never in it.
     */
    public boolean isSuggestedExcluded() {
        // A constant, not read from any setting; isRecommendExcluded returns the same.
        return true;
    }

    public boolean isRecommendExcluded() {
        return isSuggestedExcluded();
    }

    // ---------------------------------------------------------------- public accounts

    /** The public account with this id, from the cache (which reads the database on a miss). */
    public PublicAccount getPublicAccount(final long accountId) {
        return PublicAccountLogic.getInstance().getPublicAccount(accountId);
    }

    /** The public account with this id, read from the database. */
    public PublicAccount findEntityById(final long accountId) {
        return PublicAccountLogic.getInstance().findAccount(accountId);
    }

    // ---------------------------------------------------------------- authentication and binding

    /** Opens the corp's authentication page when the user's corp is not yet authenticated. */
    public void requestAuth(final Activity activity) {
        // Ignores whether gotoAuth took over, unlike handleUnauthorized, which returns that
        // answer.
        CorpLogic.getInstance().gotoAuth(activity);
    }

    /**
     * A request was refused as unauthorised: sends the user to authenticate.
     *
     * @return true when the authentication took over
     */
    public boolean handleUnauthorized(final Context context) {
        return CorpLogic.getInstance().gotoAuth(context);
    }

    /** Binds this device to the account through the corp's authentication page. */
    public void bindAccount(final Activity activity) {
        CorpLogic.getInstance().startAuthActivity(activity, 125, -1);
    }

    /** Whether the corp authenticated this device (CorpLogic saves its id on the "authed" event). */
    public boolean isBound() {
        // The empty default keeps an unset preference from counting: an empty stored id is never
        // bound, and a stored id counts only when it equals this device's id.
        String authedDeviceId = PreferenceUtil.getGlobalString("authed_device_id", "");
        return !TextUtils.isEmpty(authedDeviceId) && authedDeviceId.equals(PreferenceUtil.getDeviceId());
    }

    /**
     * Whether the device still waits for its binding: the user has a corp that has not
     * authenticated this device.
     *
     * @param checkLocked true to answer only after the login result has been handled
     */
    public boolean checkDeviceBind(final boolean checkLocked) {
        // True only when the corp check passes and this device is not bound; once the stored
        // device id matches, the answer turns false.
        return CorpLogic.getInstance().isCorpAuthed(checkLocked) && !isBound();
    }

    /**
     * Text for logs. With no current account it is just "no account"; otherwise it holds the
     * account's corp id and authed flag, CorpLogic's own authed answer, and the binding.
     */
    public String getDebugInfo() {
        UserAccount account = AccountManager.getInstance().getCurrentAccount();
        if (account == null) {
            return "no account";
        }
        return "corpId=" + account.getCorpId() + " authed=" + account.isAuthed()
                + " loginHandled=" + CorpLogic.getInstance().isAuthed() + " bound=" + isBound();
    }

    // ---------------------------------------------------------------- requests

    /** 获取企业详情并更新本地数据库 */
    public void requestCorpInfo() {
        CorpLogic.getInstance().fetchCorpDetail();
    }

    public void requestManageAuthority() {
        CorpLogic.getInstance().refreshManageAuthority();
    }

    /** Rebuilds the employee cache. */
    public void refreshCache() {
        // Passes false, while processEappAfterLogin passes true.
        EmployeeCache.getInstance().buildAll(false);
    }

    /** Reads the root department again, which carries the corp's head data. */
    public void requestEmployeeCount() {
        EappContactLogic.getInstance().refreshRootDepartmentInfo();
    }

    /** Requests the corp's contact tree from its first page. */
    public void refreshEmployees() {
        EappContactLogic.getInstance().requestDeptTree(1, 1, 500);
    }

    /**
     * The apps were fetched (MainActivity calls this on each GetEappFinishEvent): builds the employee
     * cache at once when asked to.
     */
    public void processEappAfterLogin(final boolean quicklyDoCache) {
        LogUtil.d(TAG, "XPLogin::processEappAfterLogin quicklyDoCache=" + quicklyDoCache);
        if (quicklyDoCache) {
            // With quicklyDoCache false, nothing happens here at all.
            EmployeeCache.getInstance().buildAll(true);
        }
    }

    /** Warms the image cache with the stored apps' logos. */
    public void preIconDownload() {
        EappDao dao = EappDao.getInstance();
        // A null DAO or a null list ends the warm-up with nothing loaded.
        List<EappEntity> eapps = dao == null ? null : dao.getAllEapps();
        if (eapps == null) {
            return;
        }
        for (EappEntity eapp : eapps) {
            // Apps without a logo are skipped, and each logo is a separate load request.
            if (!TextUtils.isEmpty(eapp.getLogo())) {
                preloadImage(eapp.getLogo());
            }
        }
    }

    /** Fetches an image into the disk cache; the decoded bitmap is not shown from here. */
    private void preloadImage(final String url) {
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(final String imageUri, final View view, final Bitmap bitmap) {
                if (bitmap != null) {
                    // The decoded bitmap is recycled as soon as loading ends, since nothing here
                    // draws it.
                    bitmap.recycle();
                }
            }
        }, null);
    }

    /** Loads the apps' extension menus and warms the image cache with their icons. */
    public void preMenuDownload() {
        EappLogic.getInstance().loadExtensionMenus(new EappLogic.ExtensionMenuCallback() {
            @Override
            public void onMenus(final Map<EappEntity, EappExtensionEntity> extMenus) {
                // Only the extension values are read, and the owning apps in the map's keys are
                // ignored. An extension without arguments or with an empty icon address causes no
                // load.
                for (EappExtensionEntity extension : extMenus.values()) {
                    EappExtensionEntity.ExtArgs args = extension.getExtArgs();
                    if (args != null && !TextUtils.isEmpty(args.getIcon())) {
                        preloadImage(args.getIcon());
                    }
                }
            }

            @Override
            public void onNoMenus() {
                // With no menus there is nothing to preload, so the call only logs.
                LogUtil.d(TAG, "preMenuDownload: no extension menus");
            }
        });
    }
}
