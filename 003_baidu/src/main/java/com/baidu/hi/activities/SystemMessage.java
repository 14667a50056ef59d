/*
 * Shows a paged list of friend and group verification notices and lets the user act on pending
 * ones. At setup it makes one list that it shares with the adapter by reference, then asks
 * VerifyBoxLogic for page 1. Each load-more callback asks for the next page. List data and status
 * outcomes arrive as messages to MessageHandler, which either refills the shared list in place or
 * changes one item's status, then redraws. The adapter chooses each row's text, avatar and button
 * from the message's display type and status. Its agree buttons hand the message to
 * SystemMessageLogic, and font-scale changes from FontSizeManager resize the row text on the next
 * redraw.
 */
package com.baidu.hi.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.R;
import com.baidu.hi.common.LoginContext;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.SysMessage;
import com.baidu.hi.logic.SystemMessageLogic;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.VerifyBoxLogic;
import com.baidu.hi.ui.SysMessageListView;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.FontSizeManager;
import com.baidu.hi.utils.FontSizeManager.FontSizeListener;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.NetworkUtil;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.widget.PullRefreshListViewFooter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息
 */
public class SystemMessage extends BaseActivity implements FontSizeListener {
    private static final String TAG = "SystemMessage";

    /**
     * Bound in initView. initData, the handler and setGroupHead all read it, so it must be set
     * before any of them run.
     */
    SysMessageListView systemMsgItems;
    /**
     * Created once in initData and passed to the adapter. The handler clears and refills this same
     * instance, so assigning a new list to the field would leave the adapter showing the old one.
     */
    List<SysMessage> messageList = null;
    /**
     * Stays null until initData, which creates it only on the first call. Later calls reuse this
     * adapter together with its list.
     */
    SystemMsgAdapter systemMsgAdapter = null;

    /**
     * The single handler handed to the base class through initHandler. It reaches the activity
     * only through a weak reference, so queued messages do not keep a finished activity reachable.
     */
    private final MessageHandler handler = new MessageHandler(SystemMessage.this);
    /**
     * Page number of the most recent fetch. It starts at 1 for the first request, and onLoadMore
     * adds one before each further request, so the second load-more asks for page 3.
     */
    int page = 1;

