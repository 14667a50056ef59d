/*
 * Lists the files of one chat that are being transferred and keeps each row's icon and progress
 * bar in step with bus events. The chat type and gid come from the intent, and the presenter is
 * asked for the list, which comes back as a list event that replaces the adapter's data. Additions
 * and deletions trigger a fresh fetch of the whole list. Status and progress events instead patch
 * the matching bean and, when its row is on screen, the row view found by the fid tag. The bus
 * registration made in initParam is undone in onDestroy.
 */
package com.baidu.hi.file.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.file.fshare.FilePresenter;
import com.baidu.hi.file.data.bean.FileDataBean;
import com.baidu.hi.file.otto.FileAddTransferingEvent;
import com.baidu.hi.file.otto.FileDeleteEvent;
import com.baidu.hi.file.otto.FileProgressEvent;
import com.baidu.hi.file.otto.FileStatusUpdateEvent;
import com.baidu.hi.file.otto.FileTransferingListGetEvent;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.LogUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * 正在传输的文件列表界面
 */
public class TransferingFileListActivity extends BaseActivity implements View.OnClickListener {

    private ListView transferingFileListView;

    /**
     * Starts with an empty list in initView; each list event replaces its fileList field, and the
     * status and progress handlers walk that field directly.
     */
    private TransferAdapter transferingFileListAdapter;

    private ImageButton backBtn;

    private ImageButton openFileChooserBtn;

    private ProgressBar loadingPbr;

    //群组还是单聊
    int targetType;

    //群gid
    long gid;

    String today;

    String yesterday;

