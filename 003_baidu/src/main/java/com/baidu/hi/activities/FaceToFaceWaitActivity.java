/*
 * Shows the four-character code of a face-to-face temporary group and polls its member list every
 * three seconds until the user chooses group or topic, quits, or the session ends. initParam fills
 * the code views and schedules timerTask on a Timer. Each run asks FaceToFaceCreateLogic for the
 * members of tempGroupId, and the replies come back as messages to WaitHandler. A member update
 * refreshes the grid; once it carries a group id and a type, the create buttons give way to one
 * join button. The back key and navibar quit the temporary group, and the timer is cancelled on
 * those paths, on closing messages and in onDestroy.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.adapter.F2FMembersAdapter;
import com.baidu.hi.entity.F2FMembersEntity;
import com.baidu.hi.logic.FaceToFaceCreateLogic;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.widget.NaviBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 等待状态下的页面
 */
public class FaceToFaceWaitActivity extends BaseActivity {

    private static final String TAG = "FaceToFaceWaitActivity";
    /**
     * 3 * 1000 gives 3000 ms between member requests.
     */
    private static final int SCHEDULE_PERIOD_TIME = 3 * 1000;//单位毫秒
    private NaviBar naviBar;
    /**
     * One view per code character; only the first code.length() entries are shown.
     */
    private TextView[] tvCodes;
    private GridView membersGridView;
    private LinearLayout waitBtCreateRoot;
    private LinearLayout btCreateroot;
    private Button createGroup;
    private Button createTopic;
    private Button joinGroupOrTopic;
    private TextView waitFirstTips;
    private F2FMembersAdapter adapter;
    /**
     * The same list instance is cleared and refilled on each update and then handed to the
     * adapter.
     */
    private List<F2FMembersEntity> membersData;
    /**
     * Once cancelled, a Timer cannot schedule again, so cancelTimerTask ends polling for the rest
     * of this activity.
     */
    private Timer timer;
    private Context context;
    /**
     * 0 when the intent carried no id; polling and the back-key quit only act for ids above 0.
     */
    int tempGroupId;
    /**
     * Taken from the latest member update and sent back to joinGroup by the join button.
     */
    String type;
    private final Handler mHandler;


    public FaceToFaceWaitActivity(){
        mHandler = new WaitHandler(this);
    }

    /**
     * The weak reference lets a closed activity be collected; messages arriving after that are
     * dropped.
     */
    private static class WaitHandler extends Handler {
        private final WeakReference<FaceToFaceWaitActivity> activityRef;

        WaitHandler(FaceToFaceWaitActivity home) {
            activityRef = new WeakReference<>(home);
        }

