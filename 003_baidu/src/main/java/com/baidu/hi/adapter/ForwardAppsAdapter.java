/*
 * Lists the enterprise apps that offer an extension for a given function code. The constructor
 * starts a background task that keeps only cached apps with such an extension, sorts them by the
 * extension's order value and, back on the main thread, stores the list and notifies the adapter.
 * Until that finishes the adapter reports no rows, and an empty result leaves it unchanged. Each
 * row shows the app's logo and its display name for this function.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.eapp.cache.EappCache;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappExtensionEntity;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ForwardAppsAdapter extends BaseAdapter {

    private final Context context;
    private final int func;
    /**
     * Written only in onPostExecute, on the main thread, so reads from getView see a complete
     * list.
     */
    List<EappEntity> appList;

    public ForwardAppsAdapter(Context context, int func) {
        this.context = context;
        this.func = func;
        initData();
    }

    private void initData() {
        LoadAppsTask loadTask = new LoadAppsTask(func);
        if (loadTask.getStatus() != AsyncTask.Status.RUNNING) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    class LoadAppsTask extends AsyncTask<Integer, Integer, List<EappEntity>> {

        /**
         * Function code that decides which extension each app must offer to be listed.
         */
        private final int func;

        LoadAppsTask(int func) {
            this.func = func;
        }

        protected List<EappEntity> loadApps(Integer... params) {
            LogUtil.d("ForwardToAppsAdapter", "func: " + func);
            List<EappEntity> originalList = EappCache.getInstance().getAllEapps();
            List<EappEntity> res = new ArrayList<>();
            // Extensions are kept by agent id so the comparator reads them instead of looking them
            // up again on every comparison.
            final LongSparseArray<EappExtensionEntity> extensionMap = new LongSparseArray<>();

            // Runs off the main thread, so it reads the cache without blocking the UI.
            for (EappEntity app : originalList) {
                EappExtensionEntity eappExtensionEntity = EappManager2.getExtension(app, func);
                if (eappExtensionEntity != null) {
                    res.add(app);
                    extensionMap.put(app.getAgentId(), eappExtensionEntity);
                }
            }

            Collections.sort(res, new Comparator<EappEntity>() {
                @Override
                public int compare(EappEntity lhs, EappEntity rhs) {
                    EappExtensionEntity lhsExt = extensionMap.get(lhs.getAgentId());
                    EappExtensionEntity rhsExt = extensionMap.get(rhs.getAgentId());
                    // Every app in res was added together with its map entry, so both lookups find
                    // an extension; apps are ordered by that extension's order value.
                    return MiscUtils.compare(lhsExt.getExtArgs().getOrder(), rhsExt.getExtArgs().getOrder());
                }
            });

            return res;
        }

        @Override
        protected List<EappEntity> doInBackground(Integer... params) {
            return loadApps(params);
        }

        protected void onAppsLoaded(List<EappEntity> apps) {
            // An empty result is dropped, so the adapter keeps its previous list, or stays empty
            // if none was loaded.
            if (!apps.isEmpty()) {
                appList = apps;
                notifyDataSetChanged();
            }
        }

        @Override
        protected void onPostExecute(List<EappEntity> result) {
            onAppsLoaded(result);
        }
    }


    @Override
    public int getCount() {
        if (appList == null) {
            return 0;
        }
        return appList.size();
    }

    @Override
    public Object getItem(int position) {
        if (appList == null) {
            return null;
        }
        return appList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder vh;
        if (convertView == null) {
            vh = new AppViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.share_target_conversation_item, parent, false);
            vh.iconView = (ImageView) convertView.findViewById(R.id.iv_avatar);
            vh.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(vh);
        } else {
            vh = (AppViewHolder) convertView.getTag();
        }
        // getView only runs for positions below getCount, so appList is set here.
        String avatar = appList.get(position).getLogo();
        ImageLoader.getInstance().loadImage(avatar, vh.iconView);
        // 应用名
        String displayName = EappManager2.getDisplayName(appList.get(position), "contact_selector", func);
        vh.nameView.setText(displayName);
        return convertView;
    }

    static class AppViewHolder {
        ImageView iconView;
        TextView nameView;
    }

}
