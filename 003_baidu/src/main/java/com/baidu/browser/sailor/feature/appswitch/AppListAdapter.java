/*
 * Supplies the rows for the activity's chooser of apps that can handle a given intent. The
 * constructor queries matching activities only when the intent has both an action and non-empty
 * data. loadApps then drops the browser package and blacklisted packages, gives each remaining app
 * a priority from the stored remote config or a default, and sorts with AppEntryComparator. The
 * click listener later passes adapter indices to setCheckedPosition and getPackageNameAt, and
 * getView draws the single checked row from that stored index.
 */
package com.baidu.browser.sailor.feature.appswitch;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.util.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppSwitchActivity的应用列表的适配器。
 */
public class AppListAdapter extends BaseAdapter {

    /**
     * 展示一个应用程序。
     */
    final class AppEntry {
        /**
         * 应用图标。
         */
        Drawable icon;
        /**
         * 应用程序名字。
         */
        CharSequence label;
        /**
         * 应用程序包名。
         */
        String packageName;
        
        // 排序用的优先级
        int priority;
        
        /**
         * Icon and label are loaded through the adapter's PackageManager when the entry is built,
         * so each is read once per load rather than on every bind.
         */
        AppEntry(ResolveInfo resolveInfo) {
            icon = resolveInfo.loadIcon(packageManager);
            label = resolveInfo.loadLabel(packageManager);
            packageName = resolveInfo.activityInfo.packageName;
        }
    }

    /**
     * 列表项的视图持有者，缓存标题、图标和单选按钮，避免重复查找子视图。
     */
    static class ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public RadioButton radioButton;

