/*
 * Lists files already downloaded over HTTP. initParam reloads HttpFileDownloadLogic's records from
 * the database and hands getLocalFiles to a FileListAdapter. The adapter sits in a pull-to-refresh
 * list whose pulling is turned off. The search box, loading spinner, transfer button and
 * file-chooser button are hidden, and the back button finishes the screen.
 */
package com.baidu.hi.activities;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.FileListAdapter;
import com.baidu.hi.file.widget.PullToRefreshBase.Mode;
import com.baidu.hi.file.widget.PullToRefreshListView;
import com.baidu.hi.logic.HttpFileDownloadLogic;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class LocalFileActivity extends BaseActivity implements OnClickListener {

    private PullToRefreshListView fileListView;

    private TextView titleTxt;

    private ImageButton backBtn;
    private GifImageView transferingBtn;
    private ImageButton openFileChooserBtn;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_file_list;
    }

    @Override
    protected Handler initHandler() {
        return null;
    }

    @Override
    protected void initListener(Context context) {
        backBtn.setOnClickListener(this);
    }

    @Override
    protected void initParam(Context context) {
        // Paired with unregisterBus in onDestroy.
        HiApplication.getInstance().registerBus(this);
        // Starts with an empty list; the real list replaces it below once the database reload has
        // run.
        FileListAdapter fileListAdapter = new FileListAdapter(this, new ArrayList<>());
        // Pulling to refresh is turned off, so the list is filled only here.
        fileListView.setMode(Mode.DISABLED);
        fileListView.getRefreshableView().setAdapter(fileListAdapter);

        titleTxt.setText(R.string.downloaded);
        transferingBtn.setVisibility(View.GONE);
        openFileChooserBtn.setVisibility(View.GONE);

        // 显示本地文件
        HttpFileDownloadLogic.getInstance().reloadFilesFromDb();
        // Read only after reloadFilesFromDb, so it reflects the stored records. The adapter's
        // field is replaced directly, which is why notifyDataSetChanged must follow.
        fileListAdapter.fileList = HttpFileDownloadLogic.getInstance().getLocalFiles();
        fileListAdapter.notifyDataSetChanged();
        fileListView.onRefreshComplete();
    }

    @Override
    protected void initView(Context context) {
        findViewById(R.id.search_box).setVisibility(View.GONE);
        fileListView = (PullToRefreshListView) findViewById(R.id.file_list);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        transferingBtn = (GifImageView) findViewById(R.id.transfering_btn);
        openFileChooserBtn = (ImageButton) findViewById(R.id.open_file_chooser_btn);
        ProgressBar progressPbr = (ProgressBar) findViewById(R.id.loading_pbr);
        RelativeLayout emptyParent = (RelativeLayout) findViewById(R.id.empty_list_view);
        // Shown by the ListView whenever the adapter has no items.
        fileListView.getRefreshableView().setEmptyView(emptyParent);
        titleTxt = (TextView) findViewById(R.id.title_txt);
        // The list is filled synchronously in initParam, so the loading spinner is never shown.
        progressPbr.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        HiApplication.getInstance().unregisterBus(this);
    }
}
