/*
 * Shows a list of enterprise apps, one row each, and drives each row's install and download flow
 * from its action button, its download area and a row click. getView binds each row through a
 * ViewHolder and attaches click listeners that read the app's stored state and mobile install
 * type, then go through startDownload's network check and on to applyDownloadState, handleInstall
 * or the app-market intent. Download progress, per-app state and the bound progress bars are kept
 * in the EappDownloadManager singleton rather than in the adapter, so a recycled row rebuilds its
 * look from that manager on every bind. Each state change is posted as a ChangeStateEvent so that
 * other listeners can update.
 */
package com.baidu.hi.eapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.eapp.entity.DownloadProgress;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.event.ChangeStateEvent;
import com.baidu.hi.eapp.logic.EappInstallLogic;
import com.baidu.hi.eapp.view.EappDetailActivity;
import com.baidu.hi.email.R;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.NetworkUtil2;

import java.util.List;
import java.util.Set;

/**
 * Rows are drawn from the list given to setDataSet; the optional selectedIds set decides which
 * rows show the check icon.
 */
public class EappMoreAdapter extends BaseAdapter {
    /**
     * Null until setDataSet is called, so the adapter must receive a list before the ListView
     * first asks for its count or views.
     */
    private List<EappEntity> items;
    /**
     * Used to load dialog strings and to start EappDetailActivity, so it must be able to start
     * activities.
     */
    final Context context;
    /**
     * Held by reference, not copied; when it is null, bind leaves each row's check icon as it was.
     */
    Set<Long> selectedIds;

    private final LongSparseArray<ProgressBar> progressBarsByAgentId = new LongSparseArray<>();

    public EappMoreAdapter(Context context) {
        this.context = context;
    }

    /**
     * Only nextState 0 is handled; any other value does nothing. Here state carries the mobile
     * install type that startDownload passes on. For a type-3 app whose package is installed,
     * state is 3, so the action button stays visible and install is called without an
     * active-download entry. For any other type, a DownloadProgress of (agentId, 0, 0) is
     * registered first and the progress views are shown.
     */
    void applyDownloadState(final ViewHolder holder, final EappEntity eapp, int state, int nextState) {
        switch (nextState) {
            case 0:
                if (state != 3) {
                    //开始下载操作
                    EappDownloadManager.getInstance().addActiveEapp(
                            new DownloadProgress(eapp.getAgentId(), 0, 0));
                    holder.actionButton.setVisibility(View.GONE);
                    holder.downloadLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressText.setVisibility(View.VISIBLE);
                    EappInstallLogic.getInstance().install(eapp.getAgentId());
                    HiApplication.getInstance().postEvent(new ChangeStateEvent(eapp.getAgentId(), 0));
                }else{
                    // Type 3 shows no progress UI, because no DownloadProgress was registered and
                    // bind would show the action button on the next redraw anyway.
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.downloadLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    EappInstallLogic.getInstance().install(eapp.getAgentId());
                    HiApplication.getInstance().postEvent(new ChangeStateEvent(eapp.getAgentId(), 0));
                }
                break;
        }
    }