        /**
         * The three child views are found by resource name through ResourceUtils. The item layout
         * must therefore define ids with exactly these names.
         */
        public ViewHolder(View mView) {
            titleView = (TextView) mView.findViewById(ResourceUtils.getViewId(mView.getContext(), 
                    "appswitchListItemTitle"));
            iconView = (ImageView) mView.findViewById(ResourceUtils.getViewId(mView.getContext(), 
                    "appswitchListItemIcon"));
            radioButton = (RadioButton) mView.findViewById(ResourceUtils.getViewId(mView.getContext(), 
                    "appswitchListItemBtnRadio"));
        }
    }

    /**
     * 系统{@link PackageManager}对象。
     */
    private PackageManager packageManager;
    /**
     * 加载资源文件用的类。
     */
    private final LayoutInflater inflater;
    /**
     * 应用程序的返回列表。
     */
    private List<AppEntry> appEntries;
    /**
     * 应用程序的上下文。
     */
    private Context context;
    /**
     * 当前选择了哪一项。
     */
    private int checkedPosition = -1;
    
    /**
     * Set during loadApps when the browser package is among the matching activities. That package
     * is kept out of appEntries, and the click listener treats header rows as the browser choice
     * instead.
     */
    private boolean browserAppFound = false;

    /**
     * 创建一个{@link AppListAdapter}。
     * 
     * @param extra 需要跳转的页面的包含信息的Intent。
     * @param context 应用程序的上下文。
     */
    public AppListAdapter(Context context, Intent extra) {
        this.context = context;
        packageManager = context.getPackageManager();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appEntries = new ArrayList<AppEntry>();
        // Without a valid intent the list stays empty and getCount returns 0.
        if (isValidIntent(extra)) {
            loadApps(extra);
        }
    }

    /**
     * 根据{@link AppEntry}更新视图。
     * 
     * @param view 需要更新的view。
     * @param appEntry view对应的{@link AppEntry}对象。
     * @param isChecked view对应的应用图标是否被选择。
     */
    private void bindView(View view, AppEntry appEntry, boolean isChecked) {
        // Expects the ViewHolder tag that getView attaches when it inflates a row.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.titleView.setText(appEntry.label);
        holder.iconView.setImageDrawable(appEntry.icon);
        holder.radioButton.setChecked(isChecked);
    }

    /**
     * 判断intent是否带有action和data。
     */
    private boolean isValidIntent(Intent extra) {
        // Requires both a non-empty action and a data URI whose string form is non-empty.
        if(!TextUtils.isEmpty(extra.getAction()) && extra.getData() != null
                && !TextUtils.isEmpty(extra.getData().toString())) {
            return true;
        }
        return false;
    }

    /**
     * 查询能处理指定intent的应用列表，并按照优先级排序。
     * 
     * @param intent 需要处理的intent。
     */
    private void loadApps(Intent intent) {
        // The query uses MATCH_DEFAULT_ONLY, so only activities that accept the default category
        // are listed.
        List<ResolveInfo> activities = AppSwitchUtils.queryActivities(context, intent);

        appEntries.clear();
        
        HashMap<String, String> configedApp = new HashMap<String, String>();
        
        List<String> blackListApps = new ArrayList<String>();
        
        // 强制加入黑名单
        blackListApps.add("com.taobao.taobao");
        
        SharedPreferences preferences = context.getSharedPreferences(AppSwitchUtils.prefsName, Context.MODE_PRIVATE);
        // The config is a JSON array string in the preferences file named by
        // AppSwitchUtils.prefsName, which AppSwitchManager.init sets. A missing or empty value
        // skips all config handling.
        String configStr = preferences.getString("CONFIG_JSON", "");
        if(!TextUtils.isEmpty(configStr)) {
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(configStr);
            } catch (JSONException e) {
                BdLog.e(e.toString());
            }
            if(jsonArray != null) {
                List<AppConfigItem> configList = new ArrayList<AppConfigItem>();
                
                try {
                    for (int loop = 0; loop < jsonArray.length(); loop++) {
                        JSONObject jsonObj;
                        jsonObj = (JSONObject) jsonArray.get(loop);
                        AppConfigItem item = AppConfigParser.parse(jsonObj);
                        if(item != null) {
                            // Only a black flag of exactly "1" blacklists a package. A blacklisted
                            // package still gets a priority entry, but the loop below never reads
                            // it.
                            if(item.blackFlag.equals("1")) {
                                blackListApps.add(item.packageName);
                            }
                            // If a package appears twice, the later entry's priority overwrites
                            // the earlier one.
                            configedApp.put(item.packageName, item.priority);
                            configList.add(item);
                        }
                    }
                } catch (JSONException e) {
                    BdLog.e(e.toString());
                }
            }
        }
        if (activities != null) {
            AppEntry entry;
            for (ResolveInfo activity : activities) {
                // 百度浏览器不加入列表，只记录已安装
                if (activity.activityInfo.packageName.equals("com.baidu.browser.apps")) {
                    this.browserAppFound = true;
                } else {
                    entry = new AppEntry(activity);
                    // 黑名单中的应用不加入列表
                    if(!blackListApps.contains(activity.activityInfo.packageName)) {
                        // The lookup gives null for an app with no config entry. parsePriority
                        // passes that null through, so the app falls to the defaults below.
                        Integer configedPriority = parsePriority(configedApp.get(activity.activityInfo.packageName));
                        if(configedPriority != null) {// 在线配置信息的优先级
                            // A non-numeric priority string skips this branch and the default
                            // priority applies instead.
                            entry.priority = configedPriority;
                        } else {
                            if (activity.activityInfo.packageName.equals("com.android.chrome")
                                    || activity.activityInfo.packageName.equals("com.android.browser")) {// chrome和android原生浏览器优先级较高
                                // The default 7 ranks these two packages ahead of other
                                // unconfigured apps at 15. A configured priority from 1 to 6 puts
                                // an app ahead of both.
                                entry.priority = 7;
                            } else {
                                entry.priority = 15;
                            }
                        }
                        appEntries.add(entry);
                    }
                }
            }
            
        }

        // 按照优先级的大小排序
        Collections.sort(appEntries, new AppEntryComparator(this));
    }

    /**
     * Turns a config string into an Integer: "10" gives 10. Both null and a non-numeric value such
     * as "high" give null, so the caller uses the default priority either way.
     */
    private static Integer parsePriority(String value) {
        if (value == null) {
            return null;
        }
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            BdLog.e(e.toString());
            return null;
        }
    }

    /**
     * An out-of-range index, including -1, gives "" instead of throwing.
     */
    public String getPackageNameAt(int position) {
        if(position >= 0 && position < appEntries.size()) {
            AppEntry appEntry = appEntries.get(position);
            if (appEntry != null) {
                return appEntry.packageName;
            }
        }
        return "";
    }
    
    public boolean isBrowserAppFound() {
        return browserAppFound;
    }
    
    public void setCheckedPosition(int position) {
        checkedPosition = position;
    }

    /**
     * 获取ListView中的Item项数。
     */
    @Override
    public int getCount() {
        return appEntries.size();
    }

    /**
     * 获取ListView中指定位置上的Item项
     */
    @Override
    public Object getItem(int position) {
        // Unlike getPackageNameAt, an out-of-range position here throws IndexOutOfBoundsException
        // from the list.
        return appEntries.get(position);
    }

    /**
     * 获取ListView中指定索引的id。
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 获取ListView中的每一项。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused, so inflation and the ViewHolder lookups happen only
        // for new rows.
        View view = convertView;
        if (view == null) {
            int listItemId = ResourceUtils.getResourceId(context, "sailor_appswitch_list_item", "layout");
            view = inflater.inflate(listItemId, parent, false);
            view.setTag(new ViewHolder(view));
        }
        AppEntry appEntry = appEntries.get(position);
        // The check state is reset on every bind. A recycled row shows as checked only when its
        // position equals checkedPosition.
        boolean isChecked = false;
        if(checkedPosition == position) {
            isChecked = true;
        }
        bindView(view, appEntry, isChecked);

        return view;
    }

}
