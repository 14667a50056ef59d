/*
 * Holds the signed-in user's login state and profile: typed and stored account names, password,
 * session and auth tokens, cookies, enterprise (corp) data and personal details. userType decides
 * which credentials are used. Type 4 uses the hiuss token and the hiaccount cookie, and every
 * other type uses bduss and the uuap cookie. saveUuapCookie and saveHiaccountCookie build cookie
 * strings from the token fields, run parseCookies, and store the results with LoginSession keyed
 * by imid. The refresh methods read tokens back from the stored account in UserDbUtil.
 * getImVersion derives a comma-separated client version from the installed package and caches it
 * for when the lookup fails.
 */
package com.baidu.hi.entity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.common.LoginSession;
import com.baidu.hi.common.UserDbUtil;
import com.baidu.hi.eapp.entity.EmployeeEntity;
import com.baidu.hi.logic.ServerTimeManager;
import com.baidu.hi.utils.CookieParser;
import com.baidu.hi.utils.StringUtil2;

import java.util.Date;
import java.util.HashMap;

public class UserInfo2 {

    /**
     * These four private constants are read only by toString.
     */
    private final int priority = 20;
    private final int clientType = 4;
    private final String platform = "android";
    private final String redirectTimes = "0";
    /**
     * The last version string getImVersion produced, returned when the package lookup throws. It
     * keeps the fixed starting value until a lookup succeeds.
     */
    private static String cachedVersion = "6.0.5.0";

    private String employeeMedals;

    /**
     * Turns the package versionName into a comma-separated string that always ends in ",0", or
     * returns an empty string when the name is too short.
     */
    public static String getImVersion() {
        String version = "";
        try {
            Context context = HiApplication.context;
            version = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(),
                            PackageManager.GET_CONFIGURATIONS).versionName
                    .replace('.', ',');
            int nlp = version.lastIndexOf(',');
            // The text before the last comma must be at least five characters long. "6,0" (last
            // comma at index 1) and "1,2,3" (last comma at index 3) both give an empty string.
            if (nlp > 4) {
                version = version.substring(0, nlp) + ",0";
            } else {
                version = "";
            }
            // Cached even when the result is empty, so a later failed lookup can return "".
            cachedVersion = version;
        } catch (Exception e) {
            e.printStackTrace();
            version = cachedVersion;
        }
        return version;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceIdType() {
        return deviceIdType;
    }

    public String getLocale() {
        return locale;
    }

    public boolean isAuthed() {
        return authed;
    }

