/*
 * Shows, in a dialog-style screen, a vertical list of the share targets carried in the launching
 * intent, and opens a target's detail screen when its row is tapped. The screen is built through
 * overridden hooks: initView finds the views and sets the list's layout manager, initParam reads
 * the selection map and binds the adapter, and initListener wires the back row and the item
 * clicks. initParam needs the list view found by initView, and initListener needs the adapter
 * created by initParam.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.adapter.ShareHeaderAdapter;
import com.baidu.hi.entity.MultiSelectParam;
import com.baidu.hi.utils.ShareMultiHelper;

import java.util.List;
import java.util.Map;

public class ShareMultiHeadersDetail extends DialogActivity {
    private LinearLayout back;
    private ShareHeaderAdapter adapter;
    private RecyclerView topicMemberHeaderList;
    /**
     * Selected ids grouped under integer keys, as taken from the MultiSelectParam extra; stays
     * null when the intent carries no such extra, and then no adapter is built.
     */
    private Map<Integer, List<Long>> selectedIds;
    @Override
    protected int getLayoutId() {
        return R.layout.share_multi_dialog_topic_detail;
    }

    @Override
    protected Handler initHandler() {
        // Returns null, so no handler is supplied to the base class for this screen.
        return null;
    }

    @Override
    protected void initListener(Context context) {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Requires adapter to be non-null, which holds only after initParam found a non-null
        // selection map.
        adapter.setClickListener(new ShareHeaderAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int type, long id, int position) {
                // The row's type and id decide which detail screen ShareMultiHelper opens, with
                // this activity as the context.
                ShareMultiHelper.openShareDetail(type, id, ShareMultiHeadersDetail.this);
            }
        });
    }

    @Override
    protected void initParam(Context context) {
        final Bundle bundle = getIntent().getExtras();
        // The extra is checked before the cast, so a launch without it leaves selectedIds null and
        // skips the list setup.
        if(null != bundle && null != bundle.get("multi_select_id_key")){
            MultiSelectParam param = (MultiSelectParam) bundle.get("multi_select_id_key");
            selectedIds = null != param ? param.getSelectedIds() : null;
        }
        if (null != selectedIds){
            // An adapter that already exists is kept, so a repeated call only rebinds it instead
            // of building a new one.
            if(adapter == null){
                adapter = new ShareHeaderAdapter(context, selectedIds);
            }
            topicMemberHeaderList.setAdapter(adapter);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initView(Context context) {
        // Swipe-to-dismiss is turned off, so the screen is left only through the back row or the
        // back key.
        setSwipeBackEnable(false);
        back = (LinearLayout) findViewById(R.id.back);
        TextView shareDialogName = (TextView) findViewById(R.id.share_dialog_name);
        shareDialogName.setText(R.string.share_multi_to);
        topicMemberHeaderList = (RecyclerView) findViewById(R.id.list_topic_member_header);
        topicMemberHeaderList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void onBackPressed() {
        finish();

    }

}