    /**
     * Acts as the network gate for every action-button path: with no connection it only shows a
     * toast; on Wi-Fi it proceeds at once; on any other connection it asks first. The direct flag
     * picks applyDownloadState over handleInstall. The state argument is passed through unchanged.
     */
    void startDownload(final ViewHolder holder, final EappEntity eapp,
                       final int state, final int nextState, final boolean direct) {
        if (NetworkUtil2.isConnected()) {
            if (NetworkUtil2.isWifi()) {
                // Callers pass direct as true when nothing needs to be downloaded first: an
                // already installed package, a type-3 app whose install prompt was accepted, or an
                // install type other than 3 and -1.
                if (direct) {
                    applyDownloadState(holder, eapp, state, nextState);
                } else {
                    handleInstall(holder, eapp, state, nextState);
                }
            } else {
                // The cancel button returns true and does nothing else, so the row keeps its
                // current look. The continue button runs the same branch that Wi-Fi would have
                // run.
                DialogManager.getInstance().showConfirmDialog(context.getString(R.string.download_dialog_title),
                        context.getString(R.string.download_network_toast_content),
                        context.getString(R.string.download_button_cancel),
                        context.getString(R.string.download_button_continue),
                        new DialogManager.DialogCallback() {
                            @Override
                            public boolean leftLogic() {
                                return true;
                            }

                            @Override
                            public boolean rightLogic() {
                                if (direct) {
                                    applyDownloadState(holder, eapp, state, nextState);
                                } else {
                                    handleInstall(holder, eapp, state, nextState);
                                }
                                return true;
                            }
                        });
            }
        } else {
            // The toast is posted through runOnMainThread so this method may also be called off
            // the UI thread.
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HiApplication.context, R.string.download_net_fail, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * For any state other than 3, this starts a real download: it registers a DownloadProgress of
     * (agentId, nextState, 0), switches the row to its progress views and calls
     * EappInstallLogic.startDownload. For state 3, it only shows a confirm dialog and returns
     * early, so no download entry is created.
     */
    void handleInstall(final ViewHolder holder, final EappEntity eapp, int state, final int nextState) {
        if (state == 3) {
            DialogManager.getInstance().createConfirmDialog(context.getString(R.string.eapp_install_title),
                    context.getString(R.string.eapp_install_toast_content),
                    context.getString(R.string.eapp_install_button_no),
                    context.getString(R.string.eapp_install_button_ok), new DialogManager.DialogCallback() {
                @Override
                public boolean leftLogic() {
                    return true;
                }

                @Override
                public boolean rightLogic() {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.downloadLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressText.setVisibility(View.GONE);
                    // nextState 0 installs in place; nextState 1 opens the market URL read again
                    // from EappDao. Any other value only resets the row's views.
                    if (nextState == 0) {
                        EappInstallLogic.getInstance().install(eapp.getAgentId());
                        HiApplication.getInstance().postEvent(new ChangeStateEvent(eapp.getAgentId(), nextState));
                    } else if (nextState == 1) {
                        // 跳转软件市场
                        goToAppMarket(((EappEntity) EappDao.getInstance().get(eapp.getAgentId())).getUrl());
                        HiApplication.getInstance().postEvent(new ChangeStateEvent(eapp.getAgentId(), nextState));
                    }
                    return true;
                }
            }).show();
            return;
        }
        // 开启下载任务
        EappDownloadManager.getInstance().addActiveEapp(
                new DownloadProgress(eapp.getAgentId(), nextState, 0));
        // The views are switched before the download starts, so the row shows progress even if the
        // first update arrives later.
        holder.actionButton.setVisibility(View.GONE);
        holder.downloadLayout.setVisibility(View.VISIBLE);
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.progressText.setVisibility(View.VISIBLE);
        EappInstallLogic.getInstance().startDownload(eapp);
        HiApplication.getInstance().postEvent(new ChangeStateEvent(eapp.getAgentId(), nextState));
    }

    /**
     * Takes effect on the next bind, so callers need notifyDataSetChanged or a redraw for the
     * check icons to change.
     */
    public void setSelectedIds(Set<Long> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public int getCount() {
        // Throws if setDataSet has not been called yet, because items is still null.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rows are recycled through convertView. All three listeners are set again on every call so
     * that each one captures the eapp for the current position and not one from an earlier bind.
     */
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;

        // A new row is inflated only when there is nothing to recycle; the holder is stored as the
        // row's tag so later calls skip the findViewById lookups.
        if (convertView == null) {
            LogUtil.d("EappMoreAdapter", "angentId--->" + items.get(position).getAgentId());
            convertView = LayoutInflater.from(HiApplication.context).inflate(
                    R.layout.eapp_more_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();

        }
        final EappEntity eapp = items.get(position);
        // bind runs before the listeners are attached, so the row's look comes from the manager
        // and the entity even if a click is already pending.
        holder.bind(eapp);
        LogUtil.d("EappMoreAdapter", "---EappMoreAdapter.build---eapp.agentId->" + eapp.getAgentId()
                + "---eapp.logoUrl->" + eapp.getLogo() + "---position->" + position);
        // A click on the row hides its check icon and opens the detail screen.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.setNotificationVisibility(View.GONE);

                // The intent carries no extras; the only record of which app was chosen is the
                // setCurrentState call made here, before the activity starts.
                EappDownloadManager.getInstance().setCurrentState(eapp);
                Intent detailsIntent = new Intent(context, EappDetailActivity.class);
                context.startActivity(detailsIntent);

            }
        });

        // The action button's path depends on the stored state. State 0 means install; type -1 is
        // rejected with a toast and type 3 may need the package first. State 1 means download.
        // Other states do nothing beyond the two manager calls.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This reads the holder from the tag set in the ViewHolder constructor, so it
                // always belongs to the row that owns the clicked button.
                final ViewHolder holderImpl = (ViewHolder) v.getTag();
                //下载操作
                EappDownloadManager.getInstance().putState(eapp);

                // This registers this row's progress bar under the agent id before any download
                // starts, so updates can reach the visible row.
                EappDownloadManager.getInstance().bindProgressBar(eapp.getAgentId(), holderImpl.progressBar);

                switch (eapp.getState()) {
                    case 0:
                        // Type -1 stops here with a toast, and no install or event follows.
                        if (eapp.getMobileInstallType() == -1) {
                            HiApplication.getInstance().runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(HiApplication.context, R.string.eapp_not_supported, Toast.LENGTH_LONG).show();
                                }
                            });
                        } else if (eapp.getMobileInstallType() == 3) {
                            //需要安装
                            LogUtil.d("EappMoreAdapter", "agentId--->" + eapp.getAgentId());

                            // An installed package skips the prompt. startDownload then gets state
                            // 3 and direct set to true, so applyDownloadState calls install and
                            // keeps the button visible.
                            if (EappInstallLogic.getInstance().isPackageInstalled(context, eapp.getPackageName())) {
                                startDownload(holderImpl, eapp, eapp.getMobileInstallType(), 0, true);
                            } else {
                                // The install prompt is the only confirmation: once it is
                                // accepted, the network gate adds the app directly, without
                                // handleInstall's second confirmation for type 3.
                                DialogManager.getInstance().createConfirmDialog(context.getResources().getString(R.string.eapp_install_dialog_title),
                                        context.getResources().getString(R.string.eapp_install_dialog_content),
                                        context.getResources().getString(R.string.eapp_delete_dialog_left_button),
                                        context.getResources().getString(R.string.eapp_delete_dialog_right_button),
                                        new DialogManager.DialogCallback() {
                                            @Override
                                            public boolean leftLogic() {
                                                return true;
                                            }

                                            @Override
                                            public boolean rightLogic() {
                                                holderImpl.actionButton.setVisibility(View.VISIBLE);
                                                holderImpl.downloadLayout.setVisibility(View.GONE);
                                                holderImpl.progressBar.setVisibility(View.GONE);
                                                holderImpl.progressText.setVisibility(View.GONE);
                                                LogUtil.d("EappMoreAdapter", "-----eappsearchanddownloadlogic.add-----agentId--->" + eapp.getAgentId());
                                                startDownload(holderImpl, eapp, eapp.getMobileInstallType(), 0, true);
                                                return true;
                                            }
                                        }).show();
                            }
                        } else {
                            // Types other than -1 and 3 go straight to applyDownloadState with
                            // state equal to their type. For example, type 1 is not 3, so a
                            // DownloadProgress is registered and the progress views are shown.
                            startDownload(holderImpl, eapp, eapp.getMobileInstallType(), 0, true);
                        }
                        break;
                    case 1:
                        // Non-type-3 apps take the handleInstall path with nextState 1, so their
                        // state is never 3 there and a real download starts.
                        if (eapp.getMobileInstallType() != 3) {
                            startDownload(holderImpl, eapp, eapp.getMobileInstallType(), 1, false);
                        } else {
                            // This checks with HiApplication.context here, while the state-0
                            // branch uses the adapter's context.
                            if (EappInstallLogic.getInstance().isPackageInstalled(HiApplication.context, eapp.getPackageName())) {
                                // An installed type-3 app is marked 5 both in the database and in
                                // the manager, so the next bind shows the disabled completed
                                // label. The event sent, though, carries state 0.
                                EappDao.getInstance().setEappState(eapp.getAgentId(), 5);
                                EappDownloadManager.getInstance().setState(eapp.getAgentId(), 5);
                                HiApplication.getInstance().postEvent(new ChangeStateEvent(eapp.getAgentId(), 0));
                            } else {
                                // An app that is not installed is sent to the market URL without
                                // starting a download or passing through the network gate.
                                DialogManager.getInstance().createConfirmDialog(context.getResources().getString(R.string.eapp_install_dialog_title),
                                        context.getResources().getString(R.string.eapp_install_dialog_content),
                                        context.getResources().getString(R.string.eapp_delete_dialog_left_button),
                                        context.getResources().getString(R.string.eapp_delete_dialog_right_button),
                                        new DialogManager.DialogCallback() {
                                            @Override
                                            public boolean leftLogic() {
                                                return true;
                                            }

                                            @Override
                                            public boolean rightLogic() {
                                                holderImpl.actionButton.setVisibility(View.VISIBLE);
                                                holderImpl.downloadLayout.setVisibility(View.GONE);
                                                holderImpl.progressBar.setVisibility(View.GONE);
                                                holderImpl.progressText.setVisibility(View.GONE);
                                                // The URL is read from EappDao rather than from the
                                                // row's entity, so the stored record decides where
                                                // the market link goes.
                                                goToAppMarket(((EappEntity) EappDao.getInstance().get(eapp.getAgentId())).getUrl());
                                                HiApplication.getInstance().postEvent(new ChangeStateEvent(eapp.getAgentId(), 1));
                                                return true;
                                            }
                                        }).show();
                            }
                        }
                        break;
                }
            }
        });

        // A tap on the download area cancels the download. It does nothing if the manager has no
        // state entry for this agent id.
        holder.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read before removeState below, because the cancelled state is derived from this
                // entry after the entry is cleared.
                EappEntity logicalEapp = EappDownloadManager.getInstance().getStateEntry(eapp.getAgentId());
                // The database is set to 1 in every case. The manager and the event get 0 when the
                // recorded state was 0 (an install), and 1 otherwise. For example, an entry saved
                // with state 1 gives manager state 1 and event 1.
                if (logicalEapp != null) {
                    //首先更新数据库的状态
                    EappDao.getInstance().setEappState(eapp.getAgentId(), 1);
                    //对manager进行资源定位和数据清空
                    EappDownloadManager.getInstance().setState(eapp.getAgentId(), (logicalEapp.getState() != 0) ?
                            1 : 0);
                    // Clearing the state entry, the active entry and the bound progress bar means
                    // the next bind finds no DownloadProgress and shows the action button again.
                    EappDownloadManager.getInstance().removeState(eapp.getAgentId());
                    EappDownloadManager.getInstance().removeActiveEapp(eapp.getAgentId());
                    EappDownloadManager.getInstance().removeProgressBar(eapp.getAgentId());
                    HiApplication.getInstance().postEvent(new ChangeStateEvent(eapp.getAgentId(), (logicalEapp.getState() != 0) ?
                            1 : 0));
                    // Runs last, after all manager bookkeeping for this agent id is gone.
                    EappInstallLogic.getInstance().cancelDownload(eapp);
                }
            }
        });
        return convertView;
    }

    /**
     * This opens the URL with ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK is added because Android
     * requires it when an activity is started from a context that is not an Activity.
     */
    void goToAppMarket(String url) {
        LogUtil.d("EappMoreAdapter", "-----eappsearchanddownloadlogic.goToMarket-----url--->" + url);
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app can handle the URL, and the toast is
        // shown instead of calling startActivity, which would throw ActivityNotFoundException.
        if (intent.resolveActivity(HiApplication.context.getPackageManager()) != null) {
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    HiApplication.context.startActivity(intent);
                }
            });
        } else {
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(HiApplication.context, R.string.eapp_download_fail_by_no_brower, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * This swaps in the list by reference and redraws, so later changes to that list appear only
     * after another notifyDataSetChanged.
     */
    public void setDataSet(List<EappEntity> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Caches one row's views. The inner class reads the adapter's selectedIds during bind.
     */
    class ViewHolder {

        private final ImageView logoImg;
        private final TextView nameText;
        private final TextView descriptionTxt;
        final RelativeLayout downloadLayout;
        final ProgressBar progressBar;
        final TextView progressText;
        private final ImageView checkIcon;
        final Button actionButton;

        ViewHolder(View baseView) {
            this.logoImg = (ImageView) baseView.findViewById(R.id.logo_item_img);
            nameText = (TextView) baseView.findViewById(R.id.name_item_text);
            descriptionTxt = (TextView) baseView.findViewById(R.id.eapp_detail_text);
            this.downloadLayout = (RelativeLayout) baseView.findViewById(R.id.download_layout);
            this.progressBar = (ProgressBar) baseView.findViewById(R.id.state_progress);
            this.progressText = (TextView) baseView.findViewById(R.id.state_progress_text);
            checkIcon = (ImageView) baseView.findViewById(R.id.check_icon);
            this.actionButton = (Button) baseView.findViewById(R.id.eapp_detail_downbtn);
            // Both clickable views carry the holder as their tag, which is how the action-button
            // listener finds its row.
            actionButton.setTag(this);
            downloadLayout.setTag(this);
        }

        /**
         * Text and logo are set on every bind. The download views follow one order: an active
         * DownloadProgress in the manager wins over the entity's stored state.
         */
        void bind(EappEntity eapp) {
            nameText.setText(eapp.getName());
            descriptionTxt.setText(eapp.getDescription());
            ImageLoader.getInstance().displayImage(eapp.getLogo(), logoImg);
            // Inside the set the icon is visible, outside it the icon is gone, and when the set is
            // null the icon keeps its earlier visibility.
            if (selectedIds != null) {
                if (selectedIds.contains(eapp.getAgentId())) {
                    checkIcon.setVisibility(View.VISIBLE);
                } else {
                    checkIcon.setVisibility(View.GONE);
                }
            }

            // An active entry shows the progress bar at its saved progress. This is what restores
            // a running download after scrolling.
            DownloadProgress downloadProgress = EappDownloadManager.getInstance().getActiveEapp(eapp.getAgentId());
            if (downloadProgress != null) {
                actionButton.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                progressBar.setProgress(downloadProgress.getProgress());
                progressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
            } else {
                // State 0 shows the install label, 1 the download label and 5 a disabled completed
                // label, each with the progress views hidden. Any other state changes none of
                // these views, so a recycled row keeps its earlier look.
                switch (eapp.getState()) {
                    case 0:
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(R.string.download_install);
                        actionButton.setEnabled(true);
                        break;

                    case 1:
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(R.string.download_download);
                        actionButton.setEnabled(true);
                        break;

                    // State 5 is the state set for an installed type-3 app, which is why its
                    // button is disabled.
                    case 5:
                        progressBar.setProgress(0);
                        progressBar.setVisibility(View.GONE);
                        progressText.setVisibility(View.GONE);
                        downloadLayout.setVisibility(View.GONE);
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(R.string.download_completed);
                        actionButton.setEnabled(false);
                        break;
                }
            }
        }

        /**
         * Only the check icon is changed; the row click passes View.GONE.
         */
        void setNotificationVisibility(int checkVisibility) {
            checkIcon.setVisibility(checkVisibility);
        }
    }
}