    public int getAuthType() {
        return authType;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getAccountName() {
        if (getUserType() == 4) {
            return account;
        } else {
            if (StringUtil2.isNotEmpty(inputAccount)) {
                return inputAccount;
            } else {
                return account;
            }
        }
    }

    public String getAccount() {
        return account;
    }

    public int getUserType() {
        return userType;
    }

    public String getHiuss() {
        return hiuss;
    }

    public String getBduss() {
        return bduss;
    }

    /**
     * Reads this user's bduss again from the stored account, for when the one held here is empty.
     * A stored empty value leaves the current one.
     */
    public void refreshBduss() {
        // The stored account is looked up by the decimal string of imid, so imid must already be
        // set.
        UserAccount stored = UserDbUtil.getInstance().getUserByImid(String.valueOf(imid));
        if (stored != null && !TextUtils.isEmpty(stored.getBduss())) {
            bduss = stored.getBduss();
        }
    }

    /**
     * Same as refreshBduss, for the hiuss token.
     */
    public void refreshHiuss() {
        UserAccount stored = UserDbUtil.getInstance().getUserByImid(String.valueOf(imid));
        if (stored != null && !TextUtils.isEmpty(stored.getHiuss())) {
            hiuss = stored.getHiuss();
        }
    }

    public String getStoken() {
        return stoken;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Type 4 gets hiuss through getHiuss, and every other type gets the bduss field.
     * getCookieString makes the same split between the two cookies.
     */
    public String getToken() {
        return getUserType() == 4 ? getHiuss() : bduss;
    }

    public String getUid() {
        return uid;
    }

    /**
     * Prefers account over inputAccount, the opposite order from getAccountName for users who are
     * not type 4.
     */
    public String getLoginAccount() {
        if (StringUtil2.isNotEmpty(account)) {
            return account;
        } else {
            return inputAccount;
        }
    }

    public String getCookieString() {
        return getUserType() == 4 ? hiaccountCookie : uuapCookie;
    }

    public UserInfo2() {
    }

    /**
     * Sets only account and the bduss and stoken tokens. userType stays 0, so getToken returns
     * this bduss.
     */
    public UserInfo2(String account, String bduss, String stoken) {
        this.account = account;
        this.bduss = bduss;
        this.stoken = stoken;
    }

    /**
     * @param input 登录用的输入
     */
    public UserInfo2(String input, String password, boolean isRememberPwd) {
        // With remember-password on, the input goes to inputAccount; otherwise it goes to account.
        // getAccountName and getLoginAccount then find it in whichever field was set.
        if (isRememberPwd) {
            inputAccount = input;
        } else {
            account = input;
        }
        this.password = password;
    }

    public String inputAccount;//登录用的输入  邮箱或者手机或者用户名
    public int userStatus = 1;
    private String uid;// 企业号用户id
    public String account;// 普通帐号
    public long imid;
    public int loginMode = -1;//当前登录的方式
    private String sessionToken;

    private long corpId;//企业号ID

    /**
     * 业务号: sent with each lucky money the user creates, as the request's extra message.
     */
    public String busiNo;

    public String newUsername;
    private String password;
    public boolean isRememberPassword;
    public boolean isHide;
    public String vCode;

    /**
     * 用户姓名
     */
    public String name;

    /**
     * 用户自设昵称
     */
    public String nickname;

    /**
     * 个性签名
     */
    public String personalComment;


    /**
     * 性别 1男   2女
     */
    public int sex;

    /**
     * 出生日期
     */
    public String birthday;

    /**
     * 手机号
     */
    public String phone;

    /**
     * 邮箱
     */
    public String email;

    /**
     * 头像
     */
    public String head;

    public long lastLoginTime = 0;

    public int isLogin;
    public int serverTime;
    /**
     * 是否为百度内部员工
     */
    public boolean isBaiduer = false;

    public String md5Seed, md5Hash, md5Device;

    // cookies
    public String uuapCookie = "";
    /**
     * Both cookies start as empty strings rather than null, so getCookieString returns "" before
     * any save.
     */
    private String hiaccountCookie = "";
    /**
     * Starts at 1 until setSessionId changes it.
     */
    private long sessionId = 1;
    // cookie
    private String bduss, stoken, ptoken,uuapToken;
    // cookie in hiaccount mode
    private String hiuss;

    /**
     * Together with beepAuth, decides isFullyAuthed.
     */
    private boolean authed = false;
    // 选择帐号认证的方式
    private int authType = 0;
    private String authCode;
    private String ticket;
    private String deviceId;
    private String deviceIdType;
    private String locale;
    private String countryOrRegion;
    // 用户类型，4为hi_account用户
    private int userType = 0;
    public int friendlyLevel; // 友好用户等级
    public int mode = 0;

    private String accToken;

    private boolean beepAuth;
    private String sMsgText;

    private long syncTime;

    /**
     * Starts as "" so getExtraInfo does not return null before it is set.
     */
    private String extraInfo = "";

    /** Login options kept with the user: private mode, device state, English nickname, device login. */
    private boolean switchPrivate;

    private int state;

    private String englishNick;

    private boolean deviceLogin;

    private long flag;

    /** The account name last used to sign in with, kept with the saved user. */
    private String usedAccount;

    /** The user name shown for the saved account. */
    public String userName;

    /** Where the sign-in came from (kept with the saved user). */
    public int loginSource;

    private String authToken;

    private String authKey;

    private String sessionKey;

    /** Avatar url of the account. */
    public String avatar;

    private String corpEmail;

    private String corpEmailPassword;

    /**
     * User type 4 signs in with the enterprise account; the other types with a passport account.
     */
    public int getAccountType() {
        return getUserType();
    }

    /**
     * Like getAccountType, getLoginType and getSourceType return userType unchanged.
     */
    public int getLoginType() {
        return getUserType();
    }

    public int getSourceType() {
        return getUserType();
    }

    /**
     * isCorpUser and isCorpAccount both test corpId > 0, so a corpId of 0 or below means no
     * enterprise account.
     */
    public boolean isCorpUser() {
        return getCorpId() > 0;
    }

    public boolean isCorpAccount() {
        return getCorpId() > 0;
    }

    /** The mailbox of the enterprise account. */
    public String getCorpEmail() {
        return corpEmail;
    }

    public void setCorpEmail(String corpEmail) {
        this.corpEmail = corpEmail;
    }

    public String getCorpEmailPassword() {
        return corpEmailPassword;
    }

    public void setCorpEmailPassword(String corpEmailPassword) {
        this.corpEmailPassword = corpEmailPassword;
    }

    /**
     * Returns the same values as getCorpEmail and getCorpEmailPassword.
     */
    public String getEmailAccount() {
        return corpEmail;
    }

    public String getEmailPassword() {
        return corpEmailPassword;
    }

    public boolean isSwitchPrivate() {
        return switchPrivate;
    }

    public void setSwitchPrivate(boolean switchPrivate) {
        this.switchPrivate = switchPrivate;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getEnglishNick() {
        return englishNick;
    }

    public void setEnglishNick(String englishNick) {
        this.englishNick = englishNick;
    }

    public boolean isDeviceLogin() {
        return deviceLogin;
    }

    public void setDeviceLogin(boolean deviceLogin) {
        this.deviceLogin = deviceLogin;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }

    public String getUsedAccount() {
        return usedAccount;
    }

    public void setUsedAccount(String usedAccount) {
        this.usedAccount = usedAccount;
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /** The device id stored with this account on this device. */
    public String getLocalDeviceId() {
        // Returns the same deviceId field as getDeviceId.
        return deviceId;
    }

    public String getHiaccountCookie() {
        return hiaccountCookie;
    }

    public String getUuapCookie() {
        return uuapCookie;
    }

    public String getUuapToken(){
        return uuapToken;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getTicket() {
        return ticket;
    }

    public String getInputAccount() {
        return inputAccount;
    }

    public long getCorpId() {
        return corpId;
    }

    public String getCountryOrRegion() {
        return countryOrRegion;
    }

    /**
     * Maps a null password to "", so callers get a string they can concatenate or hash without a
     * null check.
     */
    public String getSafePassword() {
        return password == null ? "" : password;
    }

    public String getSMsgText() {
        return this.sMsgText;
    }

    public String getEmployeeMedals() {
        return employeeMedals;
    }

    public EmployeeEntity getEmployee() {
        return employee;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public void setAuthed(boolean authed) {
        this.authed = authed;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setUuapToken(String uuapToken){
        this.uuapToken=uuapToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public void setInputAccount(String inputAccount) {
        this.inputAccount = inputAccount;
    }

    public void setHiaccountCookie(String hiaccountCookie) {
        this.hiaccountCookie = hiaccountCookie;
    }

    public void setDeviceIdType(String deviceIdType) {
        this.deviceIdType = deviceIdType;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setHiuss(String hiuss) {
        this.hiuss = hiuss;
    }

    public void setBduss(String bduss) {
        this.bduss = bduss;
    }

    public void setEmployeeMedals(String medals) {
        this.employeeMedals = medals;
    }


    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setCountryOrRegion(String countryOrRegion) {
        this.countryOrRegion = countryOrRegion;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public void setSMsgText(String text) {
        sMsgText = text;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setEmployee(EmployeeEntity employee) {
        this.employee = employee;
    }

    public String getAccToken() {
        return accToken;
    }

    public void setAccToken(String accToken) {
        this.accToken = accToken;
    }

    /**
     * Set through setEmployee. getDisplayName reads its name, but only for corp users who are
     * fully authed.
     */
    private EmployeeEntity employee;

    /**
     * Returns the first non-empty value of: the employee name (only when corpId > 0, isFullyAuthed
     * is true and an employee is set), then nickname, then account, and otherwise "". For example,
     * corpId 0, nickname "" and account "abc" give "abc".
     */
    public String getDisplayName() {
        String mUserName = "";
        long corpId = this.getCorpId();
        if (corpId > 0 && this.isFullyAuthed() && this.getEmployee() != null) {
            mUserName = this.getEmployee().getName();
            if (!TextUtils.isEmpty(mUserName)) {
                return mUserName;
            }
        }
        if (!TextUtils.isEmpty(nickname)) {
            return nickname;
        }
        if (!TextUtils.isEmpty(account)) {
            return account;
        }
        return "";
    }

    /**
     * Returns the difference between the server year and the birthday's leading year as a string,
     * ignoring month and day. For example, "1990-05-01" with a server year of 2020 gives "30". A
     * null or blank birthday gives null.
     */
    public String getAge() {
        if (birthday == null || birthday.trim().length() == 0) {
            return null;
        }
        Date currentDate = new Date(ServerTimeManager.getInstance().getServerTime());
        // Date.getYear counts from 1900, which is why 1900 is added back below.
        int currentYear = currentDate.getYear();
        String[] dates = birthday.split("-");
        // A birthday made only of dashes, such as "-", splits into an empty array.
        if (dates.length == 0) {
            return null;
        }
        // Integer.valueOf throws NumberFormatException if the text before the first '-' is not a
        // number. A year of 0 is treated as no birthday.
        int year = Integer.valueOf(dates[0]);
        if (year == 0) {
            return null;
        }
        return (currentYear + 1900 - year) + "";
    }

    public String getSexText() {
        // Values 1 and 2 map to the localized man and woman strings; any other value gives "".
        switch (sex) {
            case 1:
                return HiApplication.context.getResources().getString(R.string.personal_data_man);
            case 2:
                return HiApplication.context.getResources().getString(R.string.personal_data_woman);
            default:
                return "";
        }
    }


    public void saveUuapCookie() {
        // Writes each token as a quoted name=value pair ending in ';', with null tokens written as
        // empty. For example, bduss "x", stoken null and ptoken "y" give
        // "BDUSS"="x";"STOKEN"="";"ptoken"="y";.
        uuapCookie = "\"BDUSS\"=\"" + (bduss == null ? "" : bduss) + "\";"
                + "\"STOKEN\"=\"" + (stoken == null ? "" : stoken) + "\";"
                + "\"ptoken\"=\"" + (ptoken == null ? "" : ptoken) + "\";";

        // Parses the new string back into bduss, stoken and ptoken before it is stored, so those
        // fields end up holding whatever CookieParser reads out of it.
        parseCookies();
        // Stored under the key uuap_cookie for this imid.
        LoginSession.getInstance().saveValue("uuap_cookie", uuapCookie, imid);
    }

    /**
     * 解析Cookie中的Token
     */
    public void parseCookies() {
        // Reads only uuapCookie. Any name missing from the map sets its field to null, since
        // HashMap.get returns null.
        HashMap<String, String> tempMap = CookieParser.StringToMap(uuapCookie);
        bduss = tempMap.get("BDUSS");
        stoken = tempMap.get("STOKEN");
        ptoken = tempMap.get("ptoken");
    }

    /**
     * Builds the HIUSS cookie the same way, then runs parseCookies, which reads uuapCookie and so
     * resets bduss, stoken and ptoken but not hiuss. After that it stores the cookie, device id,
     * device id type and uid under this imid.
     */
    public void saveHiaccountCookie() {
        hiaccountCookie = "\"HIUSS\"=\"" + (hiuss == null ? "" : hiuss) + "\";";
        parseCookies();
        LoginSession.getInstance().saveValue("hiaccount_cookie", hiaccountCookie, imid);
        LoginSession.getInstance().saveValue("device_id", deviceId, imid);
        LoginSession.getInstance().saveValue("device_id_type", deviceIdType, imid);
        LoginSession.getInstance().saveValue("uid", uid, imid);
    }

    public void parseHiaccountCookie() {
        HashMap<String, String> tempMap = CookieParser.StringToMap(hiaccountCookie);
        // A missing HIUSS entry leaves hiuss null.
        hiuss = tempMap.get("HIUSS");
    }

    public long getSessionId() {
        return sessionId;
    }

    /**
     * 包含企业号信息在内的登录完毕
     */
    public boolean isFullyAuthed() {
        // Both authed and beepAuth must be true. getDisplayName relies on this before it uses the
        // employee name.
        return authed && beepAuth;
    }

    public boolean isBeepAuth() {
        return beepAuth;
    }

    public void setBeepAuth(boolean beepAuth) {
        this.beepAuth = beepAuth;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }


    /**
     * The password label is written with no value, so the password never appears in the output.
     * Each call also runs getImVersion, which queries the package manager.
     */
    @Override
    public String toString() {
        return "User [imversion=" + getImVersion() + ", priority=" + priority + ", client_type=" + clientType
                + ", platform=" + platform + ", redirectTimes=" + redirectTimes + ", input_account=" + inputAccount
                + ", account=" + account + ", password="
                + ", userStatus=" + userStatus + ", newUsername=" + newUsername
                + ", isRememberPassword=" + isRememberPassword + ", isHide=" + isHide
                + ", vCode=" + vCode + ", imid=" + imid + ", name=" + name + ", nickname=" + nickname
                + ", personalComment=" + personalComment + ", sex=" + sex + ", birthday=" + birthday
                + ", phone=" + phone + ", email=" + email + ", head=" + head + ", lastLoginTime=" + lastLoginTime
                + ", isLogin=" + isLogin + "serverTime=" + serverTime + ", isBaiduer=" + isBaiduer
                + ", md5Seed=" + md5Seed + ", uuapCookie=" + uuapCookie + ", md5Device" + md5Device
                + ", friendlyLevel" + friendlyLevel + ", sMsg" + sMsgText + ", hiuss" + hiuss
                + ", employeeMedals" + employeeMedals
                + ", beepAuth=" + beepAuth
                + ", authed=" + authed
                + "]";
    }

}