    String dayBeforeYesterday;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_transfering_file_list;
    }

    @Override
    protected Handler initHandler() {

        // No handler is given to the base activity; this screen reacts only to clicks and bus
        // events.
        return null;
    }

    @Override
    protected void initListener(Context context) {

        backBtn.setOnClickListener(this);
        openFileChooserBtn.setOnClickListener(this);
    }

    @Override
    protected void initParam(Context context) {
        // 注册订阅者
        HiApplication.getInstance().registerBus(this);

        // Missing extras become -1; gid is passed as given to the list fetch and to the file
        // chooser.
        targetType = getIntent().getIntExtra("target_type", -1);
        gid = getIntent().getLongExtra("gid", -1);
        // The fetch is asynchronous; loadingPbr stays visible until onGetTransferingFileList runs.
        FilePresenter.getInstance().fetchTransferingFileList(gid);
    }

    @Override
    protected void initView(Context context) {

        backBtn = (ImageButton) findViewById(R.id.back_btn);
        openFileChooserBtn = (ImageButton) findViewById(R.id.open_file_chooser_btn);
        transferingFileListView = (ListView) findViewById(R.id.file_list_lsv);
        loadingPbr = (ProgressBar) findViewById(R.id.loading_bar);

        transferingFileListAdapter = new TransferAdapter(this, this, new ArrayList<FileDataBean>());
        transferingFileListView.setAdapter(transferingFileListAdapter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.open_file_chooser_btn:
                Intent intent = new Intent(TransferingFileListActivity.this,
                        FileSendChooser.class);
                // Passes this chat's id and type to the chooser under these keys.
                intent.putExtra("com.baidu.hi.file.view.FileFolder.chatImid", gid);
                intent.putExtra("com.baidu.hi.file.view.FileFolder.chatType", targetType);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These three dates are computed once, after super.onCreate, and keep their values for the
        // life of this activity instance.
        today = DateUtil.getToday();
        yesterday = DateUtil.getYesterday();
        dayBeforeYesterday = DateUtil.getDayBeforeYesterday();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // 注销订阅者
        HiApplication.getInstance().unregisterBus(this);
    }

    /**
     * 获取传输中的文件列表
     */
    @Subscribe
    public void onGetTransferingFileList(FileTransferingListGetEvent event) {

        if (event == null) {
            LogUtil.E("TransferingFileListActivity", "onGetFileDelete|event=null");
            return;
        }
        // The spinner is hidden even when the list is null, so a failed load still ends the
        // loading state.
        loadingPbr.setVisibility(View.GONE);
        // A null list leaves the current adapter data in place; a non-null list, even an empty
        // one, replaces it.
        if (event.fileList == null || event.fileList.size() < 0) {
            return;
        }
        // The adapter's list reference is swapped rather than copied, so later handlers change
        // these same beans.
        transferingFileListAdapter.fileList = event.fileList;
        transferingFileListAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onGetFileAddTransfering(FileAddTransferingEvent event) {
        if (event == null || TextUtils.isEmpty(event.fid)) {
            LogUtil.E("TransferingFileListActivity", "onGetFileAddTransfering|event=null");
            return;
        }

        // Instead of inserting the one new item, the whole list is fetched again and arrives
        // through onGetTransferingFileList.
        FilePresenter.getInstance().fetchTransferingFileList(gid);
    }

    /**
     * Ot广播获取事件，文件单个删除
     */
    @Subscribe
    public void onGetFileDelete(FileDeleteEvent event) {

        if (event == null || TextUtils.isEmpty(event.fid)) {
            LogUtil.E("TransferingFileListActivity", "onGetFileDelete|event=null");
            return;
        }

        // A deletion is handled the same way, by fetching the list again for this gid.
        FilePresenter.getInstance().fetchTransferingFileList(gid);
    }

    /**
     * Ot广播获取事件，文件状态更新
     */
    @Subscribe
    public void onGetFileStatusUpdate(FileStatusUpdateEvent event) {
        if (event == null || TextUtils.isEmpty(event.fid)) {
            LogUtil.E("TransferingFileListActivity", "onGetFileStatusUpdate|event=null");
            return;
        }
        // Only the first bean with the event's fid is changed, and its data is updated even when
        // its row is not visible.
        for (FileDataBean fileListItem : transferingFileListAdapter.fileList) {
            if (!fileListItem.getFid().equals(event.fid)) {
                continue;
            }
            fileListItem.setStatus(event.status);
            if (event.transactionId != 0) {
                fileListItem.setTransactionId(event.transactionId);
            }
            // Rows are found by a tag equal to their fid. Rows scrolled off screen have no view,
            // so the method returns once the bean is updated.
            View view = transferingFileListView.findViewWithTag(event.fid);
            if (view == null) {
                return;
            }
            ImageView iconView = (ImageView) view.findViewById(R.id.item_icon);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.item_progress);

            // Status 2 draws the resume icon with progress in the secondary bar, status 1 the
            // pause icon with primary progress, and status 3 the selected icon with no bar.
            // Statuses 4, 5, 6, 8 and 9 share the fail icon, and any other status leaves the row
            // as it was.
            switch (fileListItem.getStatus()) {
                case 2:
                    iconView.setImageResource(R.drawable.file_transfering_list_resume);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(0);
                    progressBar.setSecondaryProgress(fileListItem.getProgress());
                    break;
                case 1:
                    iconView.setImageResource(R.drawable.file_transfering_list_pause);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(fileListItem.getProgress());
                    progressBar.setSecondaryProgress(0);
                    break;
                case 3:
                    iconView.setImageResource(R.drawable.icon_object_selected);
                    progressBar.setVisibility(View.GONE);
                    break;
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                    iconView.setImageResource(R.drawable.file_transfering_list_fail);
                    progressBar.setVisibility(View.GONE);
                    break;
            }
            return;
        }
    }

    /**
     * Ot广播获取事件，文件进度信息显示。
     */
    @Subscribe
    public void onGetFileProgress(FileProgressEvent event) {

        if (event == null || TextUtils.isEmpty(event.fid)) {
            LogUtil.E("TransferingFileListActivity", "onGetFileProgress|event=null or event.fid=null");
            return;
        }
        for (FileDataBean fileListItem : transferingFileListAdapter.fileList) {
            if (!fileListItem.getFid().equals(event.fid)) {
                continue;
            }
            // Progress is stored on the bean before the view lookup, so a row that is off screen
            // still keeps the value.
            fileListItem.setProgress(event.progress);
            View view = transferingFileListView.findViewWithTag(event.fid);
            if (view == null) {
                // Unlike the status handler, a missing row continues the loop, so a later bean
                // with the same fid can still be drawn.
                continue;
            }
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.item_progress);
            // Progress is drawn in the primary bar with the secondary bar cleared, matching the
            // running state in the status handler.
            progressBar.setProgress(event.progress);
            progressBar.setSecondaryProgress(0);
            return;
        }
    }
}
