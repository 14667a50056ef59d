package com.baidu.hi.receipt;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.FriendInfo;
import com.baidu.hi.qr.R;
import com.baidu.hi.ui.swaprefresh.CustomedSwipeRefreshLayout;
import com.baidu.hi.ui.swaprefresh.RefreshProgressView;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.MobileUtil;
import com.baidu.hi.utils.ToastUtil;
import com.baidu.hi.common.AccountManager2;
import com.baidu.hi.settings.FaceTextFormatter;

import java.util.List;

/**
 * Read-receipt detail screen. For group chats it shows read and unread tabs of headers; for single
 * chats it shows one receiver's read state. Data arrives through ReceiptDetailPresenter.
 */
public class ReceiptDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener,ReceiptDetailView {

    private final static String TAG = "ReceiptDetailActivity";
    private ReceiptDetailPresenter presenter;
    private ChatMessage2 chatInformation;
    private TextView msgSenderTxv;   //显示消息的发送者名称
    private TextView msgSendTimeTxv;  //显示消息的时间
    TextView msgContentTxv;    //显示消息的内容
    private boolean isFold = false;
    ImageButton msgHideImv;
    private RelativeLayout readTab;
    private RelativeLayout unreadTab;
    private LinearLayout readOrNotLayoutSingle;
    private RelativeLayout readOrNotLayoutMulti;
    private boolean isUnreadSelected = true;
    private ListView unReadHeaders;
    private ListView readHeaders;
    private TextView unreadCountTxv;
    private TextView readCountTxv;
    private RelativeLayout noOneReaded;
    private RelativeLayout allReaded;
    private View  readLine;
    private View  unreadLine;
    private CustomedSwipeRefreshLayout refreshLayout;
    private ImageView singleReveiverHeaderImv;
    private TextView singleReceiverNameTxv;
    private TextView singleReceiverStatusTxv;
    private ReceiptDetailAdapter readAdapter;
    private ReceiptDetailAdapter unreadAdapter;
    private TextView singleReceiverReadTime;

    private void expandText() {
        isFold = false;
        msgContentTxv.setMaxLines(Integer.MAX_VALUE);
        msgContentTxv.setEllipsize(null);
        msgHideImv.setBackgroundResource(R.drawable.login_account_arrow_pressed);
    }