    // 群
    public static final String GROUP_TAG = "GROUP";
    // 屏幕字体缩放比例
    float mCurrentFontScale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and removed in onDestroy, so FontSizeManager only calls onFontChange
        // while this activity is alive.
        FontSizeManager.getInstance().addListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FontSizeManager.getInstance().removeListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.conversation_system_msg;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Events with more than one pointer go to the base class's two-finger path; single-pointer
        // events go to the ordinary path.
        if (ev.getPointerCount() > 1) {
            return dispatchDoubleTouchProcess(ev);
        } else {
            return dispatchTouchProcess(ev);
        }
    }

    @Override
    protected Handler initHandler() {
        // Returns the shared field rather than a fresh handler, so the instance the base class
        // uses is the one whose handleMessage updates this screen's list.
        return handler;
    }

    @Override
    protected void initParam(Context context) {
        // initData reads systemMsgItems, so this only works once initView has bound the list view.
        initData();
    }

    @Override
    protected void initView(Context context) {
        systemMsgItems = (SysMessageListView) findViewById(R.id.system_msg_items);
    }

    @Override
    protected void initListener(Context context) {
        // Only onLoadMore does work. Pull-to-refresh and the list's item-click callback are empty,
        // and row taps are handled instead by the background listener that getView sets on each
        // row.
        systemMsgItems.setPullRefreshListViewListener(pullRefreshListViewListener);
        systemMsgItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            }
        });
    }

    // view的滑动监听
    private final PullRefreshListViewFooter.PullRefreshListener pullRefreshListViewListener = new PullRefreshListViewFooter.PullRefreshListener() {
        @Override
        public void onRefresh() {
        }

        @Override
        public void onLoadMore() {
            // Increments before fetching so the request names the next page; after the first page,
            // the first load-more fetches page 2.
            page++;
            VerifyBoxLogic.getInstance().fetchVerifyList(page);
        }

        @Override
        public void onStateChanged(int to) {
        }
    };

    private void initData() {
        // The list and adapter are created only once, so a repeat call keeps the existing rows,
        // just rebinds the adapter and fetches the current page again.
        if (systemMsgAdapter == null) {
            messageList = new ArrayList<SysMessage>();
            systemMsgAdapter = new SystemMsgAdapter(this, messageList);
        }
        systemMsgItems.setAdapter(systemMsgAdapter);
        // On the first call page is still 1. Any data that comes back replaces the list contents
        // through the handler's 12567 branch.
        VerifyBoxLogic.getInstance().fetchVerifyList(page);
    }

    /**
     * Takes a View so it can serve as a click handler; it only closes the screen.
     */
    public void backView(View view) {
        finish();
    }

    @Override
    protected void checkFling(final int direction) {
        // Only a right fling closes the screen; every other direction is ignored.
        switch (direction) {
            case GESTURE_FLING_RIGHT:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sets both pull-down setters to the same value. The handler calls this after each list update
     * to turn further loading on or off.
     */
    void listViewRefreshAble(boolean bl) {
        systemMsgItems.setPullDownRefreshEnable(bl);
        systemMsgItems.setPullDownRefreshEnableImmediate(bl);
    }

    /**
     * Clears the list's load-more state. The handler calls it after every list update, whether or
     * not more pages remain.
     */
    void resetListViewFooter() {
        systemMsgItems.finishLoadMore();
        systemMsgItems.resetLoadingMore();
    }

    /**
     * Caches a row's child views on the row's tag so a recycled row skips findViewById. getView
     * fills every field when the row is first inflated.
     */
    final static class ViewHolder {
        LinearLayout itemBackground;
        TextView timeText;
        TextView nameText;
        TextView bodyText;
        TextView statusText;
        TextView validateText;
        TextView postscriptText;
        TextView infoText;
        TextView groupMsgText;
        Button actionButton;
        ImageView avatarView;
    }

    /**
     * 系统消息adapter
     */
    private class SystemMsgAdapter extends BaseAdapter {

        private final Context context;

        // 消息列表
        private final List<SysMessage> messageList;

        // 构造函数
        SystemMsgAdapter(Context context, List<SysMessage> messageList) {
            this.context = context;
            this.messageList = messageList;
            // Stores the current scale in the activity's field, so setFontSize uses it from the
            // first row onward.
            mCurrentFontScale = FontSizeManager.getFontScale(context);
        }

        /**
         * Builds a name<id> label. When both name and id are non-empty they are joined directly,
         * so "Ann" and "ann01" give "Ann<ann01>". Otherwise the uid is looked up in FriendManager
         * and the friend's display name and id are used. If there is no friend, the given name is
         * used, or "--" when it is empty. The id part is added only when non-empty, so an empty
         * name, id "x" and no friend give "--<x>".
         */
        private String getDisName(String disName, String baiduId, long uid) {
            Friend friend = null;
            String userName = null;
            String userId = null;
            if (!(TextUtils.isEmpty(disName) || TextUtils.isEmpty(baiduId))) {
                userName = disName + "<" + baiduId + ">";
            } else {
                friend = FriendManager.getInstance().findUser(uid);
                if (friend != null) {
                    userName = friend.getDisplayName();
                    userId = friend.baiduId;
                } else {
                    userName = disName;
                    userId = baiduId;
                    if (TextUtils.isEmpty(disName)) {
                        userName = "--";
                    }
                }
                if (!TextUtils.isEmpty(userId)) {
                    userName += "<" + userId + ">";
                }
            }
            return userName;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            if (messageList != null) {
                return messageList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (messageList != null) {
                return messageList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint("SetTextI18n")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Inflates and caches a new row only when no recycled view is passed in. Otherwise the
            // holder saved in the tag is reused, so every view state set below carries over from
            // the previous message unless it is set again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.conversation_system_msg_item, parent, false);
                holder = new ViewHolder();
                holder.itemBackground = (LinearLayout) convertView.findViewById(R.id.system_msg_bg);
                holder.timeText = (TextView) convertView.findViewById(R.id.system_msg_time);
                holder.nameText = (TextView) convertView.findViewById(R.id.system_msg_content);
                holder.bodyText = (TextView) convertView.findViewById(R.id.system_msg_body);
                holder.statusText = (TextView) convertView.findViewById(R.id.system_msg_status);

                holder.actionButton = (Button) convertView.findViewById(R.id.system_msg_arrow);
                holder.validateText = (TextView) convertView.findViewById(R.id.system_msg_validate_msg);
                holder.postscriptText = (TextView) convertView.findViewById(R.id.system_msg_postscript);
                holder.infoText = (TextView) convertView.findViewById(R.id.system_msg_info);
                holder.groupMsgText = (TextView) convertView.findViewById(R.id.system_group_msg_content);

                holder.avatarView = (ImageView) convertView.findViewById(R.id.system_msg_avatar);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 字体大小
            ArrayList<TextView> textList = new ArrayList<TextView>();
            // Order matters. setFontSize pairs the n-th view with fontSizes[n], so validateText
            // and timeText get 13 dip, the other five views get 14, and the current scale is added
            // to each.
            textList.add(holder.validateText);
            textList.add(holder.timeText);
            textList.add(holder.nameText);
            textList.add(holder.infoText);
            textList.add(holder.groupMsgText);
            textList.add(holder.postscriptText);
            textList.add(holder.bodyText);
            setFontSize(textList, fontSizes);

            // 当前时间(为了显示消息时间而准备)
            final String nowDateYMD = DateUtil.getCurrentDate();

            final SysMessage message = messageList.get(position);
            final long from = message.getFromUid(); // 申请者uid(验证消息)
            // The time field must parse as a long, or parseLong throws. The parsed value is then
            // formatted with DateUtil for both the date check and the display.
            long time = Long.parseLong(message.getMsgTime());
            String msgString = message.getMessage();
            String fromName = message.getFromName();
            // 申请者百度id(验证消息)
            String fromBaiduId = message.getFromAccount();
            // A missing id and the literal text "null" in any letter case both become empty, so
            // the name logic below treats them the same way.
            if (TextUtils.isEmpty(fromBaiduId) == false) {
                if ("null".equalsIgnoreCase(fromBaiduId)) {
                    fromBaiduId = "";
                }
            } else {
                fromBaiduId = "";
            }
            final long toUid = message.getToUid(); // 被申请者uid(验证消息)
            String conversationName = message.getToName(); // 被申请者昵称(验证消息)

            // 被申请者百度id(验证消息)
            String toBaiduId = message.getToAccount();

            // 类型 验证信息／群验证消息＝2
            final int verType = message.getVerType();
            // T_H_MESSAGE.displayType=0， 被拒绝了
            // T_H_MESSAGE.displayType=1， 被同意了
            // T_H_MESSAGE.displayType=2， 添加你为好友
            // T_H_MESSAGE.displayType=3， 通过我的好友请求
            // T_H_MESSAGE.displayType=4， 拒绝了你的请求
            // T_H_MESSAGE.displayType=5/T_H_MESSAGE.displayType=2/T_H_MESSAGE.autoValidate=1，主动添加好友
            // 6:请求添加你进群
            // 7:你邀请的好友通过
            // 8:退群通知
            int displayType = message.getDisplayType();

            // The switches below handle 0 pending, 1 passed, 2 rejected, 3 ignored and 4 expired.
            // The handler can also write 5.
            int verifiedStatus = message.getStatus(); // 是否已经被验证

            // 是否需要验证
            int autoValidate = message.getAutoValidate();

            // 执行者的uid
            long finisherUid = message.getFinisherUid();
            String finisherName = message.getFinisher();
            String finisherRemark = message.getFinisherName();

            String avatarPath = message.getPicture();

            long groupId = 0;
            String groupNameOrRemark = "";
            String groupShowName = "";
            Group group = null;
            // Only verType 2 carries a group. Its to-account is parsed as the group id, so it must
            // be numeric, and a blank to-name falls back to the cached group's name.
            if (verType == 2) {
                groupId = Long.parseLong(message.getToAccount());
                groupNameOrRemark = message.getToName();
                group = GroupManager.getInstance().getGroup(groupId);
                if (StringUtil2.isNull(groupNameOrRemark) && group != null) {
                    groupNameOrRemark = group.groupName;
                }
            }
            // For non-group messages groupId stays 0, so groupShowName becomes "--<0>". For a
            // group "Team" with id 42 it becomes "Team<42>", while groupName keeps "Team" for the
            // avatar.
            groupShowName = groupNameOrRemark;
            if (TextUtils.isEmpty(groupNameOrRemark)) {
                groupShowName = "--";
            }
            // 不带群号的群名，用于头像
            String groupName = groupShowName;
            groupShowName += "<" + groupId + ">";

            // 当前消息的日期
            String currentDateYMD = DateUtil.formatTime(time, "yyyy-MM-dd");
            // 申请者用户昵称和百度ID
            String userName = null; // 申请者用户昵称
            String userId = null; // 申请者百度ID

            // Same rule as getDisName, applied inline to the sender using the cleaned fromBaiduId.
            // For example, name "Ann" with no id falls back to a friend lookup by the from uid.
            if (!(TextUtils.isEmpty(fromName) || TextUtils.isEmpty(fromBaiduId))) {
                userName = fromName + "<" + fromBaiduId + ">";
            } else {
                Friend friend = FriendManager.getInstance().findUser(from);
                if (friend != null) {
                    userName = friend.getDisplayName();
                    userId = friend.baiduId;
                } else {
                    userName = fromName;
                    userId = fromBaiduId;
                    if (TextUtils.isEmpty(fromName)) {
                        userName = "--";
                    }
                }
                if (!TextUtils.isEmpty(userId)) {
                    userName += "<" + userId + ">";
                }
            }

            // Only verType 1 gets the personal validation caption. Every other value, including 2,
            // gets the group caption.
            if (verType == 1) {

                holder.validateText.setText(R.string.system_validate_msg);
            } else {
                // 群邀请
                holder.validateText.setText(R.string.system_group_validate_msg);
            }

            // Display types above 6 draw a group avatar. Lower types show the message's picture
            // path through ImageLoader.
            if (displayType > 6) {
                // A zero id means no group was parsed, so only the default group icon can be
                // shown.
                if (groupId != 0) {
                    // With the group cached, its head URL is used at once and the tag gets the "0"
                    // prefix.
                    if (group != null) {
                        avatarPath = Group.buildHeadUrl(group.head);
                        // The group id is stored with the URL it belongs to, so a later bind of
                        // this view reuses the URL only for the same group.
                        holder.avatarView.setTag(R.id.tag_imageview_id, Long.valueOf(groupId));
                        holder.avatarView.setTag(R.id.tag_imageview_header, avatarPath);
                        holder.avatarView.setTag("0" + GROUP_TAG + groupId);
                    } else {
                        // Without a cached group, a URL left on this recycled view is reused only
                        // if the id stored alongside it matches this group.
                        Object tmpObj = holder.avatarView.getTag(R.id.tag_imageview_header);
                        Long id_check = (Long) holder.avatarView.getTag(R.id.tag_imageview_id);
                        long contactId = 0;
                        if (id_check != null) {
                            contactId = id_check;
                        }
                        // Both tags must be present and the stored id must be nonzero and equal to
                        // this group's id. A view last bound to another group goes to the request
                        // branch.
                        if (tmpObj != null && contactId != 0 && contactId == groupId) {
                            avatarPath = (String) tmpObj;
                            holder.avatarView.setTag("0" + GROUP_TAG + groupId);
                        } else {
                            // Asks for the group's info and tags the view with the returned number
                            // followed by "GROUP" and the id. setGroupHead later searches for arg1
                            // + "GROUP" + gid, so this view is found only when that message's arg1
                            // equals the number returned here. The path is cleared so no stale URL
                            // is passed to the loader.
                            int startNum = GroupManager.getInstance().requestGroupInfo(groupId);
                            holder.avatarView.setTag(startNum + GROUP_TAG + groupId);
                            avatarPath = null;
                        }
                    }
                    // Group heads load through ImageLoader2 with the group name and a default
                    // icon, and always use GROUP_TAG as the group key.
                    ImageLoader2.getInstance().loadGroupHead(avatarPath, groupName, R.drawable.default_headicon_group,
                            holder.avatarView, groupId, false, GROUP_TAG);
                    LogUtil.I(TAG, "Try to get group info.");
                } else {
                    ImageLoader2.getInstance().showDefault(R.drawable.default_headicon_group, holder.avatarView);
                    LogUtil.I(TAG, "Can not get group info.");
                }
            } else {
                // 个人
                ImageLoader.getInstance().displayImage(avatarPath, holder.avatarView);
            }

            // Reset on every bind because rows are recycled. Only the cases that need the name,
            // info or group line turn them back on, so a line from a previously shown message
            // cannot linger.
            holder.nameText.setVisibility(View.INVISIBLE);
            holder.infoText.setVisibility(View.GONE);
            holder.groupMsgText.setVisibility(View.GONE);
            String timeString = currentDateYMD ;

            // Messages from today show only the clock time and older ones only the date; a message
            // sent today at ten past nine shows 09:10:00.
            if (currentDateYMD.equals(nowDateYMD)) {
                timeString = DateUtil.formatTime(time, "HH:mm:ss");
                LogUtil.i("BaseResponse", "time 2",time+"");
            }

            // Each case sets the visibility of the views it uses and fills in their text. Cases 0,
            // 1, 2, 3 and 5 use the name and info lines, and cases 6 through 16 use the single
            // group line.
            switch (displayType) {
                // The label shows the other party from the to fields, while the name view's tag
                // keeps the sender uid.
                case 0:
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);

                    holder.bodyText.setVisibility(View.GONE);
                    holder.postscriptText.setVisibility(View.GONE);

                    holder.timeText.setText(timeString);

                    String infoStr = context.getResources().getString(R.string.system_deny_your_request);
                    String name = getDisName(conversationName, toBaiduId, toUid);

                    holder.nameText.setText(name);
                    holder.nameText.setTag("" + from);

                    holder.infoText.setText(infoStr);

                    break;
                // Types 1 and 3 share the same layout and the same passed text.
                case 1:
                case 3:
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);

                    holder.bodyText.setVisibility(View.GONE);
                    holder.postscriptText.setVisibility(View.GONE);
                    holder.timeText.setText(timeString);

                    infoStr = context.getResources().getString(R.string.system_passed_your_request);
                    name = getDisName(conversationName, toBaiduId, toUid);

                    holder.nameText.setText(name);
                    holder.nameText.setTag("" + from);

                    holder.infoText.setText(infoStr);

                    break;
                case 2:
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.bodyText.setVisibility(View.VISIBLE);
                    holder.postscriptText.setVisibility(View.VISIBLE);

                    // An auto-validated request is shown as passed with the added text, whatever
                    // the stored status.
                    if (autoValidate == 1) {
                        verifiedStatus = 1; // 验证状态：1-通过
                        infoStr = context.getResources().getString(R.string.system_add_your_request);
                    } else {
                        infoStr = context.getResources().getString(R.string.system_content);
                    }
                    holder.timeText.setText(timeString);

                    holder.nameText.setText(userName);
                    holder.nameText.setTag("" + from);

                    holder.infoText.setText(infoStr);

                    // Without a postscript, both the postscript label and the body are hidden.
                    if (StringUtil2.isNotNull(msgString)) {
                        holder.bodyText.setText(msgString);
                    } else {
                        holder.postscriptText.setVisibility(View.GONE);
                        holder.bodyText.setVisibility(View.GONE);
                    }

                    // A sender already in the friend list is also shown as passed, even if the
                    // stored status is still pending.
                    if (FriendManager.getInstance().findFriend(from) != null) {
                        // 已经是好友，但是没有验证
                        verifiedStatus = 1; // 验证状态：1-通过
                    }

                    // Only pending status 0 shows an enabled agree button. Statuses 1 to 4 hide
                    // the button and show the matching label instead.
                    switch (verifiedStatus) {
                        case 0:// 等待验证
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.actionButton.setEnabled(true);
                            holder.actionButton.setText(R.string.agree);
                            holder.statusText.setVisibility(View.INVISIBLE);

                            // A new listener is made on each bind and captures this row's message,
                            // so a recycled view always acts on the message it currently shows.
                            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    agreeSysMessage(message);
                                }

                            });
                            break;
                        case 1:// 通过
                            holder.actionButton.setVisibility(View.INVISIBLE);
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.statusText.setText(R.string.agreed);
                            break;
                        case 2:// 拒绝
                            holder.actionButton.setVisibility(View.INVISIBLE);
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.statusText.setText(R.string.rejected);
                            break;
                        case 3:// 忽略
                            holder.actionButton.setVisibility(View.INVISIBLE);
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.statusText.setText(R.string.ignored);
                            break;
                        case 4:// 超过验证时效
                            holder.actionButton.setVisibility(View.INVISIBLE);
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.statusText.setText(R.string.overtime);
                            break;
                        default:
                            holder.statusText.setVisibility(View.INVISIBLE);
                            break;
                    }
                    break;
                case 5:
                    holder.nameText.setVisibility(View.VISIBLE);
                    holder.infoText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.bodyText.setVisibility(View.VISIBLE);
                    holder.postscriptText.setVisibility(View.VISIBLE);

                    holder.timeText.setText(timeString);

                    if (StringUtil2.isNotNull(msgString)) {
                        holder.bodyText.setText(msgString);
                    } else {
                        holder.postscriptText.setVisibility(View.GONE);
                        holder.bodyText.setVisibility(View.GONE);
                    }

                    infoStr = context.getResources().getString(R.string.system_add_your_request);

                    holder.nameText.setText(userName);
                    holder.nameText.setTag("" + from);

                    holder.infoText.setText(infoStr);

                    // When the sender is already a friend the row always shows "added". Otherwise
                    // status 0 offers an add button wired to agreeSysMessage, and statuses 1, 3
                    // and 4 show labels.
                    if (FriendManager.getInstance().findFriend(from) == null) {
                        switch (verifiedStatus) {
                            case 0:
                                holder.statusText.setVisibility(View.INVISIBLE);
                                holder.actionButton.setVisibility(View.VISIBLE);
                                holder.actionButton.setText(R.string.add);

                                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        agreeSysMessage(message);
                                    }
                                });
                                break;
                            case 1:
                                holder.actionButton.setVisibility(View.INVISIBLE);
                                holder.statusText.setVisibility(View.VISIBLE);
                                holder.statusText.setText(R.string.added);
                                break;
                            case 3:
                                holder.actionButton.setVisibility(View.INVISIBLE);
                                holder.statusText.setVisibility(View.VISIBLE);
                                holder.statusText.setText(R.string.ignored);
                                break;
                            case 4:
                                holder.actionButton.setVisibility(View.INVISIBLE);
                                holder.statusText.setVisibility(View.VISIBLE);
                                holder.statusText.setText(R.string.overtime);
                                break;
                            default:
                                holder.statusText.setVisibility(View.INVISIBLE);
                                break;
                        }
                    } else {
                        holder.actionButton.setVisibility(View.INVISIBLE);
                        holder.statusText.setVisibility(View.VISIBLE);
                        holder.statusText.setText(R.string.added);
                    }
                    break;
                case 6:
                    // 群邀请
                    holder.groupMsgText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.bodyText.setVisibility(View.VISIBLE);
                    holder.postscriptText.setVisibility(View.VISIBLE);
                    holder.timeText.setText(timeString);

                    if (StringUtil2.isNotNull(msgString)) {
                        holder.bodyText.setText(msgString);
                    } else {
                        holder.postscriptText.setVisibility(View.GONE);
                        holder.bodyText.setVisibility(View.GONE);
                    }

                    // An auto-validated group join is shown as done, with no button or status.
                    // Otherwise the request text is shown, and the listener is set before the
                    // status decides whether the button is visible.
                    if (autoValidate == 1) {
                        holder.actionButton.setVisibility(View.INVISIBLE);
                        holder.statusText.setVisibility(View.INVISIBLE);

                        String info = context.getResources().getString(R.string.system_group_other_add_success,
                                userName, groupShowName);
                        holder.groupMsgText.setText(info);// 显示的content
                    } else {
                        String info = context.getResources().getString(R.string.system_group_req_add, userName,
                                groupShowName);
                        holder.groupMsgText.setText(info);// 显示的content

                        holder.actionButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                sendGroupSysMsgAgree(message);
                            }
                        });

                        switch (verifiedStatus) {
                            case 0:// 等待验证
                                holder.actionButton.setVisibility(View.VISIBLE);
                                holder.actionButton.setEnabled(true);
                                holder.actionButton.setText(R.string.agree);
                                holder.statusText.setVisibility(View.INVISIBLE);
                                break;
                            case 1:// 通过
                                holder.actionButton.setVisibility(View.INVISIBLE);
                                holder.statusText.setVisibility(View.VISIBLE);
                                holder.statusText.setText(R.string.agreed);
                                break;
                            case 2:// 拒绝
                                holder.actionButton.setVisibility(View.INVISIBLE);
                                holder.statusText.setVisibility(View.VISIBLE);
                                holder.statusText.setText(R.string.rejected);
                                break;
                            case 3:// 忽略
                                holder.actionButton.setVisibility(View.INVISIBLE);
                                holder.statusText.setVisibility(View.VISIBLE);
                                holder.statusText.setText(R.string.ignored);
                                break;
                            case 4:// 超过验证时效
                                holder.actionButton.setVisibility(View.INVISIBLE);
                                holder.statusText.setVisibility(View.VISIBLE);
                                holder.statusText.setText(R.string.overtime);
                                break;
                            default:
                                holder.statusText.setVisibility(View.INVISIBLE);
                                break;
                        }
                    }

                    break;
                case 7:
                    // 你邀请的好友通过
                    holder.groupMsgText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.bodyText.setVisibility(View.GONE);
                    holder.postscriptText.setVisibility(View.GONE);

                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);

                    holder.timeText.setText(timeString);
                    // Type 7 names the finisher. Status 1 picks the success text and any other
                    // status picks the failure text.
                    String execName = getDisName(finisherRemark, finisherName, finisherUid);
                    if (verifiedStatus == 1) {
                        infoStr = context.getResources().getString(R.string.system_group_add_success, execName);
                    } else {
                        infoStr = context.getResources().getString(R.string.system_group_add_failure, execName);
                    }

                    holder.groupMsgText.setText(infoStr);
                    break;
                case 8:
                    holder.groupMsgText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.bodyText.setVisibility(View.GONE);
                    holder.postscriptText.setVisibility(View.GONE);

                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);

                    holder.timeText.setText(timeString);
                    // 您被群管理员移出了群
                    String temp = context.getResources().getString(R.string.system_group_out, groupShowName);
                    holder.groupMsgText.setText(temp);

                    break;
                case 9:
                    holder.groupMsgText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.bodyText.setVisibility(View.GONE);
                    holder.postscriptText.setVisibility(View.GONE);

                    holder.timeText.setText(timeString);

                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);

                    String name1 = context.getResources().getString(R.string.system_group_msg2, groupShowName);
                    String name2;

                    // When the finisher is the logged-in user, the "you" string replaces the
                    // looked-up label.
                    if (finisherUid == LoginContext.getInstance().getCurrentUid()) {
                        name2 = context.getResources().getString(R.string.you);
                    } else {
                        name2 = getDisName(finisherRemark, finisherName, finisherUid);
                    }

                    // XX群成员设置邀请
                    // XX群成员取消邀请
                    temp = context.getResources().getString(R.string.system_group_msg1, name2, name1);
                    holder.groupMsgText.setText(temp);

                    break;
                case 10:
                    holder.groupMsgText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.bodyText.setVisibility(View.GONE);
                    holder.postscriptText.setVisibility(View.GONE);

                    holder.timeText.setText(timeString);

                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);

                    name1 = context.getResources().getString(R.string.system_group_msg4, groupShowName);

                    // Same finisher rule as type 9: the logged-in user is shown as "you".
                    if (finisherUid == LoginContext.getInstance().getCurrentUid()) {
                        name2 = context.getResources().getString(R.string.you);
                    } else {
                        name2 = getDisName(finisherRemark, finisherName, finisherUid);
                    }

                    // XX群成员允许/禁止匿名发言
                    temp = context.getResources().getString(R.string.system_group_msg3, name2, name1);
                    holder.groupMsgText.setText(temp);

                    break;
                case 11:
                    // 群主转让请求
                    holder.groupMsgText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);
                    holder.bodyText.setVisibility(View.VISIBLE);
                    holder.postscriptText.setVisibility(View.VISIBLE);

                    holder.timeText.setText(timeString);
                    if (StringUtil2.isNotNull(msgString)) {
                        holder.bodyText.setText(msgString);
                    } else {
                        holder.postscriptText.setVisibility(View.GONE);
                        holder.bodyText.setVisibility(View.GONE);
                    }

                    // The group transfer request's agree button goes straight to
                    // SystemMessageLogic, without the connectivity check made by agreeSysMessage
                    // and sendGroupSysMsgAgree.
                    temp = context.getResources().getString(R.string.system_transfer_to_you, userName,
                            groupShowName);
                    holder.groupMsgText.setText(temp);

                    switch (verifiedStatus) {
                        case 0:
                            holder.actionButton.setVisibility(View.VISIBLE);
                            holder.statusText.setVisibility(View.INVISIBLE);
                            holder.actionButton.setText(R.string.agree);
                            holder.actionButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SystemMessageLogic.getInstance().handleGroupInviteAgree(message);
                                }
                            });
                            break;
                        case 1:
                            holder.actionButton.setVisibility(View.INVISIBLE);
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.statusText.setText(R.string.agreed);
                            break;
                        case 2:
                            holder.actionButton.setVisibility(View.INVISIBLE);
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.statusText.setText(R.string.rejected);
                            break;
                        case 3:
                            holder.actionButton.setVisibility(View.INVISIBLE);
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.statusText.setText(R.string.ignored);
                            break;
                        case 4:
                            holder.actionButton.setVisibility(View.INVISIBLE);
                            holder.statusText.setVisibility(View.VISIBLE);
                            holder.statusText.setText(R.string.overtime);
                            break;
                        default:
                            break;
                    }
                    break;
                case 12:
                    // 群主转让应答
                    holder.groupMsgText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);

                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);
                    holder.bodyText.setVisibility(View.GONE);
                    holder.postscriptText.setVisibility(View.GONE);

                    holder.timeText.setText(timeString);

                    // Status 1 shows the accepted text; every other status shows the refused text.
                    if (verifiedStatus == 1) {
                        // xx接受了你的群xx转让请求。
                        String disName = getDisName(finisherRemark, finisherName, finisherUid);
                        temp = context.getResources().getString(R.string.system_accept_transfer_request,
                                disName, groupShowName);
                        holder.groupMsgText.setText(temp);
                    } else {
                        String disName = getDisName(finisherRemark, finisherName, finisherUid);

                        // xx拒绝了你的群xx转让请求
                        temp = context.getResources().getString(R.string.system_refuse_transfer_request,
                                disName, groupShowName);
                        holder.groupMsgText.setText(temp);
                    }

                    break;
                case 13:
                    // 解散群通知
                    holder.groupMsgText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);

                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);
                    holder.bodyText.setVisibility(View.GONE);
                    holder.postscriptText.setVisibility(View.GONE);

                    holder.timeText.setText(timeString);

                    temp = context.getResources().getString(R.string.system_disband_group, groupShowName);
                    holder.groupMsgText.setText(temp);
                    break;
                case 14:
                    // 加群请求
                    holder.groupMsgText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.bodyText.setVisibility(View.GONE);
                    holder.postscriptText.setVisibility(View.GONE);

                    holder.timeText.setText(timeString);

                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);

                    // xx请求加入群xx
                    temp = context.getResources().getString(R.string.system_group_msg6, userName, groupShowName);
                    holder.groupMsgText.setText(temp);

                    if (StringUtil2.isNotNull(msgString)) {
                        holder.bodyText.setText(msgString);
                    } else {
                        holder.postscriptText.setVisibility(View.GONE);
                        holder.bodyText.setVisibility(View.GONE);
                    }
                    break;
                case 15:
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.bodyText.setVisibility(View.GONE);
                    holder.postscriptText.setVisibility(View.GONE);
                    holder.timeText.setText(timeString);
                    holder.groupMsgText.setVisibility(View.VISIBLE);
                    // The line is built by plain concatenation of prefix, name<id> and suffix, so
                    // the two resource strings supply any spacing.
                    String groupMsgPrefix = context.getResources().getString(R.string.group_sys_msg1);
                    String groupMsgSuffix = context.getResources().getString(R.string.group_sys_msg2);
                    holder.groupMsgText.setText(groupMsgPrefix + groupShowName + groupMsgSuffix);
                    break;
                case 16: // 退群提醒
                    holder.groupMsgText.setVisibility(View.VISIBLE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.bodyText.setVisibility(View.GONE);
                    holder.postscriptText.setVisibility(View.GONE);
                    holder.timeText.setText(timeString);
                    String groupLabel = context.getResources().getString(R.string.group);
                    String quitGroupFormat = context.getResources().getString(R.string.system_quit_group);
                    String youStr = context.getResources().getString(R.string.you);
                    String finalName = userName;
                    // The sender becomes "you" when it is the logged-in user. Otherwise the
                    // name<id> label built earlier is kept.
                    if (from == LoginContext.getInstance().getCurrentUid()) {
                        finalName = youStr;
                    }
                    // quitGroupFormat must contain a format placeholder. It receives the group label joined
                    // with the name and id, for example "group" + "Team<42>".
                    holder.groupMsgText.setText(finalName + String.format(quitGroupFormat, groupLabel + groupShowName));
                    break;
                default:
                    // Unknown types only hide the button and status. The name, info and group
                    // lines stay hidden from the reset above.
                    holder.actionButton.setVisibility(View.INVISIBLE);
                    holder.statusText.setVisibility(View.INVISIBLE);
                    break;
            }

            // A tap anywhere on the row opens SystemMsgDetail with the message as the "message"
            // extra. The cast requires SysMessage to be Parcelable.
            holder.itemBackground.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Intent intent = new Intent(SystemMessage.this, SystemMsgDetail.class);
                    intent.putExtra("message", (Parcelable) message);
                    startActivity(intent);
                }
            });
            return convertView;
        }

        // 系统消息－添加好友－同意按钮
        void agreeSysMessage(final SysMessage sysMsg) {
            // With no connection it shows a toast and sends nothing. Nothing changes locally here;
            // the row changes only when the handler gets a status message carrying its id.
            if (!NetworkUtil.isConnected()) {
                MiscUtils.showToast(R.string.chat_net_fail);
                return;
            }
            SystemMessageLogic.getInstance().handleFriendRequest(sysMsg);
        }

        // 系统消息－加群请求－同意按钮
        void sendGroupSysMsgAgree(final SysMessage sysMsg) {
            // Same connectivity guard as agreeSysMessage, then the group join message goes to
            // SystemMessageLogic.
            if (!NetworkUtil.isConnected()) {
                MiscUtils.showToast(R.string.chat_net_fail);
                return;
            }
            SystemMessageLogic.getInstance().handleGroupJoinRequestAgree(sysMsg);
        }

        /**
         * Base sizes in dip, matched by index to the list built in getView. The current scale is
         * added to each size.
         */
        private final float fontSizes[] = {13f, 13f, 14f, 14f, 14f, 14f, 14f, 14f};
    }

    /**
     * 供adapter调用，设置字体
     *
     * @param list 文字列表
     * @param size 大小列表
     */
    void setFontSize(ArrayList<TextView> list, float[] size) {

        // The scale is added, not multiplied, so a base of 14 with scale 2 gives 16 dip. size
        // needs at least as many entries as list.
        for (int a = 0; a < list.size(); a++) {
            list.get(a).setTextSize(TypedValue.COMPLEX_UNIT_DIP, (size[a] + mCurrentFontScale));
        }
    }

    /**
     * Called for handler message 12338, with arg1 as position. It finds the avatar tagged position
     * + "GROUP" + gid by getView, stores the URL and id that a later bind checks, and loads the
     * head. If the row has been rebound to another tag, no view matches and nothing happens.
     */
    void setGroupHead(Group group, int position) {
        if (group != null) {
            final ImageView imagHead = (ImageView) systemMsgItems.findViewWithTag(position + GROUP_TAG + group.gid);
            if (imagHead != null) {
                String imageUrl = Group.buildHeadUrl(group.head);
                imagHead.setTag(R.id.tag_imageview_id, Long.valueOf(group.gid));
                imagHead.setTag(R.id.tag_imageview_header, imageUrl);
                ImageLoader2.getInstance().loadGroupHead(imageUrl, Group.getDisplayName(group.remark, group.groupName),
                        R.drawable.default_headicon_group, imagHead, group.gid, true, GROUP_TAG);
            }
        }
    }

    @Override
    public void onFontChange(float fontScale) {
        LogUtil.d(TAG, "FontSize::system--->onFontChange : " + fontScale);
        // Stores the new scale and redraws, so every visible row runs setFontSize again with it.
        mCurrentFontScale = fontScale;
        systemMsgAdapter.notifyDataSetChanged();
    }

    /**
     * Runs on the looper of the thread that created the activity and reaches the activity's list,
     * adapter and list view through the weak reference.
     */
    private static class MessageHandler extends Handler {
        final WeakReference<SystemMessage> activityRef;

        MessageHandler(SystemMessage activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Status messages carry the verification id as "verId" in the data bundle. The
            // matching item's status is changed and the list is redrawn.
            switch (msg.what) {
                // Codes 770 and 771 set status 5 on the matching item, then redraw and show the
                // failure toast even when the bundle is null.
                case 770:
                case 771:
                    Bundle failure_data = msg.getData();
                    if (failure_data != null) {
                        long verId = failure_data.getLong("verId");
                        // Stops at the first item with that id, so a later duplicate keeps its old
                        // status.
                        for (SysMessage item : activityRef.get().messageList) {
                            if (item.getId() == Long.valueOf(verId)) {
                                item.setStatus(5);
                                break;
                            }
                        }
                    }
                    activityRef.get().systemMsgAdapter.notifyDataSetChanged();
                    MiscUtils.showToast(R.string.system_handle_failed);
                    break;
                // Codes 769 and 772 both mark the item passed with status 1; 769 has no code of
                // its own and falls through.
                case 769:
                    // 点击同意后更改本地状态
                case 772:

                    Bundle accept_data = msg.getData();
                    if (accept_data != null) {
                        long verId = accept_data.getLong("verId");
                        for (SysMessage item : activityRef.get().messageList) {
                            if (item.getId() == Long.valueOf(verId)) {
                                item.setStatus(1); // 通过
                                break;
                            }
                        }

                    }

                    activityRef.get().systemMsgAdapter.notifyDataSetChanged();
                    break;
                // Code 12563 marks the matching item ignored with status 3.
                case 12563:
                    Bundle ignore_data = msg.getData();
                    if (ignore_data != null) {
                        long verId = ignore_data.getLong("verId");
                        for (SysMessage item : activityRef.get().messageList) {
                            if (item.getId() == Long.valueOf(verId)) {
                                item.setStatus(3); // 忽略
                                break;
                            }
                        }
                    }
                    activityRef.get().systemMsgAdapter.notifyDataSetChanged();
                    break;
                // Code 12565 marks the matching item rejected with status 2.
                case 12565:
                    Bundle reject_data = msg.getData();
                    if (reject_data != null) {
                        long verId = reject_data.getLong("verId");
                        for (SysMessage item : activityRef.get().messageList) {
                            if (item.getId() == Long.valueOf(verId)) {
                                item.setStatus(2); // 拒绝
                                break;
                            }
                        }
                    }
                    activityRef.get().systemMsgAdapter.notifyDataSetChanged();
                    break;
                // obj must be a String, which is shown as a toast.
                case 12564:
                    MiscUtils.showToast((String) msg.obj);
                    break;
                // Sends the same bundle again as 12567, so the list replacement runs on a later
                // pass of the queue rather than in this call.
                case 12566:
                    Message transferFriendList = this.obtainMessage(12567);
                    transferFriendList.setData(msg.getData());
                    this.sendMessage(transferFriendList);
                    break;
                // Replaces the list contents with the bundle's "messageList" and keeps the first
                // visible position. A null bundle or a null list leaves the screen unchanged.
                case 12567:
                    Bundle sysBundle = msg.getData();
                    if (sysBundle != null) {
                        final int firstVisible = activityRef.get().systemMsgItems.getFirstVisiblePosition();
                        final ArrayList<SysMessage> data = sysBundle.getParcelableArrayList("messageList");
                        if (data != null) {
                            int oldCount = activityRef.get().messageList.size();
                            // clear and addAll work on the same instance the adapter holds, so
                            // notifyDataSetChanged picks up the new rows.
                            activityRef.get().messageList.clear();
                            activityRef.get().messageList.addAll(data);
                            int newCount = activityRef.get().messageList.size();

                            activityRef.get().systemMsgAdapter.notifyDataSetChanged();
                            activityRef.get().resetListViewFooter();

                            final boolean hasMore = sysBundle.getBoolean("hasMore");
                            // Loading stays enabled when forced, or when more pages exist and the
                            // size changed. Growing from 20 to 40 rows with hasMore keeps it on,
                            // while staying at 40 turns it off, so a page that adds nothing stops
                            // further requests.
                            if (sysBundle.getBoolean("forceHasMore") ||
                                    (hasMore && oldCount != newCount)) {
                                activityRef.get().listViewRefreshAble(true);
                            } else {
                                activityRef.get().listViewRefreshAble(false);
                            }

                            // Posted so the scroll position is restored after the list has
                            // processed the new data; the position is the one read before the
                            // update.
                            activityRef.get().systemMsgItems.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    activityRef.get().systemMsgItems.setSelectionFromTop(firstVisible, 0);
                                }
                            }, 0);
                        }
                    }
                    break;
                case 12338:
                    // Only a non-null obj is handled. It must be a Group, and arg1 must be the
                    // number used in the avatar tag.
                    if (msg.obj != null) {
                        Group g = (Group) msg.obj;
                        activityRef.get().setGroupHead(g, msg.arg1);
                    }
                    break;
                default:
                    break;
            }
            // Every message, handled or not, is also passed on to the base Handler's
            // handleMessage.
            super.handleMessage(msg);
        }
    }
}
