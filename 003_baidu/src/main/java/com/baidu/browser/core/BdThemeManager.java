/*
 * Holds the browser's global theme state as one eagerly created instance. Most queries and
 * commands are forwarded to the IThemeListener registered through setListener. While no listener
 * is registered, each of them falls back to false, an empty string or a no-op. Night mode is
 * decided by the prefix of the current theme name. A separate list of night theme names lives in a
 * private SharedPreferences file; it is read once when the instance is built and rewritten by
 * setNightThemeList. The instance is created when the class is first loaded, so BdCore must
 * already hold a context by then.
 */
package com.baidu.browser.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.core.util.IThemeListener;

import java.util.HashSet;
import java.util.Set;

/**
 * 主题状态管理器，管理BrowserCore全局主题状态
 */
public final class BdThemeManager {

    /**
     * 夜间模式列表在SharedPreferences中的键
     */
    public static final String PREFERENCE_KEY_NIGHT_THEME_LIST = "night_theme_list";
    /**
     * 默认主题
     */
    public static final int TYPE_DAY = 0;
    /**
     * 其他夜间主题
     */
    public static final int TYPE_NIGHT = 1;
    /**
     * T5新夜间主题
     */
    public static final int TYPE_NIGHT_T5 = 2;
    /**
     * Built during class initialization, so the constructor's preference read runs on whichever
     * thread first touches this class.
     */
    private static final BdThemeManager INSTANCE = new BdThemeManager();
    private static final String RPEERENECE_NAME = "pref_night_theme_list";
    /**
     *  主题监听器，用于通知主题变化
     */
    private IThemeListener mListener;
    private String[] mNightThemeList;
    private boolean mNightThemeListManualSetted;
    private int mType;

    private BdThemeManager() {
        mType = TYPE_DAY;
        mNightThemeListManualSetted = false;
        loadNightThemeList();
    }

    public static BdThemeManager getInstance() {
        return INSTANCE;
    }

    /**
     * Copies the stored string set into an array whose order follows the set's iteration order,
     * not the order it was saved in; if nothing has been stored yet, the list stays null.
     */
    private void loadNightThemeList() {
        BdLog.d("devuser01", "BdThemeManager::loadNightThemeList start");
        SharedPreferences pref = BdCore.getInstance().getContext().getSharedPreferences(RPEERENECE_NAME, Context.MODE_PRIVATE);
        Set<String> set = pref.getStringSet(PREFERENCE_KEY_NIGHT_THEME_LIST, null);
        if (set != null) {
            mNightThemeList = new String[set.size()];
            int i = 0;
            for (String theme: set) {
                mNightThemeList[i++] = theme;
            }
            BdLog.d("devuser01", "BdThemeManager::loadNightThemeList load " + set.size() + " night themes");
        }
    }

    /**
     * 通知要设置主题
     */
    public boolean changeTheme(final String newTheme) {
        if (mListener != null) {
            return mListener.changeTheme(newTheme);
        }
        return false;
    }

    /**
     * 获取当前使用的主题名
     */
    public String getCurrentTheme() {
        if (mListener != null) {
            return mListener.getCurrentTheme();
        }
        return "";
    }

    /**
     * 获取当前使用的主题tag
     */
    public String getCurrentThemeTag() {
        if (mListener != null) {
            return mListener.getCurrentThemeTag();
        }
        return "";
    }

    /**
     * Reports only TYPE_DAY or TYPE_NIGHT_T5, derived from the current theme name through
     * isNightT5.
     */
    public int getThemeType() {
        if (isNightT5()) {
            return TYPE_NIGHT_T5;
        } else {
            return TYPE_DAY;
        }
    }

    /**
     * 是否夜间模式
     */
    public boolean isNight() {
        return isNightT5();
    }

    /**
     * 是否当前为T5中新夜间模式
     */
    public boolean isNightT5() {
        // A current theme of com.baidu.browser.theme.night.blue counts as night; a null name or no
        // listener counts as day.
        if (mListener != null) {
            String theme = mListener.getCurrentTheme();
            if (theme != null) {
                return theme.startsWith("com.baidu.browser.theme.night");
            }
        }
        return false;
    }

    /**
     * 是否超级皮肤
     */
    public boolean isSuperTheme() {

        if (mListener != null) {
            return mListener.isSuperTheme();
        }
        return false;
    }

    /**
     * 是否皮肤
     */
    public boolean isTheme() {

        if (mListener != null) {
            return mListener.isTheme();
        }
        return false;
    }

    public boolean nightThemeListSetted() {
        return mNightThemeListManualSetted;
    }

    /**
     * 通知重置新主题
     */
    public void resetnewtheme() {
        if (mListener != null) {
            mListener.resetnewtheme();
        }
    }

    /**
     * 设置主题变化监听器
     */
    public void setListener(IThemeListener listener) {
        mListener = listener;
    }

    /**
     * 设置夜间模式皮肤列表，此列表的皮肤将视为夜间模式
     */
    public void setNightThemeList(final String[] themes) {
        // A null array fails here before anything is written, and the clone keeps later changes to
        // the caller's array out of the in-memory list.
        mNightThemeList = themes.clone();
        Set<String> set = new HashSet<>();
        // Going through a set drops duplicates, so {a, a, b} is stored as two entries.
        for (int i = 0; i < themes.length; i++) {
            set.add(themes[i]);
        }

        SharedPreferences pref = BdCore.getInstance().getContext().getSharedPreferences(RPEERENECE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putStringSet(PREFERENCE_KEY_NIGHT_THEME_LIST, set);
        // apply() writes to disk asynchronously, so a failed write is not reported to the caller.
        editor.apply();
        mNightThemeListManualSetted = true;
        BdLog.d("devuser01", "BdThemeManager::setNightThemeList list is written to SharedPreference");
    }

    public void setThemeType(final int type) {
        mType = type;
    }
}