    private void initCustomedSwipeRefreshLayout() {
        refreshLayout = (CustomedSwipeRefreshLayout) findViewById(R.id.customedSwipeRefreshLayout);
        RefreshProgressView progressView = new RefreshProgressView(this, refreshLayout);
        Bitmap progressBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress);
        progressView.setBitmap(progressBitmap);
        refreshLayout.setProgressBackgroundColorSchemeColor(Color.TRANSPARENT);
        refreshLayout.setProgressView(progressView);
    }

    private void initReadAdapter() {

        readAdapter = new ReceiptDetailAdapter(this);
        readAdapter.setNumColumns(numColumns);
        readAdapter.setImageSpacing(headerImageSpaceing);
        readHeaders.setAdapter(readAdapter);
    }

    private void initUnreadAdapter() {

        unreadAdapter = new ReceiptDetailAdapter(this);
        unreadAdapter.setNumColumns(numColumns);
        unreadAdapter.setImageSpacing(headerImageSpaceing);
        unReadHeaders.setAdapter(unreadAdapter);
    }


    /**
     * Sets the list's height to the sum of all item heights so it does not scroll on its own
     * inside the outer layout. Every item view is inflated and measured with unspecified specs, so
     * the cost grows with the number of rows.
     */
    private void setListViewHeight(ListView listView) {
        ReceiptDetailAdapter listAdapter = (ReceiptDetailAdapter) listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight;
        ReceiptLogger.I(TAG, "RECEIPT::setListViewHeight:: totalHeight->" + totalHeight);
        listView.setLayoutParams(params);
    }

    /**
     * Stops the refresh indicator after 5000 ms whether or not a response has arrived.
     */
    private void stopRefreshingDelay() {
        refreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopLoading();
            }
        }, 5000);
    }


    protected void checkFling(final int direction) {
        if (direction == GESTURE_FLING_RIGHT) {
            finish();
        }
    }

    /**
     * Four lines matches the threshold initParam uses to decide whether the fold button is shown
     * at all.
     */
    void foldText() {
        isFold = true;
        msgContentTxv.setMaxLines(4);
        msgContentTxv.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        msgHideImv.setBackgroundResource(R.drawable.login_account_arrow_normal);
    }


    protected int getLayoutId() {
        return R.layout.activity_receipt_detail;
    }

    protected Handler initHandler() {

        return null;
    }

    protected void initListener(Context context) {
        msgHideImv.setOnClickListener(this);
        readTab.setOnClickListener(this);
        unreadTab.setOnClickListener(this);
        singleReveiverHeaderImv.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initMultiReads(List<ReceiptDetailPersonData[]> readDatas ,int readCountInt) {
        if (readCountTxv == null) {
            readCountTxv = (TextView) findViewById(R.id.tv_read);
        }

        //设定群的总已读数
        if (readDatas != null && readDatas.size()!=0) {
            readCountTxv.setText(readCountInt +"");
        } else {
            readCountTxv.setText("0");
        }

        initReadAdapter();
        readAdapter.setData(readDatas);
        setListViewHeight(readHeaders);
        // noOneReaded belongs to the read tab, so it stays hidden while the unread tab is
        // selected.
        if (isUnreadSelected) {
            noOneReaded.setVisibility(View.GONE);
        } else {
            allReaded.setVisibility(View.GONE);
            if (readDatas != null && readDatas.size() != 0) {
                noOneReaded.setVisibility(View.GONE);
            } else {
                noOneReaded.setVisibility(View.VISIBLE);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void initMultiUnreads(List<ReceiptDetailPersonData[]> unreadDatas, int unreadCountInt) {

        if (unreadCountTxv == null) {
            unreadCountTxv = (TextView) findViewById(R.id.tv_unread);
        }

        //设定群的总未读数
        if (unreadDatas != null && unreadDatas.size() != 0) {
            unreadCountTxv.setText(unreadCountInt + "");
        } else {
            unreadCountTxv.setText("0");
        }

        initUnreadAdapter();
        unreadAdapter.setData(unreadDatas);
        setListViewHeight(unReadHeaders);
        if (isUnreadSelected) {
            noOneReaded.setVisibility(View.GONE);
            if (unreadDatas != null && unreadDatas.size() != 0) {
                allReaded.setVisibility(View.GONE);
            } else {
                allReaded.setVisibility(View.VISIBLE);
            }
        } else {
            allReaded.setVisibility(View.GONE);
        }
    }

    /**
     * Depends on the presenter already holding its events, which onCreate sets up before
     * super.onCreate. Views must already be bound by initView.
     */
    protected void initParam(Context context) {
        msgSenderTxv.setText(AccountManager2.getInstance().getCurrentUser().getDisplayName());

        ReceiptMsgDetailGettedEvent receiptDetail = presenter.fetchServerDetail();
        ReceiptMsgLocalDetailGettedEvent localReceiptDetail = presenter.fetchLocalDetail();
        chatInformation = receiptDetail.getOldChatInformation();

        if (receiptDetail.getChatInformation().isGroupChat()) {
            readHeaders = (ListView) findViewById(R.id.lv_headers_read);
            readHeaders.setVisibility(View.GONE);
            unReadHeaders = (ListView) findViewById(R.id.lv_headers_unread);
            unReadHeaders.setVisibility(View.VISIBLE);
            readOrNotLayoutSingle.setVisibility(View.GONE);
            readOrNotLayoutMulti.setVisibility(View.VISIBLE);

        } else {
            readOrNotLayoutSingle.setVisibility(View.VISIBLE);
            readOrNotLayoutMulti.setVisibility(View.GONE);
        }


        // Posted so getLineCount runs after layout; before layout the line count is not yet known.
        msgContentTxv.post(new Runnable() {
            @Override
            public void run() {
                if (msgContentTxv.getLineCount() > 4) {
                    foldText();
                    msgHideImv.setVisibility(View.VISIBLE);
                } else {
                    msgHideImv.setVisibility(View.GONE);
                }
            }
        });

        stopRefreshingDelay();
        if (receiptDetail.getChatInformation().isGroupChat()) {
            // Spreads numColumns headers of px_90 width evenly across the screen with numColumns+1
            // gaps. For example, with a screen width of 1080 and px_90 = 90, the spacing is (1080
            // - 360) / 5 = 144. This must be set before the adapters are created, because they
            // copy the value.
            headerImageSpaceing = (MobileUtil.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.px_90) * numColumns) / (numColumns + 1);
            initReadAdapter();
            initUnreadAdapter();
        }

        // Handled after the adapters exist, since the handlers fill them through initMultiReads
        // and initMultiUnreads.
        presenter.initFromServer(receiptDetail);
        presenter.initFromLocal(localReceiptDetail);

    }


    @Override
    public void initSingle(FriendInfo friends,boolean isHasRead,String readTime) {

        if (friends == null)
            return;

        singleReveiverHeaderImv.setTag(friends.getImid());             //id
        ImageLoader.getInstance().displayHeadImage(
                friends.getHeadUrl(),
                R.drawable.default_headicon_online,
                singleReveiverHeaderImv,
                friends.getImid(),
                true,
                TAG
        );
        String origName = friends.getNickName();
        String name = origName;
        // Names longer than 18 characters are cut to their first 17. A name of exactly 18
        // characters is kept whole.
        if (origName.length() > 18) {
            name = origName.substring(0, 17);
        }

        //阅读时间也是在这里设定
        if (isHasRead){
            singleReceiverReadTime.setVisibility(View.VISIBLE);
            singleReceiverReadTime.setText(readTime);
        }else{
            singleReceiverReadTime.setVisibility(View.GONE);
        }

        singleReceiverNameTxv.setText(name);        //昵称
        singleReceiverStatusTxv.setText(getResources().getString(isHasRead ? R.string.receipt_msg_readed : R.string.receipt_msg_unread));//未读或者已读

    }

    protected void initView(Context context) {
        msgSenderTxv = (TextView) findViewById(R.id.tv_msg_sender);
        msgSendTimeTxv = (TextView) findViewById(R.id.tv_msg_time);
        msgContentTxv = (TextView) findViewById(R.id.tv_msg);
        msgHideImv = (ImageButton) findViewById(R.id.ib_hide);

        singleReveiverHeaderImv = (ImageView) findViewById(R.id.cir_imv_headimg);
        singleReceiverNameTxv = (TextView) findViewById(R.id.tv_name);
        singleReceiverStatusTxv = (TextView) findViewById(R.id.tv_read_is);

        noOneReaded = (RelativeLayout) findViewById(R.id.rl_no_one_readed);
        allReaded = (RelativeLayout) findViewById(R.id.rl_all_readed);//当前选项卡中没有消息的情况

        readTab = (RelativeLayout) findViewById(R.id.tab_read);
        unreadTab = (RelativeLayout) findViewById(R.id.tab_unread);
        readLine = findViewById(R.id.v_line_read);
        unreadLine = findViewById(R.id.v_line_unread);
        unreadCountTxv = (TextView) findViewById(R.id.tv_unread);
        readCountTxv = (TextView) findViewById(R.id.tv_read);

        readOrNotLayoutMulti = (RelativeLayout) findViewById(R.id.rl_multi_unread);
        readOrNotLayoutSingle = (LinearLayout) findViewById(R.id.ll_single_unread);

        singleReceiverReadTime =  (TextView) findViewById(R.id.tv_read_time);
        initCustomedSwipeRefreshLayout();

    }

    public boolean isNetworkConnected() {
        return false;
    }

    public boolean isOnline() {
        return false;
    }

    @Override
    public void onClick(View v) {
        refreshLayout.setEnabled(false);
        switch (v.getId()) {
            case R.id.ib_hide:
                if (isFold) {
                    expandText();
                } else {
                    foldText();
                }
                refreshLayout.setEnabled(true);
                break;
            // Switching to the read tab always hides allReaded and shows noOneReaded only when the
            // read adapter is empty. This branch expects the group-chat lists and adapters to
            // exist.
            case R.id.tab_read:

                isUnreadSelected = false;

                unReadHeaders.setVisibility(View.GONE);
                readHeaders.setVisibility(View.VISIBLE);

                unreadTab.setBackgroundColor(getResources().getColor(R.color.s_25));
                readTab.setBackgroundColor(getResources().getColor(R.color.s_28));

                readLine.setVisibility(View.GONE);

                unreadLine.setVisibility(View.VISIBLE);
                unreadLine.setBackgroundColor(getResources().getColor(R.color.line_4));

                allReaded.setVisibility(View.GONE);
                if (readAdapter.getCount() == 0) {
                    noOneReaded.setVisibility(View.VISIBLE);
                } else {
                    noOneReaded.setVisibility(View.GONE);
                }

                break;
            case R.id.tab_unread:
                isUnreadSelected = true;

                readHeaders.setVisibility(View.GONE);
                unReadHeaders.setVisibility(View.VISIBLE);

                unreadTab.setBackgroundColor(getResources().getColor(R.color.s_28));
                readTab.setBackgroundColor(getResources().getColor(R.color.s_25));

                unreadLine.setVisibility(View.GONE);
                readLine.setVisibility(View.VISIBLE);
                readLine.setBackgroundColor(getResources().getColor(R.color.line_4));

                // noOneReaded is hidden before the unread adapter count is checked.
                noOneReaded.setVisibility(View.GONE);
                if (unreadAdapter.getCount() == 0) {
                    allReaded.setVisibility(View.VISIBLE);
                } else {
                    noOneReaded.setVisibility(View.GONE);
                }

                break;
            case R.id.cir_imv_headimg:
                // Unboxes the tag set in initSingle; this requires that tag to be a Long.
                long imid = (long) v.getTag();
                Intent intent = new Intent();
                intent.setClass(this, FriendData.class);
                intent.putExtra("info_type", 1);
                intent.putExtra("im_id", imid);
                startActivity(intent);
                break;
        }
        refreshLayout.setEnabled(true);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is attached and initialized before super.onCreate, because the base
        // class's initParam reads events from it.
        presenter = new ReceiptDetailPresenter();
        presenter.attachView(this);
        presenter.init(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Unregisters from the event bus so the presenter stops delivering events to this
        // destroyed activity.
        super.onDestroy();
        presenter.detachView(this);
    }


    @Override
    public void onRefresh() {
        ReceiptLogger.I(TAG, "RECEIPT::onRefresh:: " );
        presenter.syncReceiptState(chatInformation);
        stopRefreshingDelay();
    }


    @Override
    public void setText(String content, String sendTime) {
        if (msgContentTxv != null) {
            CharSequence charSequence = FaceTextFormatter.getInstance().getDisplayText(content);
            msgContentTxv.setText(charSequence);
        }
        if (msgContentTxv != null) {
            msgSendTimeTxv.setText(sendTime);
        }


    }

    @Override
    public void showError(int type) {
        ToastUtil.showToast(type);
    }

    @Override
    public void showMultiView() {
        if (readOrNotLayoutMulti != null)
            readOrNotLayoutMulti.setVisibility(View.VISIBLE);
        if (readOrNotLayoutSingle != null)
            readOrNotLayoutSingle.setVisibility(View.GONE);
    }

    @Override
    public void showSingleView() {
        if (readOrNotLayoutSingle != null)
            readOrNotLayoutSingle.setVisibility(View.VISIBLE);
        if (readOrNotLayoutMulti != null)
            readOrNotLayoutMulti.setVisibility(View.GONE);
    }

    public void showToast(String toast) {

    }

    public void showUi(ReceiptDetail detail) {

    }

    /**
     * Creates the refresh layout first if it is not yet bound, because this can be reached before
     * initView has run.
     */
    @Override
    public void stopLoading() {
        if (refreshLayout == null)
            initCustomedSwipeRefreshLayout();
        this.refreshLayout.setRefreshing(false);
    }

    private int headerImageSpaceing;
    /**
     * Column count shared by both adapters and by the spacing calculation in initParam.
     */
    private final int numColumns = 4;

}