        @Override
        public void handleMessage(Message msg) {
            FaceToFaceWaitActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    void handleMessage(Message msg) {
        switch (msg.what) {
            // the waiting session is over, leave the page
            case 4124:
            case 12354:
            case 12403:
            case 16401:
                // Polling is cancelled before finishing so the timer thread sends no further
                // requests.
                cancelTimerTask();
                finish();
                break;
            // member list update
            case 16392:
                if(msg.getData() != null) {
                    Bundle bundle = msg.getData();
                    long groupId = bundle.getLong("groupId");
                    type = bundle.getString("type");
                    ArrayList<F2FMembersEntity> memberEntities = bundle.getParcelableArrayList("members");
                    // Replaces the whole member list with the one in this update rather than
                    // merging.
                    membersData.clear();
                    membersData.addAll(memberEntities);
                    // Fallback only; the adapter is normally created in initParam.
                    if(adapter == null) {
                        adapter = new F2FMembersAdapter(context);
                    }
                    adapter.setData(membersData);
                    adapter.notifyDataSetChanged();
                    // A positive groupId together with a type means the group already exists, so
                    // the page swaps the create choice for the single join button.
                    if(groupId > 0 && StringUtil2.isNotEmpty(type)) {
                        waitBtCreateRoot.setBackgroundColor(getResources().getColor(R.color.s_29));
                        waitFirstTips.setVisibility(View.GONE);
                        btCreateroot.setVisibility(View.GONE);
                        joinGroupOrTopic.setVisibility(View.VISIBLE);
                    }
                }

                break;
            case 16404:
                MiscUtils.showToast(getString(R.string.face_to_face_create_failed));
                finish();
                cancelTimerTask();
                break;
            case 16393:
                finish();
                break;
            // Only a toast; the page stays open and polling continues, and the same holds for the
            // next case.
            case 16402:
                MiscUtils.showToast(R.string.face_to_face_create_group_over_num);
                break;
            case 16403:
                MiscUtils.showToast(R.string.face_to_face_create_join_group_over_num);
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_to_face_wait;
    }

    @Override
    protected void initView(Context context) {
        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        // Fixed at four views; initParam writes one character into each.
        tvCodes = new TextView[4];
        tvCodes[0] = (TextView) findViewById(R.id.tv_show_code1);
        tvCodes[1] = (TextView) findViewById(R.id.tv_show_code2);
        tvCodes[2] = (TextView) findViewById(R.id.tv_show_code3);
        tvCodes[3] = (TextView) findViewById(R.id.tv_show_code4);
        membersGridView = (GridView) findViewById(R.id.wait_join_member_gridview);
        waitBtCreateRoot = (LinearLayout) findViewById(R.id.create_group_root);
        waitFirstTips = (TextView) findViewById(R.id.wait_join_first_tips);
        btCreateroot = (LinearLayout) findViewById(R.id.bt_create_group_root);
        createGroup = (Button) findViewById(R.id.bt_create_group);
        createTopic = (Button) findViewById(R.id.bt_create_topic);
        joinGroupOrTopic = (Button) findViewById(R.id.bt_join_group);
    }

    @Override
    protected void initListener(Context context) {
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTimerTask();
                // The navibar quits the temporary group even when tempGroupId is 0, unlike the
                // back key.
                FaceToFaceCreateLogic.getInstance().quitTempGroup(tempGroupId);
                finish();
            }
        });
        createTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each create request is sent only with a network connection; its outcome arrives
                // later as a handler message.
                if(NetworkUtil.checkNetworkWithToast()) {
                    FaceToFaceCreateLogic.getInstance().joinGroup(tempGroupId, "topic");
                }
            }
        });
        createGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(NetworkUtil.checkNetworkWithToast()) {
                    FaceToFaceCreateLogic.getInstance().joinGroup(tempGroupId, "group");
                }
            }
        });
        joinGroupOrTopic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joining needs a type from a member update; before one arrives the button does
                // nothing.
                if(StringUtil2.isNotEmpty(type) && NetworkUtil.checkNetworkWithToast()) {
                    FaceToFaceCreateLogic.getInstance().joinGroup(tempGroupId, type);
                }
            }
        });
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void initParam(Context context) {
        timer = new Timer();
        membersData = new ArrayList<>();
        if(adapter == null) {
            adapter = new F2FMembersAdapter(context);
        }
        membersGridView.setAdapter(adapter);
        String code = getIntent().getStringExtra("code");
        tempGroupId = getIntent().getIntExtra("tmpGroupId", 0);
        // The code check gates both the display and the polling, so an invalid code shows no
        // characters and never starts the timer.
        if(StringUtil2.isValidCode(code)) {
            for(int i = 0; i < code.length(); i++){
                if(tvCodes[i] != null) {
                    tvCodes[i].setVisibility(View.VISIBLE);
                    tvCodes[i].setText(String.valueOf(code.charAt(i)));
                }
            }
            // The first run is immediate (delay 0), then one every 3000 ms on the Timer's own
            // thread, off the main thread.
            timer.schedule(timerTask, 0, SCHEDULE_PERIOD_TIME);
        }
    }

    @Override
    protected Handler initHandler() {
        return mHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so handleMessage can create the adapter if it is still missing.
        context = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimerTask();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            cancelTimerTask();
            // The group is quit only when one exists; the default handling then closes the page.
            if(tempGroupId > 0) {
                FaceToFaceCreateLogic.getInstance().quitTempGroup(tempGroupId);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private final TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            // Runs on the Timer thread; without a group id it only logs and sends nothing.
            if(tempGroupId > 0) {
                FaceToFaceCreateLogic.getInstance().getTempGroupMembers(tempGroupId);
            }else {
                LogUtil.d(TAG, "tempGroupId为空");
            }

        }
    };

    void cancelTimerTask() {
        // The timer exists only after initParam; cancelling stops all future runs of timerTask.
        if (timer != null) {
            timer.cancel();
        }
    }
}
