/*
 * Shows and edits the settings of one group chat: name, id, bulletin, description, the user's own
 * card name, message scheme, pinning, following, quiet quit, watermark and the group's apps. The
 * group id comes from the intent, and initGroupParam asks DataLoader for a local load. That load's
 * loadData fills the group, the role flags and the card name, and its loadFinish hands them to
 * initShow to fill the views. Changes made here go out through manager singletons, and their
 * results come back as UI event messages on GroupInfoHandler, whose branches either re-read the
 * group or update single rows. SchemeHelper owns the no-disturb switch and the scheme row and
 * reports user changes back through SchemeListener.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.adapter.SchemeOptionAdapter;
import com.baidu.hi.bean.command.VerifyCodeType;
import com.baidu.hi.bean.parser.StausCode;
import com.baidu.hi.cache.GroupCache;
import com.baidu.hi.cloud.command.Command;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.DrawableUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.db.ConversationDBUtil;
import com.baidu.hi.dataload.DataLoader;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.entity.TopChat;
import com.baidu.hi.entity.DefaultShareMessage;
import com.baidu.hi.entity.Group;
import com.baidu.hi.file.view.FileListActivity;
import com.baidu.hi.group.app.GroupAppAdapter;
import com.baidu.hi.group.bean.GroupApp;
import com.baidu.hi.group.app.GroupAppManager;
import com.baidu.hi.group.otto.AppDetailChangeEvent;
import com.baidu.hi.listener.VerifyCodeListener;
import com.baidu.hi.logic.MessageTopLogic;
import com.baidu.hi.logic.ConversationLogic;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.SettingLogic;
import com.baidu.hi.logic.FollowManager;
import com.baidu.hi.logic.GroupMemberLogic;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.QuitGroupLogic;
import com.baidu.hi.logic.PopupMenuManager;
import com.baidu.hi.logic.SelectCallbackManager;
import com.baidu.hi.menu.VCardMenuBuilder;
import com.baidu.hi.share.ContentType;
import com.baidu.hi.utils.DataLoadCallback;
import com.baidu.hi.utils.CallClickThrottle;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.IntentUtil;
import com.baidu.hi.utils.LoadingDialog;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.TaskExecutor;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.widget.NaviBar;
import com.baidu.hi.widget.RoundImageView;
import com.baidu.hi.widget.Switch;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupInfo extends BaseActivity implements VerifyCodeListener, DataLoadCallback {
    private static final String TAG = "GroupInfo";

    /**
     * Request codes handed to DataLoader; the same value comes back in loadData and loadFinish to
     * choose which work to do.
     */
    private static final int LOAD_GROUP_FROM_LOCAL = 200;
    private static final int LOAD_GROUP_MEMBER_CARD_NAME = 201;

    Context context;

    /**
     * Read from the "chat_intent_chatId" extra on every initGroupParam call and copied into
     * group.gid; the file, QR code, search and pin handlers read this field rather than group.gid.
     */
    long gid;

    /**
     * Set in initShow from the "corp_id" extra when present, else from the group; the asynchronous
     * corp id callback in initShow can also write it.
     */
    int corpId;

    private TextView groupName;

    private TextView groupId;

    private TextView groupAnnouncement;

    private View groupAnnounceContainer;

    private View groupAnnounceTip;

    private TextView groupIntroduction;

    private View groupIntroductionContainer;

    private LinearLayout groupAppLayout;

    private RecyclerView groupAppsRecyclerView;

    private View getGroupIntroductionTip;

    private TextView groupCard;

    private View groupMyCardContainer;

    /**
     * Written only in loadData. It keeps this screen's last loaded manager flag, so
     * initShow and the announcement click handler act on that value until the next local load.
     */
    boolean isManager;

    /**
     * Starts as an empty Group so group.gid can be set before the local load; loadData then swaps
     * in the stored copy when one exists.
     */
    Group group = new Group();

    /**
     * Value of the "is_from" extra; the quit-success branch closes the screen at once when it
     * names AddGroupAdvanced, and share passes it on as the share origin.
     */
    private String isFrom;

    private NaviBar naviBar;

    private RelativeLayout groupmemberLayout;

    private RelativeLayout groupFileLayout;

    private RelativeLayout groupQrLayout;

    private LinearLayout groupVoipLayout;

    private RelativeLayout mSearchChatInfoLayout;

    /**
     * Set to this in initShow and handed to the verification code dialog, so the typed code
     * reaches onVerification.
     */
    private VerifyCodeListener listener;

    /**
     * Set in the same local load as isManager. updateWatermarkStatus uses it to
     * decide whether the watermark row is shown.
     */
    private boolean isOwner = false;

    private RoundImageView groupIcon;
    
    /**
     * It holds the current user's card name for this screen's group, and the card edit
     * screen is pre-filled from it.
     */
    String myCardName;

    Switch mTopConversationSetting;

    /**
     * Last known pin state of this conversation, 1 when pinned; written by
     * setConversationIsTopStatus and by pin events, and read by the pin switch to skip changes
     * that already match it.
     */
    int mIsTop;

    private View topConversationLayout;

    private LinearLayout groupchatLayout;

    private View groupQuietQuitLayout;
    Switch quitQuietSwitch;
    private View groupInformationLayout;
    private View groupInformationGuide;

    private RelativeLayout convDeleteLayout;

    private SchemeHelper     groupSetSchemeHelper;
    /**
     * The scheme choice dialog last opened, kept so the next tap on the scheme row or a choice in
     * the list can dismiss it.
     */
    Dialog                   mSchmeDialog;
    private Switch           followSwitch;

    /**
     * Flag icon with its bounds already set, created once and reused as the name's right-hand
     * drawable; setCompoundDrawables draws nothing for a drawable without bounds.
     */
    private Drawable groupNameDrawable;

    private RelativeLayout watermarkRelativeLayout;
    private Switch watermarkSwitch;

    final GroupInfoHandler groupInfoHandler = new GroupInfoHandler(this);

    private final Handler shareSuccessHandler = new ShareHandler(this);

    /**
     * Holds the activity only weakly, so a share result that arrives after the screen is gone is
     * dropped instead of reaching a collected activity.
     */
    private static class ShareHandler extends Handler {
        private final WeakReference<GroupInfo> infoRef;

        ShareHandler(GroupInfo groupInfo) {
            infoRef = new WeakReference<>(groupInfo);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GroupInfo activity = infoRef.get();
            if (activity == null) {
                return;
            }
            activity.handleShareSuccessMessage(msg);
        }
    }

    /**
     * Only what 200 gives feedback, a long toast with the sent text; every other code is ignored.
     */
    void handleShareSuccessMessage(final Message msg) {
        switch (msg.what) {
            case 200:
                Toast.makeText(this, getString(R.string.sendok),
                        Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.group_info_layout_main;
    }

    /**
     * Same weak-reference pattern as ShareHandler; it is the handler returned by initHandler, so
     * this screen's UI events arrive here.
     */
    private static class GroupInfoHandler extends Handler {

        final WeakReference<GroupInfo> infoRef;

        GroupInfoHandler(GroupInfo groupInfo) {
            infoRef = new WeakReference<GroupInfo>(groupInfo);
        }

        @Override
        public void handleMessage(Message msg) {
            GroupInfo activity = infoRef.get();
            if (activity == null) {
                return;
            }
            activity.handleMessage(msg);
        }
    }

    /**
     * Dispatches UI event codes. Branches with an id check act only when the event concerns this
     * group, and several end by reloading through initParam or initGroupParam.
     */
    void handleMessage(final Message msg) {
        switch (msg.what) {

            // Closes the screen only when the removed group's id equals group.gid.
            case 99:
                if (UIEvent.getInstance().getFriendIdFromMessage(msg) == group.gid) {
                    MiscUtils.showToast(R.string.chat_group_removed);
                    finish();
                }
                break;

            case 4112:
                MiscUtils.showToast(R.string.group_info_quit_faile);
                break;
            // After a successful quit, a screen opened from AddGroupAdvanced closes regardless of
            // the id; otherwise it closes only when the event carries a positive id equal to gid.
            case 4105: {
                MiscUtils.showToast(R.string.group_info_quit_success);
                if (StringUtil2.isNotBlank(isFrom)
                        && isFrom.equals("com.baidu.hi.activities.AddGroupAdvanced")) {
                    finish();
                } else {
                    long groupId = UIEvent.getLongFromMessage(msg);

                    if (groupId > 0 && groupId == gid) {
                        finish();
                    }
                }
                break;
            }
            // Redraws from the manager's copy of the group named in the event, without asking the
            // server for apps again; ids 0 and -1 and groups the manager does not know are
            // ignored. The local gid and group shadow the fields here.
            case 4113: {
                long gid = UIEvent.getInstance().getFriendIdFromMessage(msg);
                if (gid == -1 || gid == 0) {
                    return;
                }
                Group group = GroupManager.getInstance().getGroup(gid);
                if (group == null) {
                    return;
                }
                LogUtil.d(TAG, "UIEventCode.GROUP_INFO_REFRESH \n" + group.toString());
                this.group = group;
                initGroupParam(context, false);
            }
            break;
            case 4114: {
                initParam(context);
                break;
            }

            case 66041: {
                MiscUtils.showToast(R.string.alert_network_error);
            }
            break;

            // Shows the verification code dialog only when the event text equals the vUrl of the
            // last quit verification response; the image is decoded from a file path and other
            // responses are ignored.
            case 18: {
                String responseStr = (String) msg.obj;
                if (QuitGroupLogic.lastVerifyResponse != null && QuitGroupLogic.lastVerifyResponse.vUrl.equals(responseStr)) {
                    String path = "/data/data/com.baidu.hi/v_code.jpg";
                    Bitmap bit = BitmapFactory.decodeFile(path);
                    MiscUtils.showVerifyCodeDialog(bit, context, listener, VerifyCodeType.VerifyCodeQuitGroup);
                }
            }
            break;

            case 4128:
                MiscUtils.showToast(R.string.dialog_verifycode_lasttime_error);
                break;

            // Maps the reply's status to a toast; any status not listed gets the generic failure
            // text, and a payload that is not a StausCode shows nothing.
            case 4126:
                if (msg.obj instanceof StausCode) {
                    StausCode code = (StausCode) msg.obj;
                    if (code == StausCode.SUCCESS) {
                        MiscUtils.showToast(R.string.sendok);
                    } else if (code == StausCode.VERSION_NOT_RELEASED) {
                        MiscUtils.showToast(R.string.group_translate_many_operations);
                    } else if (code == StausCode.GROUP_BLOCKED) {
                        MiscUtils.showToast(R.string.group_translate_banned);
                    } else if (code == StausCode.GROUP_BADOBJ) {
                        MiscUtils.showToast(R.string.group_translate_no_permissions);
                    } else {
                        MiscUtils.showToast(R.string.group_translate_failure);
                    }
                }
                break;

            // Sent by the corp id lookup in initShow once a positive corp id is found; the flag
            // drawable is created here too in case it does not exist yet.
            case 4160:
                if (groupNameDrawable == null) {
                    groupNameDrawable = DrawableUtil.getBoundedDrawable(getResources(), R.drawable.e_flag_icon);
                }
                groupName.setCompoundDrawables(null, null, groupNameDrawable, null);
                break;

            // An arg1 of 1 means the operation worked, so only other values show the failure
            // toast.
            case 66034:
                if (msg.arg1 != 1) {
                    MiscUtils.showToast(R.string.op_failed);
                }

                break;

            // Applies a new owner only when both ids are positive and the gid matches this group,
            // then reloads fully so the menu and the owner-only rows follow the new owner.
            case 66045:
                if (msg.getData() != null) {
                    long gid = msg.getData().getLong("gid", -1);
                    long ownerid = msg.getData().getLong("ownerid", -1);
                    if (gid > 0 && ownerid > 0 && gid == this.group.gid) {
                        this.group.ownerId = ownerid;
                        initParam(context);
                    }
                }
                break;

            case 12410: {
                setMyGroupCard();
                break;
            }

            case 4161: {
                if (groupSetSchemeHelper != null && group != null) {
                    setScheme(group.scheme);
                }
                break;
            }
            // obj must be a boxed long; 0 refreshes regardless of group, otherwise only an event
            // for this group refreshes the follow switch.
            case 10497:
                if (group == null) {
                    return;
                }
                long groupId = (long) msg.obj;
                if (groupId == 0 || groupId == group.gid) {
                    followSwitch.setCheckedFast(FollowManager.getInstance().isFollowing(group.gid));
                }
                break;
            // Takes a pin change only for this gid with chat type 2, the type this file uses for
            // groups everywhere, keeping mIsTop and the switch in step.
            case 131091:
                TopChat chatMessage = (TopChat)msg.obj;
                if (chatMessage != null && chatMessage.getChatId() == gid && chatMessage.getChatType() == 2) {
                    mIsTop = chatMessage.isTop();
                    if(chatMessage.isTop() == 1){
                        mTopConversationSetting.setCheckedFast(true);
                    } else {
                        mTopConversationSetting.setCheckedFast(false);
                    }
                }
                break;
            // Replaces the group with the manager's refreshed copy and updates only the watermark
            // row.
            case 65536:
                group = GroupManager.getInstance().getGroupRefreshed(group.gid);
                updateWatermarkStatus();
                break;
            case 1060885:
                reFreshGroupInfo(UIEvent.getInstance().getFriendIdFromMessage(msg));
                break;
            default:
                break;
        }
    }

    /**
     * Reads the card name through DataLoader; loadFinish then writes it into groupCard.
     */
    private void setMyGroupCard() {
        DataLoader.getInstance().load(this, LOAD_GROUP_MEMBER_CARD_NAME, this);
    }

    /**
     * Passes the scheme to the helper and hides the pin row only for scheme 5; for example scheme
     * 3 leaves the pin row visible.
     */
    private void setScheme(int scheme) {
        groupSetSchemeHelper.setScheme(group.scheme);
        if (scheme == 5) {
            topConversationLayout.setVisibility(View.GONE);
        } else {
            topConversationLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected Handler initHandler() {
        return groupInfoHandler;
    }

    /**
     * A right fling closes the screen; other directions are ignored.
     */
    @Override
    protected void checkFling(int direction) {
        switch (direction) {
            case GESTURE_FLING_RIGHT:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Full reload, which unlike the event-driven reload also asks the server for the group's apps.
     */
    @Override
    protected void initParam(Context context) {
        initGroupParam(context, true);
    }

    /**
     * Reads the app map on a worker thread and hands it back on the main thread, because
     * prepareGroupApps touches views. When the app feature is off nothing runs, so the app row
     * keeps whatever state it had.
     */
    private void initGroupApps() {
    	if ( !EappManager.getInstance().isEappEnabled() )
    	    return;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final ConcurrentHashMap<Integer, GroupApp> groupApps = GroupAppManager.getInstance().getGroupApps(gid);
                HiApplication.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        prepareGroupApps(groupApps);
                    }
                });
            }
        });
    }

    /**
     * Any app detail change re-reads the whole app list for this group.
     */
    @Subscribe
    public void onAppDetailChangeEvent(AppDetailChangeEvent appChangeEvent) {
    	initGroupApps();
    }

    /**
     * Re-reads the gid from the intent each time. The local load is asynchronous, so views
     * update later in loadFinish.
     */
    private void initGroupParam(Context context, boolean requestFromServer) {
        isFrom = IntentUtil.getStringExtra(GroupInfo.this, "is_from");
        gid = IntentUtil.getLongExtra(this,"chat_intent_chatId");
        group.gid = gid;
        DataLoader.getInstance().load(this, LOAD_GROUP_FROM_LOCAL, this);

        // Only the full reload asks the server; the locally known app list is read either way.
        if (requestFromServer) {
            GroupAppManager.getInstance().requestGroupApps(group.gid);
        }
        initGroupApps();
    }

    /**
     * Fills every row from group and from the flags loadData set; with a null group it returns
     * before touching any view.
     */
    private void initShow() {
        if (group == null) {
            return;
        }
        // Example: a "corp_id" extra of "12" gives corpId 12 and the flag icon is shown even if
        // the stored group has no corp id; without the extra the group's own corpId decides.
        String corpIdStr = IntentUtil.getStringExtra(this, "corp_id");
        if (null != corpIdStr) {
            corpId = Integer.valueOf(corpIdStr);
        } else {
            corpId = group.corpId;
        }

        if (corpId > 0) {
            groupName.setCompoundDrawables(null, null, groupNameDrawable, null);
        } else {
            if (group == null) {
                LongSparseArray<Integer> idsArray = new LongSparseArray<>();
                idsArray.put(gid, 0);
                GroupManager.CorpIdsCallback callback = new GroupManager.CorpIdsCallback() {
                    @Override
                    public void onCorpIdsReceived(LongSparseArray<List<Integer>> longSparseArray) {
                        if (longSparseArray != null && longSparseArray.indexOfKey(gid) >= 0
                                && (corpId = longSparseArray.get(gid).get(0)) > 0) {
                            Message msg = new Message();
                            msg.what = 4160;
                            groupInfoHandler.sendMessage(msg);
                        }
                    }
                };
                GroupManager.getInstance().fetchCorpIdsFromNet(callback, idsArray);
            } else {
                corpId = group.corpId;
            }

            if (corpId > 0) {
                Drawable iconEFlag = context.getResources().getDrawable(R.drawable.e_flag_icon);
                iconEFlag.setBounds(0, 0, iconEFlag.getIntrinsicWidth(), iconEFlag.getIntrinsicHeight());
                groupName.setCompoundDrawables(null, null, groupNameDrawable, null);
            } else {
                groupName.setCompoundDrawables(null, null, null, null);
            }
        }

        groupName.setText(group.getDisplayName());
        // A gid of 0 leaves the id text as it was.
        if (group.gid != 0) {
            groupId.setText(String.valueOf(group.gid));
        }

        // The bulletin replaces the tip when present; with no bulletin the tip shows, though for
        // non-managers the next block hides it again.
        if (StringUtil2.isNotEmpty(group.bulletin)) {
            groupAnnounceTip.setVisibility(View.GONE);
            groupAnnouncement.setVisibility(View.VISIBLE);
            groupAnnouncement.setText(group.bulletin);
        } else {
            groupAnnounceTip.setVisibility(View.VISIBLE);
            groupAnnouncement.setVisibility(View.GONE);
        }

        // Non-managers lose the quiet quit row, the edit guide and the bulletin tip, and the
        // bulletin and name rows stop reacting to clicks. The bulletin click handler also checks
        // isManager on its own.
        if (!isManager) {
            groupQuietQuitLayout.setVisibility(View.GONE);
            groupAnnounceContainer.setClickable(false);
            groupAnnounceTip.setVisibility(View.GONE);
            groupInformationLayout.setClickable(false);
            groupInformationGuide.setVisibility(View.GONE);
        } else {
            groupQuietQuitLayout.setVisibility(View.VISIBLE);
            groupInformationGuide.setVisibility(View.VISIBLE);
            groupInformationLayout.setClickable(true);
        }

        if (StringUtil2.isNotEmpty(group.desc)) {
            getGroupIntroductionTip.setVisibility(View.GONE);
            groupIntroduction.setText(group.desc);
            groupIntroduction.setVisibility(View.VISIBLE);
        } else {
            getGroupIntroductionTip.setVisibility(View.VISIBLE);
            groupIntroduction.setVisibility(View.GONE);
        }

        // Clicking is turned off here for non-managers because the description click handler has
        // no role check of its own.
        if (!isManager) {
            groupIntroductionContainer.setClickable(false);
            getGroupIntroductionTip.setVisibility(View.GONE);
        }

        // A null or empty card name shows the not-set text instead.
        if (!StringUtil2.isNotEmpty(myCardName)) {
            groupCard.setText(getString(R.string.none_setting));
        } else {
            groupCard.setText(myCardName);
        }
        listener = this;
        setHeaderImage(group.gid, group.head, group.getDisplayName(), groupIcon);

        setScheme(group.scheme);

        if(group.isQuietQuitOn()) {
            quitQuietSwitch.setCheckedFast(true);
        } else {
            quitQuietSwitch.setCheckedFast(false);
        }
        // The follow state is read from FollowManager, not from the group object.
        followSwitch.setCheckedFast(FollowManager.getInstance().isFollowing(group.gid));
        updateWatermarkStatus();
    }

    /**
     * 重新加载群信息
     */
    private void reFreshGroupInfo(long gid) {
        // A zero id from the event shows the empty-group toast instead of reloading; any non-zero
        // id reloads this screen from the intent's gid.
        if (gid != 0) {
            GroupInfo.this.initParam(context);
        } else {
            MiscUtils.showToast(R.string.group_info_null);
        }
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return dispatchTouchProcess(ev);
    }

    /**
     * Only the right button deletes: it shows a loading dialog and deletes the conversation of
     * type 2 for this gid. Both buttons return true. A null dialog means nothing is shown, and
     * touching outside cannot dismiss it, so the user must pick a button.
     */
    void deleteConvForSure() {
        final Resources resources = context.getResources();
        Dialog dl = DialogManager.getInstance().showConfirmDialog(context,
                resources.getString(R.string.title_dialog_title),
                resources.getString(R.string.conv_delete_dialog_hint),
                resources.getString(R.string.cancel),
                resources.getString(R.string.ok), new DialogManager.DialogCallback() {

                    @Override
                    public boolean rightLogic() {
                        LoadingDialog.show(context,
                                resources.getString(R.string.deleteing));
                        ConversationLogic.getInstance().deleteConversation(2, group.gid);
                        return true;
                    }

                    @Override
                    public boolean leftLogic() {
                        return true;
                    }

                });

        if (dl == null) {
            return;
        }

        dl.setCanceledOnTouchOutside(false);
        dl.show();
    }

    /**
     * Called back from the verification dialog; resends the quit request for this group with the
     * typed code, ignoring the type.
     */
    @Override
    public void onVerification(String text, int type) {
        QuitGroupLogic.getInstance().sendQuit(group.gid, text);
    }

    /**
     * Looks up every view once; initListener and initShow dereference these fields, so this must
     * run before them.
     */
    @Override
    protected void initView(Context context) {
        groupAppLayout = (LinearLayout) findViewById(R.id.group_app);
        groupAppsRecyclerView = (RecyclerView) findViewById(R.id.group_app_list);
        groupName = (TextView) findViewById(R.id.group_name);
        groupId = (TextView) findViewById(R.id.group_id);
        groupAnnouncement = (TextView) findViewById(R.id.group_announcement);
        groupIntroduction = (TextView) findViewById(R.id.group_introduction);
        groupAnnounceContainer = findViewById(R.id.group_announcement_container);
        groupAnnounceTip = findViewById(R.id.group_announcement_tip);
        groupIntroductionContainer = findViewById(R.id.group_introduction_container);
        getGroupIntroductionTip = findViewById(R.id.group_introduction_tip);
        groupCard = (TextView) findViewById(R.id.group_card_value);
        groupMyCardContainer = findViewById(R.id.group_card_container);
        groupIcon = (RoundImageView) findViewById(R.id.group_icon);
        topConversationLayout = findViewById(R.id.top_conversation_layout);

        groupmemberLayout = (RelativeLayout) findViewById(R.id.group_member_layout);
        groupFileLayout = (RelativeLayout) findViewById(R.id.group_file_layout);
        groupchatLayout = (LinearLayout) findViewById(R.id.group_chat_layout);
        groupVoipLayout = (LinearLayout) findViewById(R.id.group_voip_layout);
        convDeleteLayout = (RelativeLayout) findViewById(R.id.group_conv_delete);
        groupInformationLayout = findViewById(R.id.group_information_layout);
        groupInformationGuide = findViewById(R.id.ic_group_edit_guide);
        groupQuietQuitLayout = findViewById(R.id.quiet_quit_layout);
        groupQrLayout = (RelativeLayout) findViewById(R.id.group_qr_layout);

        naviBar = (NaviBar) findViewById(R.id.navibar_layout);
        mTopConversationSetting = (Switch) findViewById(R.id.top_conversation_switch);
        quitQuietSwitch = (Switch) findViewById(R.id.quiet_quit_switch);

        mSearchChatInfoLayout = (RelativeLayout) findViewById(R.id.search_chat_info_layout);

        // The helper finds its own views and takes the scroll container id so it can scroll to the
        // scheme row when it appears.
        groupSetSchemeHelper = new SchemeHelper(this, R.id.group_info_container);
        followSwitch         = (Switch) findViewById(R.id.follow_group_setting_switch);
        watermarkRelativeLayout = (RelativeLayout) findViewById(R.id.watermark_layout);
        watermarkSwitch = (Switch) findViewById(R.id.watermark_switch);
    }

    @Override
    protected void initListener(final Context context) {
        // The menu always offers share; a non-owner also gets quit, while the owner gets the
        // transfer entry instead. Clicked positions are mapped back through types, so one handler
        // serves whichever entries were added.
        naviBar.setForwardListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VCardMenuBuilder builder = new VCardMenuBuilder(context);
                builder.addShare();
                if (AccountUtil.getInstance().getCurrentUserId() != group.ownerId) {
                    builder.addQuit();
                } else {
                    builder.addTransferGroup();
                }
                final Integer[] types = builder.getTypes();
                PopupMenuManager.getInstance().showMenu(
                        R.id.chat_mainLayout, v,
                        GroupInfo.this,
                        builder.getTitles(),
                        builder.getIcons(),
                        new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // Type 6 opens member selection for this group; types not listed
                                // do nothing.
                                switch (types[position]) {
                                    case 0:
                                        share();
                                        break;
                                    case 2:
                                        buttonGroupQuit(view);
                                        break;
                                    case 6:
                                        GroupMembers.selectGroupMembers(GroupInfo.this, group.gid);
                                        break;
                                    default:
                                        break;
                                }

                            }
                        }
                );
            }
        });

        groupmemberLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentUtil.startActivity(GroupInfo.this,
                        GroupMembers.class, "group_id", group.gid);
            }
        });

        groupFileLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupInfo.this,FileListActivity.class);
                intent.putExtra("target_type", 2);
                intent.putExtra("gid",gid);
                startActivity(intent);
            }
        });

        convDeleteLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteConvForSure();
            }

        });

        // Each Chat found in activities is finished first, so only the newly started chat for this
        // group remains; the app manager is then told the group chat was entered.
        groupchatLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                for (Activity activity : activities) {
                    if (activity instanceof Chat) {
                        activity.finish();
                    }
                }
                IntentUtil.startActivity(GroupInfo.this, Chat.class, "chatUserImid",
                        group.gid, "chat_intent_type", 2);
                GroupAppManager.getInstance().onEnterGroupChat(group.gid);
            }
        });

        groupVoipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The throttle drops repeated taps; the call query for this group, type 6, goes
                // out only when the check passes.
                if (CallClickThrottle.of(GroupInfo.class).check()) {
                    VoiceManager.getInstance().queryMultiConfBeforeCall(group.gid, 6);
                }
            }
        });

        groupAnnounceContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isManager) {
                    return;
                }
                Intent intent = new Intent(GroupInfo.this, PersonalDataEdit.class);
                intent.putExtra("type", 17);
                // A null bulletin is sent as an empty string so the editor always gets text. Type
                // 17 goes with the bulletin, 18 with the description and 19 with the card name,
                // each passing its current text in the group_announce extra.
                String name = (group.bulletin == null)?"":group.bulletin;
                intent.putExtra("group_announce", name);
                intent.putExtra("group_id", group.gid);
                startActivityForResult(intent, 0);
            }
        });

        groupAnnounceContainer.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                DialogManager.getInstance().showCopyDialog(
                        GroupInfo.this,
                        getResources().getString(R.string.group_announcement),
                        group.bulletin);
                // Returns false, so the long press is not reported as consumed.
                return false;
            }
        });

        groupIntroductionContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupInfo.this, PersonalDataEdit.class);
                intent.putExtra("type", 18);
                String desc = (group.desc == null) ? "" : group.desc;
                intent.putExtra("group_announce", desc);
                intent.putExtra("group_id", group.gid);
                startActivityForResult(intent, 0);
            }
        });

        groupMyCardContainer.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupInfo.this, PersonalDataEdit.class);
                intent.putExtra("type", 19);
                String cardName = (myCardName == null)?"":myCardName;
                intent.putExtra("group_announce", cardName);
                intent.putExtra("group_id", group.gid);
                startActivityForResult(intent, 0);
            }
        });

        // Opens the shared editor for the group name: at most 30 characters, empty input refused
        // with its own message, a 5000 ms timeout, and the new value sent as a name update when
        // editing finishes.
        groupInformationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalDataEdit.PersonEditEntity entity = new PersonalDataEdit.PersonEditEntity();
                entity.setTitle(R.string.group_name)
                        .setHint(R.string.input_group_info_hint2)
                        .setDefaultValue(group.groupName)
                        .setMaxLength(30)
                        .setAllowEmptyMessageRes(false, R.string.group_name_edit_null)
                        .setTimeout(5000L)
                        .setOnEditFinishListener(new PersonalDataEdit.OnEditFinishListener() {
                            @Override
                            public void onFinish(PersonalDataEdit act, String newValue) {
                                GroupManager.getInstance().sendGroupNameUpdate(group.gid, newValue);
                            }
                        });
                PersonalDataEdit.startInfoEditor(GroupInfo.this, entity);
            }
        });

        // Two paths reach this listener: a tap on the scheme row (fromClick true) opens the choice
        // dialog, and a user toggle of the switch sends scheme 2 when turned on and 1 when turned
        // off.
        groupSetSchemeHelper.setListener(new SchemeListener() {
            @Override
            public void onSchemeChanged(Switch view, boolean fromClick, boolean checked) {
                if (fromClick) {
                    if (null != mSchmeDialog) {
                        mSchmeDialog.dismiss();
                    }

                    // No dialog for a group with gid 0 or a scheme of 0.
                    if (0 == group.gid || group.scheme == 0) {
                        return;
                    }

                    // 对话框中选中项的下标，-1 表示不选中任何项
                    int myScheme = -1;
                    // Maps the stored scheme to the row to pre-select: 2 and 4 give row 0, 5 gives
                    // row 1, 3 gives row 2, and 1 or any other value selects nothing.
                    if (group.scheme == 1) {
                        myScheme = -1;
                    } else if (group.scheme == 3) {
                        myScheme = 2;
                    } else if (group.scheme == 5) {
                        myScheme = 1;
                    } else if (group.scheme == 2
                            || group.scheme == 4) {
                        myScheme = 0;
                    } else {
                        myScheme = -1;
                    }

                    mSchmeDialog =
                            DialogManager.getInstance().showListDialog(GroupInfo.this,
                                    getString(R.string.msg_scheme_setting_title_general),
                                    new SchemeOptionAdapter(GroupInfo.this, R.array.group_scheme_strs2, myScheme),
                                    new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                            int choiceScheme;
                                            // Reverse mapping from row to scheme. Example:
                                            // group.scheme 2 pre-selects row 0; choosing row 0
                                            // gives 4, which differs from 2, so 4 is sent even
                                            // though the pre-selected row was chosen.
                                            switch (i) {
                                                case 0:
                                                    choiceScheme = 4;
                                                    break;
                                                case 1:
                                                    choiceScheme = 5;
                                                    break;
                                                case 2:
                                                    choiceScheme = 3;
                                                    break;
                                                default:
                                                    choiceScheme = 1;
                                                    break;
                                            }

                                            // Choosing the scheme already in effect only closes
                                            // the dialog and sends nothing.
                                            if (group.scheme == choiceScheme) {
                                                if (mSchmeDialog.isShowing()) {
                                                    mSchmeDialog.dismiss();
                                                }
                                                return;
                                            }

                                            SettingLogic.getInstance().sendGroupScheme(group.gid, choiceScheme);
                                            if (mSchmeDialog.isShowing()) {
                                                mSchmeDialog.dismiss();
                                            }
                                        }
                                    }, null);
                } else {
                    int scheme = checked ? 2 : 1;
                    SettingLogic.getInstance().sendGroupScheme(group.gid, scheme);
                }

            }
        });

        // Opens the QR screen with type 2 and this gid as imid.
        groupQrLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupInfo.this, QrCodeGen.class);
                intent.putExtra("type",2);
                intent.putExtra("imid",gid);
                startActivity(intent);
            }
        });

        quitQuietSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // A switch state equal to the group's stored flag sends nothing; otherwise the new
                // flag is sent between beginUpdate and endUpdate on the switch.
                if(group.isQuietQuitOn() == isChecked) {
                    return;
                }
                quitQuietSwitch.beginUpdate();
                GroupManager.getInstance().sendGroupFlagUpdate(group.gid, isChecked);
                quitQuietSwitch.endUpdate();
            }
        });

        mTopConversationSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
                // Example: with mIsTop 1, turning the switch on returns at once; turning it off
                // builds a TopChat for this gid, type 2, carrying the current state 1, and asks
                // MessageTopLogic to toggle it. mIsTop only changes when the pin event comes back.
                if ((isChecked && mIsTop == 1) || (!isChecked && mIsTop == 0)) {
                    return;
                }

                mTopConversationSetting.beginUpdate();

                TopChat message = new TopChat(gid,
                        2);
                message.setTop(mIsTop);
                MessageTopLogic.getInstance().toggleTopInfo(message);
                mTopConversationSetting.endUpdate();
            }
        });

        mSearchChatInfoLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both chat id and type are passed as strings in the map.
                Map<String, String> cInfos = new HashMap<>();
                cInfos.put("chat_intent_chatId", String.valueOf(gid));
                cInfos.put("chat_intent_type", String.valueOf(2));
                IntentUtil.startActivity(GroupInfo.this, ChatSearchActivity.class, cInfos);
            }
        });

        // Checked means followed: turning it on removes the group from the un-follow list, and
        // turning it off adds the group to it.
        followSwitch.setOnCheckedChangeListenerExt(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    FollowManager.getInstance().removeFromList(Command.ListType.UN_FOLLOW_GROUP, group.gid);
                } else {
                    FollowManager.getInstance().addToList(Command.ListType.UN_FOLLOW_GROUP, group.gid);
                }
            }
        });

        watermarkSwitch.setOnCheckedChangeListenerExt(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A state equal to the stored watermark flag (1 means on) sends nothing; otherwise
                // the new state is sent for this group.
                if ((1 == group.watermark ? true : false) == isChecked) {
                    return;
                }

                GroupManager.getInstance().sendGroupMuteRequest(group.gid, isChecked);
            }
        });
    }

    /**
     * Shows the watermark row only when all three hold: a positive corp id, the current user
     * owning the group per the last local load, and a positive "wm" user preference. Example:
     * corpId 5, owner, "wm" 0 keeps the row hidden.
     */
    private void updateWatermarkStatus() {
        if (null == group) {
            return;
        }
        // 群水印
        if (group.corpId > 0
                && isOwner
                && 0 < PreferenceUtil.getUserInt("wm")) {
            watermarkRelativeLayout.setVisibility(View.VISIBLE);
            watermarkSwitch.setCheckedFast((group.watermark == 1 ? true : false));
        } else {
            watermarkRelativeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gathers data for the given request code without touching views; loadFinish applies it.
     * Unknown codes do nothing.
     */
    @Override
    public void loadData(int fromType) {
        switch (fromType) {
            case LOAD_GROUP_FROM_LOCAL:
                // A group missing from storage keeps the in-memory object, which may hold only the
                // gid.
                Group groupFromDb = GroupManager.getInstance().getGroup(group.gid);
                if (groupFromDb != null) {
                    group = groupFromDb;
                }

                // isManager is taken from GroupMemberLogic.isFriend for the current user on this
                // gid.
                isManager = GroupMemberLogic.getInstance().isFriend(group.gid,
                        AccountUtil.getInstance().getCurrentUserId());

                // 当前用户是否为群主
                isOwner = GroupMemberLogic.getInstance().isGroupOwner(group.gid);

                myCardName = GroupMemberLogic.getInstance().getGroupName(group.gid,
                        AccountUtil.getInstance().getCurrentUserId());
                break;
            // Re-reads only the card name, requested by handler message 12410.
            case LOAD_GROUP_MEMBER_CARD_NAME:
                myCardName = GroupMemberLogic.getInstance().getGroupName(group.gid,
                        AccountUtil.getInstance().getCurrentUserId());
                break;
        }

    }

    /**
     * Applies what loadData gathered for the same code: the group load redraws every row through
     * initShow, the card name load updates only the card text.
     */
    @Override
    public void loadFinish(int fromType) {
        switch (fromType) {
            case LOAD_GROUP_FROM_LOCAL:
                initShow();
                break;
            case LOAD_GROUP_MEMBER_CARD_NAME:
                if (!StringUtil2.isNotEmpty(myCardName)) {
                    groupCard.setText(getString(R.string.none_setting));
                } else {
                    groupCard.setText(myCardName);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before the base onCreate; the handler branches, dialogs and helpers in this
        // class use the field as their Context.
        this.context = this;
        super.onCreate(savedInstanceState);
        HiApplication.getInstance().registerBus(this);
        if (null == group) {
            finish();
            return;
        } else {
            // A gid of 0 sends no request and shows the empty-group toast instead.
            if (0 != group.gid) {
                // 进入群信息界面时，直接刷新一次群详情
                GroupManager.getInstance().sendGetGroupRequest(group.gid);

                //补充corpID
                final long groupIdx = group.gid;
                GroupCache gcm = GroupCache.getInstance();
                Group gpTemp = gcm.get(groupIdx, false);
                // Copies only the cached corp id into the current group object; initShow and
                // updateWatermarkStatus read group.corpId.
                if (gpTemp != null) {
                    group.corpId = gpTemp.corpId;            
                }
            } else {
                MiscUtils.showToast(R.string.group_info_null);
            }
        }

        if (groupNameDrawable == null) {
            groupNameDrawable = DrawableUtil.getBoundedDrawable(this.getResources(), R.drawable.e_flag_icon);
        }

        // Reads the stored pin state for this gid as chat type 2.
        setConversationIsTopStatus(gid, 2);
    }

    /**
     * Runs on the main thread from initGroupApps. A null or empty map hides the row; otherwise
     * only apps with a non-empty frame URL and a default entry of 1 are listed in a horizontal
     * list, and the row is hidden again if none qualify. Display order follows the map's iteration
     * order.
     */
    void prepareGroupApps(ConcurrentHashMap<Integer, GroupApp> groupAppItems) {
        LogUtil.I(TAG, "initGroupApps:: groupAppItems->" + groupAppItems);
        if (groupAppItems == null || groupAppItems.size() == 0) {
            groupAppLayout.setVisibility(View.GONE);
            groupAppsRecyclerView.setVisibility(View.GONE);
            return;
        } else {
            groupAppLayout.setVisibility(View.VISIBLE);
            groupAppsRecyclerView.setVisibility(View.VISIBLE);
            LinearLayoutManager manager = new LinearLayoutManager(GroupInfo.this);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            groupAppsRecyclerView.setLayoutManager(manager);
            groupAppsRecyclerView.setHasFixedSize(true);
            List<GroupApp> frameGroupApps = new ArrayList<GroupApp>();
            for (GroupApp app : groupAppItems.values()) {
                if (app.getGroup_frame_url() != null && app.getGroup_frame_url().length() > 0 && app.getDefault_entry() == 1) {
                    frameGroupApps.add(app);
                }
            }

            if (frameGroupApps.size() > 0) {
                GroupAppAdapter groupAppAdapter = new GroupAppAdapter(GroupInfo.this, frameGroupApps);
                groupAppsRecyclerView.setAdapter(groupAppAdapter);
            } else {
                groupAppLayout.setVisibility(View.GONE);
                groupAppsRecyclerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 分享群名片
     */
    void share() {
        if (null != group) {
            // A null or empty display name falls back to the card text for the title.
            String title = group.getDisplayName();
            if (title == null || title.length() == 0) {
                title = getString(R.string.vcard);
            }

            DefaultShareMessage shareMessage = new DefaultShareMessage();
            shareMessage.setPlatform("android");
            shareMessage.setTitle(title);
            shareMessage.setTargetId(String.valueOf(group.gid));
            // When not null, getShareInfo gives the description at index 0 and the thumbnail URL
            // at index 1.
            String[] contacts = group.getShareInfo();
            if (null != contacts) {
                shareMessage.setDescription(contacts[0]);
                shareMessage.setThumbUrl(contacts[1]);
            }
            shareMessage.setUrl("www.baidu.com");
            shareMessage.setContentType(ContentType.VCARDGROUP);
            // A gid of -1 leaves param unset.
            if (group.gid != -1) {
                shareMessage.param = group.gid + "";
            }
            shareMessage.fromActivity = isFrom;
            // The share result comes back through shareSuccessHandler, where what 200 shows the
            // sent toast.
            SelectCallbackManager.getInstance().startShare(this, shareMessage,
                    shareSuccessHandler, null, false);
        }
    }

    /**
     * 退出群
     *
     * @param view
     */
    public void buttonGroupQuit(View view) {
        // The owner cannot quit from here: for the owner, or a null group, only a toast is shown.
        if (group != null && AccountUtil.getInstance().getCurrentUserId() != group.ownerId) {
            LogUtil.i(TAG, "buttonGroupQuit退出群");
            groupQuitDialog();
        } else {
            MiscUtils.showToast(R.string.group_info_null);
        }
    }

    void groupQuitDialog() {
        // In this dialog the left button sends the quit request and the right one only closes; a
        // verification request that follows comes back as handler message 18.
        DialogManager.getInstance().showQuitGroupDialog(new DialogManager.DialogCallback() {
            @Override
            public boolean rightLogic() {
                return true;
            }

            @Override
            public boolean leftLogic() {
                QuitGroupLogic.getInstance().requestQuit(group.gid);
                return true;
            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops bus events such as app detail changes from reaching a destroyed
        // screen; an open popup menu is also dismissed.
        HiApplication.getInstance().unregisterBus(this);
        PopupMenuManager.getInstance().dismiss();
    }

    /**
     * Reads the pin state from the database on the thread pool and applies it on the main thread:
     * a result of 1 checks the switch, any other value unchecks it, and mIsTop stores the raw
     * result.
     */
    private void setConversationIsTopStatus(final long gid, final int chatType) {
        AsyncTask<Void, Void, Integer> aCheckTopOrNot = new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(
                    Void... params) {
                ConversationDBUtil mConversationDao = ConversationDBUtil
                        .getInstance();
                return mConversationDao.getTopStatus(gid, chatType);
            }

            @Override
            protected void onPostExecute(Integer result) {
                mIsTop = result;
                if (result == 1) {
                    mTopConversationSetting.setCheckedFast(true);
                } else {
                    mTopConversationSetting.setCheckedFast(false);
                }
            }

        };
        AsyncTask.Status asynctaskStatus = aCheckTopOrNot.getStatus();
        if (asynctaskStatus != AsyncTask.Status.RUNNING) {
            aCheckTopOrNot.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Builds the head image URL from the header sign and lets the loader display it, with the
     * default group icon as fallback.
     */
    private void setHeaderImage(long gid, String headerSign,
                                String nickname, ImageView imageView) {
        String imageUrl = Group.buildHeadUrl(headerSign);
        ImageLoader2.getInstance().displayHeadImage(imageUrl, nickname,
                R.drawable.default_headicon_group, imageView, gid, true,
                "GroupInfo");
    }

    /**
     * Callback from SchemeHelper: fromClick is true for a tap on the scheme row and false for a
     * user toggle of the switch, with checked the switch's new state.
     */
    interface SchemeListener {
        void onSchemeChanged(Switch view, boolean fromClick, boolean checked);
    }

    /**
     * Drives the no-disturb switch and the scheme row. touchedByUser separates user toggles from
     * changes made in code: the switch's touch listener sets it, and show or the offline revert
     * clear it, so changes made without a touch are not forwarded to the listener.
     */
    static class SchemeHelper implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        private final Activity activity;

        /**
         * Last positive scheme passed to setScheme; 1 means no-disturb is off, and the offline
         * revert uses this value.
         */
        private int scheme;

        private final RelativeLayout schemeLayout;

        private final TextView schemeValue;

        private final Switch aSwitch;

        private final ImageView schemeIcon;

        private final TextView schemeTitle;

        private SchemeListener listener;

        private final Animation fadeInAnimation;

        private final Animation fadeOutAnimation;

        final ScrollView scrollView;
        boolean touchedByUser = false;

        SchemeHelper(Activity activity, int scrollViewId) {
            this.activity = activity;
            schemeLayout = (RelativeLayout) activity.findViewById(R.id.group_scheme_layout);
            aSwitch = (Switch) activity.findViewById(R.id.switch_no_disturb);
            fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_in);
            fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.fade_out);
            aSwitch.setOnCheckedChangeListener(this);
            // Returns false so the switch still handles the touch normally; the flag only marks
            // the coming check change as the user's.
            aSwitch.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    touchedByUser = true;
                    return false;
                }

            });
            schemeIcon = (ImageView) activity.findViewById(R.id.group_scheme_icon);
            schemeTitle = (TextView) activity.findViewById(R.id.group_scheme_title);
            schemeLayout.setOnClickListener(this);
            scrollView = (ScrollView) activity.findViewById(scrollViewId);
            schemeValue = (TextView) activity.findViewById(R.id.group_scheme_value);
        }

        /**
         * Fades the row in or out. When it appears after a user touch, the scroll is posted so it
         * runs after layout and brings the new row into view at the bottom. The touch flag is
         * cleared in either case.
         */
        private void show(boolean on) {
            if (on) {
                schemeLayout.startAnimation(fadeInAnimation);
                schemeLayout.setVisibility(View.VISIBLE);
                if (null != scrollView && touchedByUser) {
                    scrollView.post(new Runnable() {

                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });

                }
            } else {
                schemeLayout.startAnimation(fadeOutAnimation);
                schemeLayout.setVisibility(View.GONE);
            }
            touchedByUser = false;
        }

        void setListener(SchemeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A user toggle without network is undone: the switch goes back on for any stored
            // scheme other than 1, and nothing is sent.
            if (touchedByUser && !NetworkUtil.checkNetworkWithToast()) {
                aSwitch.setCheckedFast(scheme != 1);
                touchedByUser = false;
                return;
            }
            aSwitch.beginUpdate();
            if (null != listener && touchedByUser) {
                listener.onSchemeChanged(aSwitch, false, isChecked);
            }
            aSwitch.endUpdate();
        }

        @Override
        public void onClick(View v) {
            // Only taps on the scheme row open the choice dialog.
            if (v.equals(schemeLayout)) {
                if (null != listener) {
                    listener.onSchemeChanged(aSwitch, true, true);
                }
            }
        }

        /**
         * Non-positive schemes hide the row and leave the stored scheme unchanged. Example: scheme
         * 4 turns the switch on, shows the row and sets the show-number text; scheme 1 turns it
         * off and hides the row.
         */
        void setScheme(int scheme) {
            if (scheme <= 0) {
                show(false);
                return;
            }

            this.scheme = scheme;
            // 1 表示未开启免打扰，其余值均为已开启
            if (scheme == 1) {
                aSwitch.setCheckedFast(false);
                show(false);
            } else {
                aSwitch.setCheckedFast(true);
                show(true);
            }

            // 2 and 4 share one text, and any value not listed falls back to the same text as 1.
            switch (this.scheme) {
                case 1:
                    schemeValue.setText(R.string.msg_scheme_enable_tip);
                    break;
                case 2:
                case 4:
                    schemeValue.setText(R.string.msg_scheme_shownum_tip);
                    break;
                case 5:
                    schemeValue.setText(R.string.msg_scheme_assistant_tip);
                    break;
                case 3:
                    schemeValue.setText(R.string.msg_scheme_disable_tip);
                    break;
                default:
                    schemeValue.setText(R.string.msg_scheme_enable_tip);
                    break;
            }
        }
    }
}
