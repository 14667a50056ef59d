/*
 * Feeds a search result list in which each row is a string map held in a SparseArray, and the
 * integer keys fix the display order. getView turns each map's match_TYPE into one of seventeen
 * row layouts, highlights the matched character ranges, and wires taps to profile screens, call
 * menus, transfer dialogs and app details. Callers fill or patch the rows through the replace,
 * update and append methods. Several of these build a shallow copy with copyData under the
 * adapter's monitor, merge into it, swap it in and post a count-change event before refreshing.
 * The single web row follows its own path: getView builds a fresh web view when the content
 * changes and queues a message, the weak handler sets cookies and loads the HTML, and the
 * page-finished callback registered in the constructor sizes and reveals the row.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.BaseActivity;
import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.FriendData;
import com.baidu.hi.activities.GlobalSearchActivity;
import com.baidu.hi.activities.GlobalSearchEappActivity;
import com.baidu.hi.activities.GroupInfo;
import com.baidu.hi.activities.SelfData;
import com.baidu.hi.activities.SpecialFriendData;
import com.baidu.hi.activities.TopicData;
import com.baidu.hi.bean.event.GlobalSearchUiCountChangeEvent;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.common.AccountUtil;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.devicelinkage.logic.DeviceLinkageLogic;
import com.baidu.hi.eapp.cache.EappCache;
import com.baidu.hi.eapp.database.EappCategoryDatabase;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.DownloadProgress;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappContactLogic;
import com.baidu.hi.eapp.logic.EappManager;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.eapp.logic.EappManager2.EappNewCallback;
import com.baidu.hi.eapp.logreport.EappReport;
import com.baidu.hi.eapp.view.EappDetailActivity;
import com.baidu.hi.entity.Friend;
import com.baidu.hi.entity.Group;
import com.baidu.hi.entity.Topic;
import com.baidu.hi.entity.UserInfo2;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.data.bean.FileListItem;
import com.baidu.hi.http.HiSignUtil;
import com.baidu.hi.logic.DialogManager;
import com.baidu.hi.logic.FriendManager;
import com.baidu.hi.logic.GroupManager;
import com.baidu.hi.logic.SearchHistoryManager;
import com.baidu.hi.logic.ContactDataLogic;
import com.baidu.hi.logic.TopicManager;
import com.baidu.hi.search.logic.SearchResultConverter;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.utils.BusinessReport;
import com.baidu.hi.utils.DateUtil;
import com.baidu.hi.utils.FileUtil;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LocalLogReporter;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.utils.SystemIntentUtil;
import com.baidu.hi.voice.presenter.VoiceManager;
import com.baidu.hi.voice.utils.NameAbbreviator;
import com.baidu.hi.webapp.core.webview.HiWebView;
import com.baidu.hi.webapp.core.webview.HiWebViewContainer;
import com.baidu.hi.webapp.core.webview.WebViewController;
import com.baidu.hi.widget.CircleImageView;
import com.baidu.hi.widget.IconRoundImageView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Suppresses the lint warning about inflating with a null parent, which most row layouts in
 * getView do. Only the file and phone-contact rows pass the parent, with attach set to false, so
 * those two keep their root layout params.
 */
@SuppressLint("InflateParams")
public class GlobalSearchAdapter extends BaseAdapter {

    private static final String TAG = "GlobalSearchAdapter";

    /**
     * Only getView's web branch posts here, as empty message 0. The handler forwards each message
     * to handleMessage on the looper of the thread that constructed the adapter, so cookie setup
     * and page loading run after getView returns rather than inside it.
     */
    private final Handler handler = new WeakHandler(this);

    /**
     * The web view currently placed inside the web row. getView removes it and creates a
     * replacement whenever the row's content changes, and the page-finished callback checks it for
     * null before resizing anything.
     */
    HiWebViewContainer webView;

    /**
     * Root layout of the web row. getView reassigns it whenever a web row is inflated or rebound,
     * so the adapter tracks one web row at a time, and the page-finished callback resizes and
     * reveals whichever row this points to.
     */
    RelativeLayout webContainer;

    private final LayoutInflater mInflater;

    final Context context;

    /**
     * Rows keyed by integer slot. SparseArray keeps its keys sorted, so position n is the n-th
     * smallest key, and a null value marks a plain separator row. Most mutators swap in a new
     * array instead of editing this one. The exceptions are clear and clearAndNotify, and the
     * in-place map edits made by updateTopic, updateGroup and updateFriend.
     */
    private SparseArray<HashMap<String, String>> items;

    /**
     * When false, call menus leave out the direct phone-number entry and the contact export entry.
     * Only the in-app call and, where allowed, the transfer choice remain.
     */
    boolean callEnabled = true;

    /**
     * Private with no setter, so it stays true. With it true, friend rows show the status badge
     * and pass the real status to loadFriendHead, which dims the avatar for offline-like states.
     */
    private boolean showStatusIcon = true;

    /**
     * Marker drawn to the right of names whose corp id is positive. The constructor sets its
     * bounds once, because setCompoundDrawables draws each drawable with its own bounds and would
     * otherwise draw nothing.
     */
    private final Drawable flagDrawable;

    /**
     * Newline-stripped HTML last handed to the web row. getView rebuilds the web view only when a
     * row's content differs from this, so rebinding the same row while scrolling keeps the page
     * that is already loaded.
     */
    private String lastWebContent;

    /**
     * Base URL that getView passes to handleMessage, which sets cookies for it and loads
     * pendingHtml against it.
     */
    private String currentUrl = "";

    /**
     * HTML waiting to be loaded by handleMessage. It is set together with currentUrl just before
     * the message is queued.
     */
    private String pendingHtml = "";

    /**
     * Compared against 3 in setCookie. It is reset to zero there once cookies are set, and also on
     * the branch where it exceeds 3.
     */
    private int loginRetryCount = 0;

    /**
     * Creates the web row's view and loads HTML into it. setWebController must be called before a
     * web row is bound, because getView calls this without a null check.
     */
    private WebViewController mController;

    /**
     * When true, every friend row hides its phone icon, whoever the friend is.
     */
    private boolean hideCallButton = false;

    private static final String NOW_NUM_KEY = "now_num";

    private static final String EMAIL_KEY = "email";

    private static final String CORP_ID_KEY = "corpId";

    private static final String DEPT_KEY = "dept";

    private static final String NAME_KEY = "name";

    /**
     * The value names the field the search matched, such as monickername, nickname or email.
     * getView uses it to choose which text is highlighted and whether the highlight goes on the
     * name line or the signature line.
     */
    private static final String HI_FIELDS_KEY = "match_fields";

    /**
     * The value lists matched ranges as start-end pairs joined by colons. For example, 0-2:5-7
     * colours characters 0 to 1 and 5 to 6, because each end is exclusive in setSpan.
     */
    private static final String HI_INDEX_KEY = "match_indexs";

    private static final String SUID_KEY = "suid";

    private static final String STATUS_KEY = "status";

    private static final String TERMINAL_TYPE_KEY = "terminal_type";

    private static final String HEAD_MD5_KEY = "head_md5";

    private static final String MOBILE_KEY = "mobile";

    private static final String PHONE_KEY = "phone";

    private static final String STAFF_MOBILE_KEY = "staff_mobile";

    private static final String STAFF_TEL_KEY = "staff_tel";

    private static final String PERSONAL_COMMENT_KEY = "personal_comment";

    private static final String HEAD_KEY = "head";

    /**
     * Receives row and download-button taps from app rows. Only the app branch of getView calls
     * it, and it has no null check, so it must be set before those rows can be tapped.
     */
    OnItemActionListener actionListener;

    /**
     * Colour used for every match highlight. It is parsed once in the constructor and shared by
     * all the spans.
     */
    private final int highlightColor;

    /**
     * match_TYPE values for divider rows. SEPARATOR_DIVIDE is the only one that maps to the
     * roam-message tail row; every other divider value falls through to TYPE_SEPARATOR in
     * getItemViewType.
     */
    static final String SEPARATOR_DIVIDE = "type_roam_msg_divide_end";

    static final String PUBLIC_SEPARATOR_DIVIDE = "type_public_divide";

    static final String MEETING_SEPARATOR_DIVIDE = "type_meetings_divide";

    static final String STAFF_SEPARATOR_DIVIDE = "type_staffs_divide";

    static final String HI_PHONE_CONTACT_SEPARATOR_DIVIDE = "type_hi_phone_contact_divide";

    static final String LOCAL_PHONE_CONTACT_SEPARATOR_DIVIDE = "type_local_phone_contact_divide";

    /**
     * First key of the roam-message slot range. replaceRoamMsgs clears 50 keys starting here, and
     * replaceAllData carries the same 50 over, so keys 18502 to 18551 belong to that range.
     */
    static final int ROAM_MSG_POSITION = 18502;

    /**
     * View type ids returned by getItemViewType. The seventeen constants cover 0 to 16 without
     * repeats, so each one stays below getViewTypeCount, as the list view requires.
     */
    static final int TYPE_FRIENDS = 0;

    static final int TYPE_GROUPS = 1;

    static final int TYPE_SEARCH_GROUPS = 2;

    static final int TYPE_SEPARATOR = 3;

    static final int TYPE_STAFFS = 4;

    static final int TYPE_PUBLIC = 8;

    static final int TYPE_TOPICS = 5;

    static final int TYPE_MEETINGS = 7;

    private static final int TYPE_SEARCH_TOPICS = 6;

    private static final int TYPE_WEB = 9;

    private static final int TYPE_STAFF_HEADER = 10;

    private static final int TYPE_ROAM_MSG_RESULT = 11;

    private static final int TYPE_ROAM_MSG_TAIL = 12;

    private static final int TYPE_EAPP = 13;

    private static final int TYPE_FILE = 14;

    private static final int TYPE_HI_PHONE_CONTACT = 15;

    private static final int TYPE_LOCAL_PHONE_CONTACT = 16;

    /**
     * Date strings captured once at construction. getView compares a file's formatted date against
     * them, so an adapter kept past midnight still labels dates relative to the day it was
     * created.
     */
    private final String today;

    private final String yesterday;

    private final String dayBeforeYesterday;

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Holds the adapter only through a weak reference, so a queued message does not keep it
     * reachable. Once the adapter has been collected, a late message is dropped instead of
     * reaching handleMessage.
     */
    private static class WeakHandler extends Handler {

        private final WeakReference<GlobalSearchAdapter> adapterRef;

        WeakHandler(final GlobalSearchAdapter adapter) {
            adapterRef = new WeakReference<>(adapter);
        }

        @Override
        public void handleMessage(final Message message) {
            super.handleMessage(message);
            final GlobalSearchAdapter adapter = adapterRef.get();
            if (adapter == null) {
                return;
            }
            adapter.handleMessage(message);
        }
    }

    /**
     * Caches the colour, the flag drawable and today's three date strings. When the context is
     * GlobalSearchActivity, it also registers the callback that sizes the web row after its page
     * finishes. With any other context nothing in this code resizes or reveals the web row, and
     * handleMessage never loads it either.
     */
    public GlobalSearchAdapter(final Context context, final SparseArray<HashMap<String, String>> items) {
        highlightColor = Color.parseColor("#007aff");
        this.context = context;
        flagDrawable = this.context.getResources().getDrawable(R.drawable.e_flag_icon);
        // Sizes the flag to its intrinsic dimensions. setCompoundDrawables uses these bounds
        // rather than measuring the drawable.
        flagDrawable.setBounds(0, 0, flagDrawable.getIntrinsicWidth(), flagDrawable.getIntrinsicHeight());
        // Formatted once here and only read later by the file branch of getView.
        today = DateUtil.getTodayDate();
        yesterday = DateUtil.getYesterdayDate();
        dayBeforeYesterday = DateUtil.getDayBeforeYesterdayDate();
        mInflater = LayoutInflater.from(this.context);
        this.items = items;
        if (this.context instanceof GlobalSearchActivity) {
            ((GlobalSearchActivity) this.context).setGlobalSearchPageFinishHandler(
                    new GlobalSearchActivity.PageFinishHandler() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onPageFinished(final HiWebView pageView) {
                            // Ignores pages that finish before any web row has been bound, since
                            // there is no container to size yet.
                            if (pageView == null
                                    || webContainer == null || webView == null) {
                                return;
                            }
                            // Runs 200 ms later on the container's message queue. The null checks
                            // are repeated inside because the fields can be reassigned by getView
                            // in the meantime.
                            webContainer.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (webContainer == null || webView == null) {
                                        return;
                                    }
                                    float density = context.getResources()
                                            .getDisplayMetrics().density;
                                    int width = pageView.getWidth();
                                    // Scales the page's content height by screen density to get
                                    // pixels. For example, a content height of 300 at density 2.0
                                    // gives 600.
                                    int height = (int) (pageView.getContentHeight() * density);
                                    View separatorView = webContainer
                                            .findViewById(R.id.separator_view);
                                    int separatorHeight = separatorView.getHeight();
                                    // Row height is the content plus the separator strip plus one
                                    // pixel; for example, 600 plus a 20-pixel strip gives 621.
                                    // AbsListView.LayoutParams is used because the container is a
                                    // list row.
                                    AbsListView.LayoutParams params =
                                            new AbsListView.LayoutParams(
                                                    AbsListView.LayoutParams.MATCH_PARENT,
                                                    height + separatorHeight + 1
                                            );
                                    webContainer.setLayoutParams(params);
                                    webContainer.measure(width, height + separatorHeight + 1);
                                    // getView hid the container when it added the new web view. It
                                    // becomes visible only here, after the height has been set.
                                    webContainer.setVisibility(View.VISIBLE);
                                    separatorView.setVisibility(View.VISIBLE);
                                }
                            }, 200);
                        }
                    });
        }
    }

    /**
     * Decides whether a row's bottom divider shows. The last row hides it, and so does any row
     * followed by a separator, a roam-message tail or the web row (type 9, which equals TYPE_WEB).
     * For example, a friend row followed by a group row keeps its divider.
     */
    private boolean shouldShowDivider(int position) {
        if (position == getDataCount() - 1) {
            return false;
        } else if (getItemViewType(position + 1) == TYPE_SEPARATOR
                || getItemViewType(position + 1) == TYPE_ROAM_MSG_TAIL
                || getItemViewType(position + 1) == 9) {
            return false;
        }
        return true;
    }

    /**
     * True for every position after the first. Separators and the web row use it to hide their top
     * separator strip when they are row 0.
     */
    private boolean isNotFirstItem(int position) {
        if (position > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Per-row data that getView stores on the view tag. The fields are public so the tag can be
     * read outside the adapter, and extras is replaced by a fresh copy of the row map on every
     * bind.
     */
    public static class BaseHolder {

        /**
         * Set by friend, local group, staff, public and local topic rows; the search-group and
         * search-topic branches do not set it.
         */
        public String headUrl;

        public HashMap<String, String> extras = new HashMap<>();

        /**
         * Numeric row id parsed from the map, such as an imId, gid, tid, uid, meeting id or file
         * id.
         */
        public long id;

        /**
         * Short label naming the row kind, for example friends, search_groups, roam_msg or
         * local_phone_contact.
         */
        public String type;
    }

    /**
     * Holder for the load-more tail row. getViewTypeOfTag does not recognise this tag and returns
     * -1 for it, so tail rows are inflated anew on every bind.
     */
    public static final class TailHolder extends BaseHolder {

        TextView displayName;

        /**
         * Copied from the row's match_load_more_type on each bind.
         */
        public String loadMoreType;
    }

    /**
     * Chat-history result row. Its public fields record the chat and message ids that getView
     * parsed from the row map.
     */
    public static final class RoamMsgHolder extends BaseHolder {

        TextView displayName;

        TextView messageText;

        TextView timeText;

        TextView memberCountText;

        ImageView avatar;

        View divider;

        public String name;

        public String count;

        public String query;

        /**
         * 0 means a one-to-one chat keyed by suid, and 1 means a group keyed by gid. Any other
         * value is handled as a topic keyed by gid.
         */
        public int chatType;

        /**
         * msgId2 and baseMsgId are set only when the row's count is 1. A recycled holder showing a
         * multi-message row keeps whatever ids it held before.
         */
        public long msgId2;

        public long baseMsgId;

        public String chatId;

        /**
         * Parsed from suid for one-to-one chats and from gid for groups and topics.
         */
        public long imid;

    }

    /**
     * App result row. The constructor in getView tags the download button with this holder, so
     * onDownloadClick, which receives the button, can reach the holder through the button's tag.
     */
    public static final class EappHolder extends BaseHolder {

        ImageView avatar;

        TextView displayName;

        TextView messageText;

        View divider;

        /**
         * This String id hides BaseHolder's long id. getView fills this one from the map's id and
         * uses it as the cache key, and leaves the inherited long id unset.
         */
        public String id;

        /**
         * Wraps the whole download area. getView shows it only on the app search screen when hibox
         * is enabled; elsewhere its visibility is left as the layout sets it.
         */
        RelativeLayout downloadContainer;

        /**
         * Holds the progress bar and info text. It is shown only while an active download exists.
         */
        RelativeLayout downloadLayout;

        ProgressBar progressBar;

        TextView downloadInfoText;

        Button downloadButton;

        /**
         * Shown while the cached entity is flagged new. A tap on the row or on the avatar hides
         * it.
         */
        ImageView newBadge;

    }

    /**
     * File result row. fileListItem is rebuilt from the row map on every bind.
     */
    public static final class FileHolder extends BaseHolder {

        RelativeLayout itemLayout;

        IconRoundImageView iconImg;

        ImageView operationIcon;

        TextView nameText;

        TextView fromText;

        TextView searchNameText;

        TextView infoTxt;

        TextView timeText;

        public FileListItem fileListItem;

    }

    public static final class PublicHolder extends BaseHolder {

        ImageView headView;

        TextView nameText;

        ImageView eflagIcon;

        View divider;

    }

    /**
     * Tells TYPE_TOPICS apart from TYPE_SEARCH_TOPICS, which share one layout, so getViewTypeOfTag
     * never hands a view of one kind to the other.
     */
    public static final class TopicHolder extends BaseHolder {

        TextView nameText;

        TextView signatureText;

        ImageView headView;

        View divider;

        final int viewType;

        TopicHolder(final int type) {
            this.viewType = type;
        }
    }

    /**
     * Tells TYPE_GROUPS apart from TYPE_SEARCH_GROUPS, which share one layout, so a recycled view
     * is reused only for its own kind.
     */
    public static final class GroupHolder extends BaseHolder {

        TextView nameText;

        TextView signatureText;

        ImageView headView;

        View divider;

        final int viewType;

        GroupHolder(final int type) {
            this.viewType = type;
        }
    }

    /**
     * Tells TYPE_STAFFS apart from TYPE_MEETINGS, which share one holder and layout.
     */
    public static final class StaffHolder extends BaseHolder {

        ImageView headView;

        TextView nameText;

        TextView deptText;

        TextView emailText;

        ImageView callButton;

        View divider;

        final int viewType;

        /**
         * staffName, baiduId and staffHeadUrl are filled only by the staff branch; meeting rows
         * leave them untouched.
         */
        public String staffName;

        public String baiduId;

        public String staffHeadUrl;

        StaffHolder(final int type) {
            this.viewType = type;
        }
    }

    /**
     * Used only for TYPE_STAFF_HEADER, so it needs no viewType, although staff and meeting rows
     * inflate the same layout.
     */
    static final class StaffHeaderHolder extends BaseHolder {

        ImageView headView;

        TextView nameText;

        TextView deptText;

        TextView emailText;

        ImageView callButton;

        View divider;
    }

    public static final class FriendHolder extends BaseHolder {

        ImageView headView;

        ImageView statusIcon;

        TextView displayNameText;

        TextView signatureText;

        ImageView phoneIcon;

        View divider;
    }

    /**
     * Not a BaseHolder, so getView does not copy the row map into it.
     */
    static final class WebViewHolder {

        RelativeLayout webContainer;

        View separatorView;
    }

    /**
     * Copies the current data, deletes the 50 keys from startPosition through startPosition+49,
     * puts every incoming key, then swaps the copy in. For example, startPosition 18502 clears
     * keys 18502 to 18551. Incoming keys outside that window still overwrite any matching keys.
     * The caller's array is emptied afterwards, and a null argument changes nothing.
     */
    public void replaceRange(final int startPosition, final SparseArray<HashMap<String, String>> items) {
        synchronized (this) {
            if (items != null) {
                final int searchCount = 50;
                // Works on a copy so the list view keeps reading the old array until the swap
                // below.
                SparseArray<HashMap<String, String>> listItems = copyData();
                if (listItems != null) {
                    for (int i = 0; i < searchCount; i++) {
                        listItems.delete(startPosition + i);
                    }
                } else {
                    // 113 is only an initial capacity; the array grows as keys are added.
                    listItems = new SparseArray<>(113);
                }
                for (int i = 0; i < items.size(); i++) {
                    listItems.put(items.keyAt(i), items.get(items.keyAt(i)));
                }
                // Empties the caller's array. The rows now live only in the adapter, so callers
                // must not expect to reuse what they passed in.
                items.clear();
                // Clearing the old array leaves the copy intact, because copyData built a separate
                // SparseArray that shares only the row maps.
                if (this.items != null) {
                    this.items.clear();
                }
                this.items = listItems;
                notifyCountChanged();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Installs a new result set but carries three slot ranges over from the current data: the 50
     * roam-message keys from 18502, the five keys from 41503 that updateTopic, updateGroup and
     * updateFriend search, and the ten keys from 40002 that updateEappData writes. The argument
     * must be non-null whenever data already exists. It becomes the adapter's array without being
     * copied.
     */
    public void replaceAllData(final SparseArray<HashMap<String, String>> items) {
        synchronized (this) {
            SparseArray<HashMap<String, String>> tempList = copyData();
            if (tempList != null) {
                final int searchCount = 50;
                for (int i = 0; i < searchCount; i++) {
                    HashMap<String, String> item = tempList.get(ROAM_MSG_POSITION + i);
                    if (item != null) {
                        // SparseArray.append keeps the keys sorted even when the key is not the
                        // largest, so carried rows land at their proper positions.
                        items.append(ROAM_MSG_POSITION + i, item);
                    }
                }
                for (int i = 0; i < 5; i++) {
                    HashMap<String, String> item = tempList.get(41503 + i);
                    if (item != null) {
                        items.append(41503 + i, item);
                    }
                }
                for (int i = 0; i < 10; i++) {
                    HashMap<String, String> item = tempList.get(40002 + i);
                    if (item != null) {
                        items.append(40002 + i, item);
                    }
                }
            }
            if (this.items != null) {
                this.items.clear();
            }
            this.items = items;
            notifyCountChanged();
            notifyDataSetChanged();
        }
    }

    public void setActionListener(final OnItemActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setWebController(final WebViewController controller) {
        this.mController = controller;
    }

    /**
     * Fills names, heads and counts into roam-message rows that are already present, then empties
     * the three lists the caller passed in. Each entity updates at most one row, the first
     * matching slot, because each update method returns on its first match.
     */
    public void updateRoamMsgEntities(final List<Friend> friends,
                                      final List<Group> groups, final List<Topic> topics) {
        synchronized (this) {
            if (friends != null && friends.size() > 0) {
                for (int i = 0; i < friends.size(); i++) {
                    updateFriend(friends.get(i));
                }
                friends.clear();
            }
            if (groups != null && groups.size() > 0) {
                for (int i = 0; i < groups.size(); i++) {
                    updateGroup(groups.get(i));
                }
                groups.clear();
            }
            if (topics != null && topics.size() > 0) {
                for (int i = 0; i < topics.size(); i++) {
                    updateTopic(topics.get(i));
                }
                topics.clear();
            }
            // The row count does not change here, so only a redraw is requested and no count event
            // is posted.
            notifyDataSetChanged();
        }
    }

    /**
     * Searches keys 41503 to 41507 for the first row whose gid equals the topic id. It fills
     * member count, head and name only where the row lacks them and returns true; it returns false
     * for a null topic or when no row matches. The edit shows up because copyData shares the row
     * maps with the live array, so writing into oldMessage changes the displayed row directly.
     */
    public boolean updateTopic(final Topic topic) {
        synchronized (this) {
            if (topic == null) {
                return false;
            }
            SparseArray<HashMap<String, String>> listItems = copyData();
            if (listItems != null) {
                final int searchCount = 5;
                for (int i = 0; i < searchCount; i++) {
                    HashMap<String, String> oldMessage = listItems.get(41503 + i);
                    if (oldMessage != null
                            && !TextUtils.isEmpty(oldMessage.get("gid"))
                            && Long.valueOf(oldMessage.get("gid")) == topic.tid) {
                        LogUtil.i(TAG, "notifyRoamMsgTopicDataChange::找到了");
                        // Values already present win; only missing keys are filled, so a name that
                        // came with the search result is kept.
                        if (!oldMessage.containsKey(NOW_NUM_KEY)) {
                            oldMessage.put(NOW_NUM_KEY, String.valueOf(topic.memberCount));
                        }
                        if (!oldMessage.containsKey(HEAD_KEY)) {
                            oldMessage.put(HEAD_KEY, topic.head);
                        }
                        if (!oldMessage.containsKey(NAME_KEY)) {
                            oldMessage.put(NAME_KEY, topic.getTopicName());
                        }
                        listItems.put(41503 + i, oldMessage);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Works like updateTopic but matches the row's gid against group.gid. The corp id is
     * overwritten whenever the group's is non-zero, while head and name are filled only if absent.
     */
    public boolean updateGroup(final Group group) {
        synchronized (this) {
            if (group == null) {
                return false;
            }
            SparseArray<HashMap<String, String>> listItems = copyData();
            if (listItems != null) {
                final int searchCount = 5;
                for (int i = 0; i < searchCount; i++) {
                    final int position = 41503 + i;
                    HashMap<String, String> oldMessage = listItems.get(position);
                    if (oldMessage != null
                            && !TextUtils.isEmpty(oldMessage.get("gid"))
                            && Long.valueOf(oldMessage.get("gid")) == group.gid) {
                        LogUtil.i(TAG, "notifyRoamMsgGroupDataChange::找到了");
                        if (group.corpId != 0) {
                            oldMessage.put(CORP_ID_KEY, String.valueOf(group.corpId));
                        }
                        if (!oldMessage.containsKey(HEAD_KEY)) {
                            oldMessage.put(HEAD_KEY, group.head);
                        }
                        if (!oldMessage.containsKey(NAME_KEY)) {
                            oldMessage.put(NAME_KEY, group.getDisplayName());
                        }
                        listItems.put(position, oldMessage);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Works like updateTopic but matches the row's suid against the friend's imId, and fills only
     * the missing name and head.
     */
    public boolean updateFriend(final Friend friend) {
        synchronized (this) {
            if (friend == null) {
                return false;
            }
            SparseArray<HashMap<String, String>> listItems = copyData();
            final int searchCount = 5;
            if (listItems != null) {
                for (int i = 0; i < searchCount; i++) {
                    HashMap<String, String> oldMessage = listItems.get(41503 + i);
                    if (oldMessage != null
                            && !TextUtils.isEmpty(
                            oldMessage.get(SUID_KEY)
                    )
                            && Long.valueOf(
                            oldMessage.get(SUID_KEY)
                    ) == friend.imId) {
                        LogUtil.i(TAG, "notifyRoamMsgDoubleDataChange::找到了");
                        if (!oldMessage.containsKey(NAME_KEY)) {
                            oldMessage.put(NAME_KEY, friend.getShowName());
                        }
                        if (!oldMessage.containsKey(HEAD_KEY)) {
                            oldMessage.put(HEAD_KEY, friend.getHeadUrl());
                        }
                        listItems.put(41503 + i, oldMessage);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces app rows in the key window starting at 40002. For each i below the size of
     * eappList, it drops key 40002+i and re-adds eappList's entry at that same key. For example, a
     * three-entry list keyed 40002 to 40004 replaces those three keys, while a row already at
     * 40005 stays. Entries at other keys are ignored, and a null or empty list changes nothing.
     */
    public void updateEappData(final SparseArray<HashMap<String, String>> eappList) {
        synchronized (this) {
            LogUtil.I(TAG, "EAPPSearch::notifyEappDataChange:: ");
            if (eappList != null && eappList.size() != 0) {
                int size = eappList.size();
                SparseArray<HashMap<String, String>> listItems = copyData();
                if (size == 0) {
                    listItems.remove(40002);
                }
                if (listItems != null) {
                    for (int i = 0; i < size; i++) {
                        HashMap<String, String> item = eappList.get(40002 + i);
                        listItems.remove(40002 + i);
                        if (item != null) {
                            listItems.append(40002 + i, item);
                        }
                    }
                }
                if (this.items != null) {
                    this.items.clear();
                }
                this.items = listItems;
                notifyCountChanged();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Merges the given rows into a copy by key, overwriting matching keys and skipping null
     * values. The copy is swapped in even when nothing was merged. If the adapter holds no data
     * yet, copyData returns null and items stays null.
     */
    public void updateRoamMsg(final SparseArray<HashMap<String, String>> items) {
        synchronized (this) {
            SparseArray<HashMap<String, String>> listItems = copyData();
            if (listItems != null && items != null && items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    int key = items.keyAt(i);
                    HashMap<String, String> roamMsgInfo = items.get(key);
                    LogUtil.i(TAG, "notifyRoamMsgDataChange::roamMsgInfo->" + roamMsgInfo);
                    if (roamMsgInfo != null) {
                        listItems.put(key, roamMsgInfo);
                    }
                }
            }
            if (this.items != null) {
                this.items.clear();
            }
            this.items = listItems;
            notifyCountChanged();
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the live array in place without taking the monitor or posting a count event. Unlike
     * clearAndNotify it does not check for null, so items must already be set.
     */
    public void clear() {
        this.items.clear();
        notifyDataSetChanged();
    }

    /**
     * Delegates to replaceRange on the 50 roam-message keys. The nested synchronized block
     * re-enters the same monitor, which Java allows.
     */
    public void replaceRoamMsgs(final SparseArray<HashMap<String, String>> recentList) {
        synchronized (this) {
            replaceRange(ROAM_MSG_POSITION, recentList);
        }
    }

    /**
     * Removes keys 47502 and 47503 from a copy, puts every given row by key, and swaps the copy
     * in; the caller's array is emptied afterwards. Only those two keys are cleared beforehand, so
     * new rows at other keys overwrite matching keys and every other row stays.
     */
    public void updateEappFiles(SparseArray<HashMap<String, String>> sourceList) {
        synchronized (this) {
            if (sourceList != null) {
                SparseArray<HashMap<String, String>> listItems = copyData();
                if (listItems != null) {
                    listItems.delete(47502);
                    listItems.delete(47503);
                } else {
                    listItems = new SparseArray<>(115);
                }
                for (int i = 0; i < sourceList.size(); i++) {
                    listItems.put(sourceList.keyAt(i), sourceList.get(sourceList.keyAt(i)));
                }
                sourceList.clear();
                if (items != null) {
                    items.clear();
                }
                items = listItems;
                notifyCountChanged();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Merges rows by key into a copy and swaps it in, overwriting existing keys. Both the argument
     * and the adapter's current data must be non-null, since copyData returns null when there is
     * no data. The caller's array is emptied afterwards.
     */
    public void appendData(final SparseArray<HashMap<String, String>> items) {
        synchronized (this) {
            SparseArray<HashMap<String, String>> listItems = copyData();
            for (int i = 0; i < items.size(); i++) {
                listItems.put(items.keyAt(i), items.get(items.keyAt(i)));
            }
            items.clear();
            if (this.items != null) {
                this.items.clear();
            }
            this.items = listItems;
            notifyCountChanged();
            notifyDataSetChanged();
        }
    }

    private int getDataCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public Object getItem(final int position) {
        if (items == null) {
            return null;
        }
        // Returns the value at the position-th smallest key, which is null for plain separator
        // rows.
        return items.valueAt(position);
    }

    @Override
    public long getItemId(final int position) {
        // Ids are positions, so a row's id changes whenever rows before it are added or removed.
        return position;
    }

    /**
     * Maps a row to its view type in two steps. match_TYPE picks an intermediate code from 0 to
     * 15, which the second switch turns into a TYPE_ constant; for example, type_topics gives code
     * 3 and then TYPE_TOPICS, which is 5. A null row, or any unknown match_TYPE including every
     * divider value except SEPARATOR_DIVIDE, yields TYPE_SEPARATOR. A non-null row without
     * match_TYPE makes the string switch throw NullPointerException.
     */
    @Override
    public int getItemViewType(final int position) {
        if (items.valueAt(position) == null) {
            return TYPE_SEPARATOR;
        }
        final String matchType = items.valueAt(position).get("match_TYPE");
        final int matchTypeValue;
        switch (matchType) {
            case "type_friends":
                matchTypeValue = 0;
                break;
            case "type_groups":
                matchTypeValue = 1;
                break;
            case "type_search_groups":
                matchTypeValue = 2;
                break;
            case "type_topics":
                matchTypeValue = 3;
                break;
            case "type_staffs":
                matchTypeValue = 4;
                break;
            case "type_search_topics":
                matchTypeValue = 5;
                break;
            case "type_public":
                matchTypeValue = 6;
                break;
            case "type_staffs_with_header":
                matchTypeValue = 7;
                break;
            case "type_web":
                matchTypeValue = 8;
                break;
            case "type_meetings":
                matchTypeValue = 9;
                break;
            case "type_roam_msg":
                matchTypeValue = 10;
                break;
            case SEPARATOR_DIVIDE:
                matchTypeValue = 11;
                break;
            case "type_file":
                matchTypeValue = 12;
                break;
            case "type_eapp":
                matchTypeValue = 13;
                break;
            case "type_hi_phone_contact":
                matchTypeValue = 14;
                break;
            case "type_local_phone_contact":
                matchTypeValue = 15;
                break;
            default:
                matchTypeValue = -1;
                break;
        }
        switch (matchTypeValue) {
            case 0:
                return TYPE_FRIENDS;
            case 1:
                return TYPE_GROUPS;
            case 2:
                return TYPE_SEARCH_GROUPS;
            case 3:
                return TYPE_TOPICS;
            case 4:
                return TYPE_STAFFS;
            case 5:
                return TYPE_SEARCH_TOPICS;
            case 6:
                return TYPE_PUBLIC;
            case 7:
                return TYPE_STAFF_HEADER;
            case 8:
                return TYPE_WEB;
            case 9:
                return TYPE_MEETINGS;
            case 10:
                return TYPE_ROAM_MSG_RESULT;
            case 11:
                return TYPE_ROAM_MSG_TAIL;
            case 12:
                return TYPE_FILE;
            case 13:
                return TYPE_EAPP;
            case 14:
                return TYPE_HI_PHONE_CONTACT;
            case 15:
                return TYPE_LOCAL_PHONE_CONTACT;
            default:
                return TYPE_SEPARATOR;
        }
    }

    /**
     * Must exceed every value getItemViewType returns. The largest is TYPE_LOCAL_PHONE_CONTACT at
     * 16, so 17 is the minimum.
     */
    public int getViewTypeCount() {
        return 17;
    }

    /**
     * Reads back the view type a recycled row was built for, so getView reuses it only for that
     * same type. Holders shared by two types return their stored viewType. A null tag counts as
     * the tail row. Tags not listed here, TailHolder and PhoneContactHolder among them, give -1,
     * which never matches, so those rows are inflated afresh.
     */
    private int getViewTypeOfTag(final View convertView) {
        if (convertView.getTag() instanceof FriendHolder) {
            return TYPE_FRIENDS;
        } else if (convertView.getTag() instanceof GroupHolder) {
            return ((GroupHolder) convertView.getTag()).viewType;
        } else if (convertView.getTag() instanceof SeparatorHolder) {
            return TYPE_SEPARATOR;
        } else if (convertView.getTag() instanceof StaffHeaderHolder) {
            return TYPE_STAFF_HEADER;
        } else if (convertView.getTag() instanceof StaffHolder) {
            return ((StaffHolder) convertView.getTag()).viewType;
        } else if (convertView.getTag() instanceof PublicHolder) {
            return TYPE_PUBLIC;
        } else if (convertView.getTag() instanceof TopicHolder) {
            return ((TopicHolder) convertView.getTag()).viewType;
        } else if (convertView.getTag() instanceof RoamMsgHolder) {
            return TYPE_ROAM_MSG_RESULT;
        } else if (convertView.getTag() == null) {
            return TYPE_ROAM_MSG_TAIL;
        } else if (convertView.getTag() instanceof EappHolder) {
            return TYPE_EAPP;
        } else if (convertView.getTag() instanceof WebViewHolder) {
            return TYPE_WEB;
        } else if (convertView.getTag() instanceof FileHolder) {
            return TYPE_FILE;
        } else {
            return -1;
        }
    }

    static final class SeparatorHolder {

        View divider;

        TextView titleText;

        TextView rightText;

        View separatorView;
    }

    public void setHideCallButton(boolean hideCallButton) {
        this.hideCallButton = hideCallButton;
    }

    public void setCallEnabled(boolean callEnabled) {
        this.callEnabled = callEnabled;
    }

    /**
     * Builds or recycles a row in three phases. It reuses convertView only when its tag reports
     * the same view type, and otherwise inflates that type's layout and stores a new holder in the
     * tag. It then copies the row map into a BaseHolder's extras and runs the type-specific
     * binding, which may also attach click listeners. Bindings read their ids with parseLong or
     * parseInt, so a missing or non-numeric key throws. Finally, shouldShowDivider decides the
     * divider, when the layout has one.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public View getView(final int position, final View convertView, final ViewGroup parent) {

        // After the first phase only the holder matching the row's type is non-null; each branch
        // below dereferences just that one.
        FriendHolder friendViewHolder = null;
        GroupHolder groupViewHolder = null;
        SeparatorHolder separatorViewHolder = null;
        StaffHolder staffViewHolder = null;
        StaffHeaderHolder staffHeaderViewHolder = null;
        PublicHolder publicViewHolder = null;
        TopicHolder topicViewHolder = null;
        RoamMsgHolder roamMsgViewHolder = null;
        TailHolder tailViewHolder = null;
        PhoneContactHolder phoneContactHolder = null;
        EappHolder eappHelper = null;
        WebViewHolder webViewHolder = null;
        FileHolder fileHolder = null;
        View divider = null;
        int convertViewType = getItemViewType(position);
        View resultView = null;
        // A recycled view of another type would carry the wrong holder and layout, so it is
        // dropped and a new layout is inflated.
        if (convertView == null || getViewTypeOfTag(convertView) != convertViewType) {
            if (convertViewType == TYPE_FRIENDS) {
                friendViewHolder = new FriendHolder();
                // Inflating without a parent drops the layout root's own layout params; the list
                // view supplies default ones when it adds the row.
                resultView = mInflater.inflate(R.layout.global_search_friend_list_item, null);
                friendViewHolder.headView = (ImageView) resultView.findViewById(R.id.friend_head);
                friendViewHolder.statusIcon = (ImageView) resultView.findViewById(R.id.friend_status);
                friendViewHolder.displayNameText = (TextView) resultView.findViewById(R.id.friend_display_name);
                friendViewHolder.signatureText = (TextView) resultView.findViewById(R.id.friend_signature);
                friendViewHolder.phoneIcon = (ImageView) resultView.findViewById(R.id.friends_phone);
                divider = resultView.findViewById(R.id.item_divider);
                friendViewHolder.divider = divider;
                resultView.setTag(friendViewHolder);
            } else if (convertViewType == TYPE_GROUPS || convertViewType == TYPE_SEARCH_GROUPS) {
                groupViewHolder = new GroupHolder(convertViewType);
                resultView = mInflater.inflate(R.layout.global_search_group_list_item, null);
                groupViewHolder.headView = (ImageView) resultView.findViewById(R.id.group_head);
                groupViewHolder.nameText = (TextView) resultView
                        .findViewById(R.id.group_display_name);
                groupViewHolder.signatureText = (TextView) resultView.findViewById(
                        R.id.group_signature
                );
                divider = resultView.findViewById(R.id.item_divider);
                groupViewHolder.divider = divider;
                resultView.setTag(groupViewHolder);
            } else if (convertViewType == TYPE_SEPARATOR) {
                separatorViewHolder = new SeparatorHolder();
                resultView = mInflater.inflate(R.layout.global_search_separator, null);
                separatorViewHolder.titleText = (TextView) resultView.findViewById(R.id.separator);
                separatorViewHolder.rightText = (TextView) resultView
                        .findViewById(R.id.separator_right);
                // rightText is cleared once at creation. Each bind afterwards only sets its
                // visibility, plus its text for the staff divider.
                separatorViewHolder.rightText.setText("");
                separatorViewHolder.separatorView = resultView.findViewById(R.id.separator_view);
                divider = resultView.findViewById(R.id.item_divider);
                separatorViewHolder.divider = divider;
                resultView.setTag(separatorViewHolder);
            } else if (convertViewType == TYPE_STAFF_HEADER) {
                staffHeaderViewHolder = new StaffHeaderHolder();
                // Staff-header, staff and meeting rows all inflate this layout, but staff and
                // meeting rows use StaffHolder, so a recycled view stays within its own type.
                resultView = mInflater.inflate(R.layout.global_search_staff_with_header_list_item, null);
                staffHeaderViewHolder.headView = (ImageView) resultView.findViewById(R.id.staff_head);
                staffHeaderViewHolder.nameText = (TextView) resultView.findViewById(R.id.staff_username);
                staffHeaderViewHolder.deptText = (TextView) resultView.findViewById(R.id.staff_dept);
                staffHeaderViewHolder.emailText = (TextView) resultView.findViewById(R.id.staff_email);
                staffHeaderViewHolder.callButton = (ImageView) resultView
                        .findViewById(R.id.staffs_phone);
                staffHeaderViewHolder.divider = resultView.findViewById(R.id.item_divider);
                resultView.setTag(staffHeaderViewHolder);
            } else if (convertViewType == TYPE_STAFFS || convertViewType == TYPE_MEETINGS) {
                staffViewHolder = new StaffHolder(convertViewType);
                resultView = mInflater.inflate(R.layout.global_search_staff_with_header_list_item, null);
                staffViewHolder.headView = (ImageView) resultView.findViewById(R.id.staff_head);
                staffViewHolder.nameText = (TextView) resultView.findViewById(R.id.staff_username);
                staffViewHolder.deptText = (TextView) resultView.findViewById(R.id.staff_dept);
                staffViewHolder.emailText = (TextView) resultView.findViewById(R.id.staff_email);
                staffViewHolder.callButton = (ImageView) resultView.findViewById(R.id.staffs_phone);
                divider = resultView.findViewById(R.id.item_divider);
                staffViewHolder.divider = divider;
                resultView.setTag(staffViewHolder);
            } else if (convertViewType == TYPE_PUBLIC) {
                publicViewHolder = new PublicHolder();
                resultView = mInflater.inflate(R.layout.global_search_public_list_item, null);
                publicViewHolder.headView = (ImageView) resultView.findViewById(R.id.public_head);
                publicViewHolder.nameText = (TextView) resultView
                        .findViewById(R.id.public_display_name);
                publicViewHolder.eflagIcon = (ImageView) resultView
                        .findViewById(R.id.public_eflag_icon);
                divider = resultView.findViewById(R.id.item_divider);
                publicViewHolder.divider = divider;
                resultView.setTag(publicViewHolder);
            } else if (convertViewType == TYPE_TOPICS
                    || convertViewType == TYPE_SEARCH_TOPICS) {
                topicViewHolder = new TopicHolder(convertViewType);
                resultView = mInflater.inflate(R.layout.global_search_group_list_item, null);
                topicViewHolder.headView = (ImageView) resultView.findViewById(R.id.group_head);
                topicViewHolder.nameText = (TextView) resultView
                        .findViewById(R.id.group_display_name);
                topicViewHolder.signatureText = (TextView) resultView.findViewById(
                        R.id.group_signature
                );
                divider = resultView.findViewById(R.id.item_divider);
                topicViewHolder.divider = divider;
                resultView.setTag(topicViewHolder);
            } else if (convertViewType == TYPE_ROAM_MSG_RESULT) {
                roamMsgViewHolder = new RoamMsgHolder();
                resultView = mInflater.inflate(R.layout.global_search_roam_msg_search, null);
                roamMsgViewHolder.displayName = (TextView) resultView
                        .findViewById(R.id.tv_name);
                roamMsgViewHolder.memberCountText = (TextView) resultView.findViewById(
                        R.id.tv_memNum
                );
                roamMsgViewHolder.messageText = (TextView) resultView
                        .findViewById(R.id.tv_message);
                roamMsgViewHolder.timeText = (TextView) resultView
                        .findViewById(R.id.tv_lastMessageTime);
                roamMsgViewHolder.avatar = (ImageView) resultView
                        .findViewById(R.id.iv_avatar);
                divider = resultView.findViewById(R.id.item_divider);
                roamMsgViewHolder.divider = divider;
                resultView.setTag(roamMsgViewHolder);
            } else if (convertViewType == TYPE_ROAM_MSG_TAIL) {
                tailViewHolder = new TailHolder();
                resultView = mInflater.inflate(R.layout.global_search_roam_msg_tail, null);
                tailViewHolder.displayName = (TextView) resultView
                        .findViewById(R.id.separator);
                resultView.setTag(tailViewHolder);
            } else if (convertViewType == TYPE_EAPP) {
                eappHelper = new EappHolder();
                resultView = mInflater.inflate(R.layout.global_search_eapp_search, null);
                eappHelper.avatar = (ImageView) resultView.findViewById(R.id.iv_avatar);
                eappHelper.displayName = (TextView) resultView.findViewById(R.id.tv_name);
                eappHelper.messageText = (TextView) resultView.findViewById(R.id.tv_message);
                divider = resultView.findViewById(R.id.item_divider);
                eappHelper.divider = divider;
                eappHelper.downloadContainer =
                        (RelativeLayout) resultView.findViewById(R.id.download_layout);
                eappHelper.downloadLayout =
                        (RelativeLayout) resultView.findViewById(R.id.download_button);
                eappHelper.progressBar =
                        (ProgressBar) resultView.findViewById(R.id.express_download_progress);
                eappHelper.downloadInfoText =
                        (TextView) resultView.findViewById(R.id.express_download_info);
                eappHelper.downloadButton =
                        (Button) resultView.findViewById(R.id.express_download_btn);
                eappHelper.newBadge = (ImageView) resultView.findViewById(R.id.express_notification);
                // Lets the download-button listener and onDownloadClick reach this holder from the
                // button itself.
                eappHelper.downloadButton.setTag(eappHelper);
                resultView.setTag(eappHelper);
            } else if (convertViewType == TYPE_WEB) {
                webViewHolder = new WebViewHolder();
                resultView = mInflater.inflate(R.layout.global_search_web_view_item, null);
                // Points the adapter's single web-row reference at the new row, so the
                // page-finished callback sizes this one.
                webContainer = (RelativeLayout) resultView;
                webViewHolder.webContainer =
                        (RelativeLayout) webContainer.findViewById(R.id.globalSearchWebView);
                webViewHolder.separatorView = resultView.findViewById(R.id.separator_view);
                resultView.setTag(webViewHolder);

            } else if (convertViewType == TYPE_FILE) {
                fileHolder = new FileHolder();
                // Passing the parent with attach set to false keeps the layout's root params while
                // leaving the list view to add the row.
                resultView = mInflater.inflate(R.layout.global_search_file_item, parent, false);
                fileHolder.itemLayout = (RelativeLayout) resultView.findViewById(R.id.item_layout);
                fileHolder.iconImg = (IconRoundImageView) resultView.findViewById(R.id.item_icon);
                fileHolder.operationIcon = (ImageView) resultView.findViewById(R.id.item_operationable);
                fileHolder.nameText = (TextView) resultView.findViewById(R.id.item_name);
                fileHolder.fromText = (TextView) resultView.findViewById(R.id.item_upload);
                fileHolder.searchNameText = (TextView) resultView.findViewById(R.id.item_search_name);
                fileHolder.infoTxt = (TextView) resultView.findViewById(R.id.item_info);
                fileHolder.timeText = (TextView) resultView.findViewById(R.id.item_time);
                resultView.setTag(fileHolder);

            } else if (convertViewType == TYPE_HI_PHONE_CONTACT
                    || convertViewType == TYPE_LOCAL_PHONE_CONTACT) {
                phoneContactHolder = new PhoneContactHolder();
                resultView = mInflater.inflate(R.layout.global_search_phone_contact_item, parent, false);
                phoneContactHolder.headView = (CircleImageView) resultView
                        .findViewById(R.id.phone_contact_head);
                phoneContactHolder.nameText = (TextView) resultView
                        .findViewById(R.id.phone_contact_display_name);
                phoneContactHolder.phoneText = (TextView) resultView
                        .findViewById(R.id.phone_contact_phone_num);
                phoneContactHolder.callButton = (ImageView) resultView
                        .findViewById(R.id.phone_contact_call);
                resultView.setTag(phoneContactHolder);
            }
        } else {
            resultView = convertView;
            if (convertViewType == TYPE_FRIENDS) {
                friendViewHolder = (FriendHolder) resultView.getTag();
                divider = friendViewHolder.divider;
            } else if (convertViewType == TYPE_GROUPS
                    || convertViewType == TYPE_SEARCH_GROUPS) {
                groupViewHolder = (GroupHolder) resultView.getTag();
                divider = groupViewHolder.divider;
            } else if (convertViewType == TYPE_SEPARATOR) {
                separatorViewHolder = (SeparatorHolder) resultView.getTag();
                divider = separatorViewHolder.divider;
            } else if (convertViewType == TYPE_STAFF_HEADER) {
                staffHeaderViewHolder = (StaffHeaderHolder) resultView.getTag();
                divider = staffHeaderViewHolder.divider;
            } else if (convertViewType == TYPE_STAFFS || convertViewType == TYPE_MEETINGS) {
                staffViewHolder = (StaffHolder) resultView.getTag();
                divider = staffViewHolder.divider;
            } else if (convertViewType == TYPE_PUBLIC) {
                publicViewHolder = (PublicHolder) resultView.getTag();
                divider = publicViewHolder.divider;
            } else if (convertViewType == TYPE_TOPICS
                    || convertViewType == TYPE_SEARCH_TOPICS) {
                topicViewHolder = (TopicHolder) resultView.getTag();
                divider = topicViewHolder.divider;
            } else if (convertViewType == TYPE_ROAM_MSG_RESULT) {
                roamMsgViewHolder = (RoamMsgHolder) resultView.getTag();
                divider = roamMsgViewHolder.divider;
            } else if (convertViewType == TYPE_WEB) {
                webViewHolder = (WebViewHolder) resultView.getTag();
                // A recycled web row becomes the current one again.
                webContainer = (RelativeLayout) resultView;
            } else if (convertViewType == TYPE_ROAM_MSG_TAIL) {
                tailViewHolder = (TailHolder) resultView.getTag();
            } else if (convertViewType == TYPE_EAPP) {
                eappHelper = (EappHolder) resultView.getTag();
                divider = eappHelper.divider;
            } else if (convertViewType == TYPE_FILE) {
                fileHolder = (FileHolder) resultView.getTag();
            } else if (convertViewType == TYPE_HI_PHONE_CONTACT
                    || convertViewType == TYPE_LOCAL_PHONE_CONTACT) {
                phoneContactHolder = (PhoneContactHolder) resultView.getTag();
            }
        }

        // The extras map is a fresh copy on every bind. Later edits to the row map, such as those
        // from updateFriend, reach the holder only after the row is bound again. Separator rows
        // use SeparatorHolder, so null maps are never copied.
        Object tag = resultView.getTag();

        if (tag instanceof BaseHolder) {
            ((BaseHolder) tag).extras = new HashMap<String, String>(items.valueAt(position));
        }

        // Rebuilds the web view only for non-empty content that differs from lastWebContent. The
        // old view is removed, a new one is created and placed below the separator strip, and the
        // whole row stays hidden until the page-finished callback sizes it. The URL and HTML are
        // stored and an empty message is queued, so cookie setup and loading run later through the
        // handler.
        if (convertViewType == TYPE_WEB) {
            HashMap<String, String> map = items.valueAt(position);
            String content = map.get("content");
            final String url = map.get("url");
            if (!TextUtils.isEmpty(content)) {
                // Strips newlines before the comparison, so content that differs only in line
                // breaks counts as the same page.
                content = content.replace("\n", "");
            }
            if (!TextUtils.isEmpty(content) && !content.equals(lastWebContent)) {
                lastWebContent = content;
                RelativeLayout.LayoutParams params =
                        new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT
                        );
                try {
                    // Removes the previous web view if it is a child. Exceptions are only logged.
                    webViewHolder.webContainer.removeView(webView);
                } catch (Exception e) {
                    LogUtil.e("", "Exception", e);
                }
                // A new view is created for every content change rather than reloading the
                // previous one.
                webView = mController.createWebView(context, mController, null);
                if (isNotFirstItem(position)) {
                    webViewHolder.separatorView.setVisibility(View.VISIBLE);
                } else {
                    webViewHolder.separatorView.setVisibility(View.GONE);
                }
                // Rule 3 is RelativeLayout.BELOW, which places the web view under the separator
                // strip.
                params.addRule(3, webViewHolder.separatorView.getId());
                webViewHolder.webContainer.addView(webView, webViewHolder.webContainer.getChildCount(), params);
                webContainer.setVisibility(View.GONE);
                currentUrl = url;
                pendingHtml = content;
                // Hands the load to handleMessage through the handler.
                handler.sendEmptyMessage(0);
            }
            // Separator visibility is refreshed on every bind, because the same row can move
            // between first and later positions.
            if (webContainer != null && webViewHolder.separatorView != null) {
                if (isNotFirstItem(position)) {
                    webViewHolder.separatorView.setVisibility(View.VISIBLE);
                } else {
                    webViewHolder.separatorView.setVisibility(View.GONE);
                }
            }
        }

        if (convertViewType == TYPE_FRIENDS) {
            final HashMap<String, String> map = items.valueAt(position);
            // The row map must carry numeric _id, status and terminal_type values, or the parses
            // here throw.
            final long imId = Long.parseLong(map.get("_id"));
            final boolean isSpecialUser = FriendManager.getInstance().isSpecialFriend(imId);
            int status = Integer.parseInt(map.get(STATUS_KEY));
            // Forces status 5 whenever the app is not in its logged-in-ready state. loadFriendHead
            // dims the avatar for 5, and the icon lookup below also receives 5.
            status = HiApplication.getAppStatus2() != HiApplication.AppStatus.LOGIN_READLY ? 5 : status;
            final boolean isBlocked = ContactDataLogic.isBlocked(imId);
            final int terminal = Integer.parseInt(map.get(TERMINAL_TYPE_KEY));
            final String headMd5 = map.get(HEAD_MD5_KEY);
            final String matchIndex = map.get(HI_INDEX_KEY);
            final String matchFields = map.get(HI_FIELDS_KEY);
            final String[] indexes;
            final int indexCount;
            if (StringUtil2.isNotEmpty(matchIndex)) {
                indexes = matchIndex.split(":");
                indexCount = indexes.length;
            } else {
                indexCount = 0;
                indexes = null;
            }
            final String monickername = map.get("monickername");
            final String staffDetail = map.get("staff_detail");
            final String nickname = map.get("nickname");
            final String baiduId = map.get("baiduid");
            final String baiduIdWithPrefix =
                    HiApplication.context
                            .getResources()
                            .getString(R.string.global_search_baiduId_prefix) + baiduId;
            final String email = map.get(EMAIL_KEY);
            final String staffMobile = map.get(STAFF_MOBILE_KEY);
            final String staffTel = map.get(STAFF_TEL_KEY);
            final String personalComment = map.get(PERSONAL_COMMENT_KEY);
            final int baiduIdLength = HiApplication.context
                    .getResources()
                    .getString(R.string.global_search_baiduId_prefix)
                    .length();

            if (friendViewHolder.headView != null) {
                // bindFriendClick reads this tag when the head is tapped, so it must hold the
                // current row's imId.
                friendViewHolder.headView.setTag(R.id.tag_imageview_id, imId);
            }
            if (showStatusIcon) {
                if (friendViewHolder.statusIcon != null) {
                    friendViewHolder.statusIcon.setVisibility(View.VISIBLE);
                }
                loadFriendHead(friendViewHolder.headView, imId, headMd5, status, true);
            } else {
                if (friendViewHolder.statusIcon != null) {
                    friendViewHolder.statusIcon.setVisibility(View.GONE);
                }
                loadFriendHead(friendViewHolder.headView, imId, headMd5, 1, true);
            }
            // Special friends never show a status badge and always load the head with status 1, so
            // it is not dimmed unless the app is offline.
            if (isSpecialUser) {
                friendViewHolder.statusIcon.setVisibility(View.GONE);
                loadFriendHead(friendViewHolder.headView, imId, headMd5, 1, true);
            }
            int resource;
            // A blocked user gets the block icon, shown by the check below.
            if (isBlocked) {
                resource = R.drawable.iv_status_block;
            } else if (AccountUtil.getInstance().getCurrentUserId() == imId) {
                resource = FriendManager.getStatusIconRes(AccountUtil.getInstance().getCurrentUser().userStatus);
            } else {
                // With status 1, terminals 0, 1 and 2 show the online icon and terminal 4 shows
                // the phone icon. Every other case uses the icon for the status value itself.
                if ((terminal == 0 || terminal == 1) && status == 1) {
                    resource = R.drawable.iv_status_online;
                } else if (terminal == 4 && status == 1) {
                    resource = R.drawable.iv_status_phone;
                } else if (terminal == 2 && status == 1) {
                    resource = R.drawable.iv_status_online;
                } else {
                    resource = FriendManager.getStatusIconRes(status);
                }
            }
            // A zero resource means the status had no icon, so the offline icon is shown instead.
            if (resource != 0) {
                ImageLoader2.getInstance().displayImageRes(resource, friendViewHolder.statusIcon);
            } else {
                ImageLoader2.getInstance().displayImageRes(R.drawable.iv_status_offline, friendViewHolder.statusIcon);
            }
            // Records which field became the display name, trying monickername, then staff_detail,
            // then nickname, then baiduid. The match branches below compare against it to decide
            // whether the highlight goes on the name line or the signature line.
            String foreignWord = "";
            if (StringUtil2.isNotEmpty(monickername)) {
                foreignWord = "monickername";
                if (friendViewHolder.displayNameText != null) {
                    friendViewHolder.displayNameText.setText(monickername);
                } else {
                    LogUtil.e(TAG, "viewHolder.friendDisplayName is null.\nconvertView id is "
                            + resultView.getId() + ".\n" + "viewHolder.friendHead is "
                            + friendViewHolder.headView + ".\n"
                    );
                }
            } else if (StringUtil2.isNotEmpty(staffDetail)) {
                foreignWord = "staff_detail";
                if (friendViewHolder.displayNameText != null) {
                    friendViewHolder.displayNameText.setText(staffDetail);
                }
            } else if (StringUtil2.isNotEmpty(nickname)) {
                foreignWord = "nickname";
                if (friendViewHolder.displayNameText != null) {
                    friendViewHolder.displayNameText.setText(nickname);
                }
            } else {
                foreignWord = "baiduid";
                if (friendViewHolder.displayNameText != null) {
                    friendViewHolder.displayNameText.setText(baiduId);
                }
            }
            // A monickername match always highlights the name line, because a non-empty
            // monickername is always the field displayed. The personal comment, when present,
            // fills the signature line.
            if ("monickername".equals(matchFields)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        monickername
                );
                if (indexes != null) {
                    for (int i = 0; i < indexCount; i++) {
                        // Each range splits into start and end at the dash. Entries with fewer
                        // than two parts are skipped, and a non-numeric part throws
                        // NumberFormatException.
                        String[] splits = indexes[i].split("-");
                        if (splits.length >= 2) {
                            int start = Integer.valueOf(splits[0]);
                            int end = Integer.valueOf(splits[1]);
                            builder.setSpan(
                                    new ForegroundColorSpan(highlightColor),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            );
                        }
                    }
                }
                if (friendViewHolder.displayNameText != null) {
                    friendViewHolder.displayNameText.setText(builder);
                }
                if (StringUtil2.isNotEmpty(personalComment)) {
                    friendViewHolder.signatureText.setText(personalComment);
                    friendViewHolder.signatureText.setVisibility(View.VISIBLE);
                } else {
                    friendViewHolder.signatureText.setVisibility(View.GONE);
                }
            } else if ("staff_detail".equals(matchFields)) {
                // When staff_detail is also the field displayed, the name is highlighted and the
                // personal comment goes below. Otherwise the name stays as chosen above and the
                // highlighted staff_detail moves to the signature line.
                if (matchFields.equals(foreignWord)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            staffDetail
                    );
                    if (indexes != null) {
                        for (int i = 0; i < indexCount; i++) {
                            String[] splits = indexes[i].split("-");
                            if (splits.length >= 2) {
                                int start = Integer.valueOf(splits[0]);
                                int end = Integer.valueOf(splits[1]);
                                builder.setSpan(
                                        new ForegroundColorSpan(highlightColor),
                                        start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                                );
                            }
                        }
                    }
                    if (friendViewHolder.displayNameText != null) {
                        friendViewHolder.displayNameText.setText(builder);
                    }
                    if (StringUtil2.isNotEmpty(personalComment)) {
                        friendViewHolder.signatureText.setText(personalComment);
                        friendViewHolder.signatureText.setVisibility(View.VISIBLE);
                    } else {
                        friendViewHolder.signatureText.setVisibility(View.GONE);
                    }
                } else {
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            staffDetail
                    );
                    if (indexes != null) {
                        for (int i = 0; i < indexCount; i++) {
                            String[] splits = indexes[i].split("-");
                            if (splits.length >= 2) {
                                int start = Integer.valueOf(splits[0]);
                                int end = Integer.valueOf(splits[1]);
                                builder.setSpan(
                                        new ForegroundColorSpan(highlightColor),
                                        start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                                );
                            }
                        }
                    }
                    if (StringUtil2.isNotEmpty(builder.toString())) {
                        friendViewHolder.signatureText.setText(builder);
                        friendViewHolder.signatureText.setVisibility(View.VISIBLE);
                    } else {
                        friendViewHolder.signatureText.setVisibility(View.GONE);
                    }
                }
            } else if ("nickname".equals(matchFields)) {
                // Same rule as staff_detail: highlight the name if nickname was displayed,
                // otherwise show the highlighted nickname on the signature line.
                if (matchFields.equals(foreignWord)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            nickname
                    );
                    if (indexes != null) {
                        for (int i = 0; i < indexCount; i++) {
                            String[] splits = indexes[i].split("-");
                            if (splits.length >= 2) {
                                int start = Integer.valueOf(splits[0]);
                                int end = Integer.valueOf(splits[1]);
                                builder.setSpan(
                                        new ForegroundColorSpan(highlightColor),
                                        start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                                );
                            }
                        }
                    }
                    if (friendViewHolder.displayNameText != null) {
                        friendViewHolder.displayNameText.setText(builder);
                    }
                    if (StringUtil2.isNotEmpty(personalComment)) {
                        friendViewHolder.signatureText.setText(personalComment);
                        friendViewHolder.signatureText.setVisibility(View.VISIBLE);
                    } else {
                        friendViewHolder.signatureText.setVisibility(View.GONE);
                    }
                } else {
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            nickname
                    );
                    if (indexes != null) {
                        for (int i = 0; i < indexCount; i++) {
                            String[] splits = indexes[i].split("-");
                            if (splits.length >= 2) {
                                int start = Integer.valueOf(splits[0]);
                                int end = Integer.valueOf(splits[1]);
                                builder.setSpan(
                                        new ForegroundColorSpan(highlightColor),
                                        start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                                );
                            }
                        }
                    }
                    if (StringUtil2.isNotEmpty(builder.toString())) {
                        friendViewHolder.signatureText.setText(builder);
                        friendViewHolder.signatureText.setVisibility(View.VISIBLE);
                    } else {
                        friendViewHolder.signatureText.setVisibility(View.GONE);
                    }
                }
            } else if ("baiduid".equals(matchFields)) {
                if (matchFields.equals(foreignWord)) {
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            baiduId
                    );
                    if (indexes != null) {
                        for (int i = 0; i < indexCount; i++) {
                            String[] splits = indexes[i].split("-");
                            if (splits.length >= 2) {
                                final int start = Integer.valueOf(splits[0]);
                                final int end = Integer.valueOf(splits[1]);
                                builder.setSpan(
                                        new ForegroundColorSpan(highlightColor),
                                        start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                                );
                            }
                        }
                    }
                    if (friendViewHolder.displayNameText != null) {
                        friendViewHolder.displayNameText.setText(builder);
                    }
                    if (StringUtil2.isNotEmpty(personalComment)) {
                        friendViewHolder.signatureText.setText(personalComment);
                        friendViewHolder.signatureText.setVisibility(View.VISIBLE);
                    } else {
                        friendViewHolder.signatureText.setVisibility(View.GONE);
                    }
                    // For special users, the signature text becomes the prefixed id, while its
                    // visibility stays as set just above.
                    if (isSpecialUser) {
                        friendViewHolder.signatureText.setText(baiduIdWithPrefix);
                    }
                } else {
                    // The signature shows the prefix followed by the id, so each range is shifted
                    // by the prefix length. With a four-character prefix, for instance, range 0-3
                    // colours characters 4 to 6.
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            baiduIdWithPrefix
                    );
                    if (indexes != null) {
                        for (int i = 0; i < indexCount; i++) {
                            String[] splits = indexes[i].split("-");
                            if (splits.length >= 2) {
                                final int start = Integer.valueOf(splits[0]);
                                final int end = Integer.valueOf(splits[1]);
                                builder.setSpan(
                                        new ForegroundColorSpan(highlightColor),
                                        start + baiduIdLength, end + baiduIdLength,
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                                );
                            }
                        }
                    }
                    if (StringUtil2.isNotEmpty(builder.toString())) {
                        friendViewHolder.signatureText.setText(builder);
                        friendViewHolder.signatureText.setVisibility(View.VISIBLE);
                    } else {
                        friendViewHolder.signatureText.setVisibility(View.GONE);
                    }
                }
            } else if (matchFields.equals(EMAIL_KEY)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        email
                );
                if (indexes != null) {
                    for (int i = 0; i < indexCount; i++) {
                        String[] splits = indexes[i].split("-");
                        if (splits.length >= 2) {
                            final int start = Integer.valueOf(splits[0]);
                            final int end = Integer.valueOf(splits[1]);
                            builder.setSpan(
                                    new ForegroundColorSpan(highlightColor),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            );
                        }
                    }
                }
                if (StringUtil2.isNotEmpty(builder.toString())) {
                    friendViewHolder.signatureText.setText(builder);
                    friendViewHolder.signatureText.setVisibility(View.VISIBLE);
                } else {
                    friendViewHolder.signatureText.setVisibility(View.GONE);
                }
            } else if (matchFields.equals(PHONE_KEY)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        staffMobile
                );
                if (indexes != null) {
                    for (int i = 0; i < indexCount; i++) {
                        String[] splits = indexes[i].split("-");
                        if (splits.length >= 2) {
                            final int start = Integer.valueOf(splits[0]);
                            final int end = Integer.valueOf(splits[1]);
                            builder.setSpan(
                                    new ForegroundColorSpan(highlightColor),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            );
                        }
                    }
                }
                if (StringUtil2.isNotEmpty(builder.toString())) {
                    friendViewHolder.signatureText.setText(builder);
                    friendViewHolder.signatureText.setVisibility(View.VISIBLE);
                } else {
                    friendViewHolder.signatureText.setVisibility(View.GONE);
                }
            } else if (matchFields.equals(STAFF_TEL_KEY)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        staffTel
                );
                if (indexes != null) {
                    for (int i = 0; i < indexCount; i++) {
                        String[] splits = indexes[i].split("-");
                        if (splits.length >= 2) {
                            final int start = Integer.valueOf(splits[0]);
                            final int end = Integer.valueOf(splits[1]);
                            builder.setSpan(
                                    new ForegroundColorSpan(highlightColor),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            );
                        }
                    }
                }
                if (StringUtil2.isNotEmpty(builder.toString())) {
                    friendViewHolder.signatureText.setText(builder);
                    friendViewHolder.signatureText.setVisibility(View.VISIBLE);
                } else {
                    friendViewHolder.signatureText.setVisibility(View.GONE);
                }
            }

            // hideCallButton overrides everything else. Otherwise the icon is hidden only for
            // special friends and for the current user.
            if (hideCallButton) {
                friendViewHolder.phoneIcon.setVisibility(View.GONE);
            } else {
                if (isSpecialUser
                        || imId == AccountUtil.getInstance().getCurrentUserId()) {
                    friendViewHolder.phoneIcon.setVisibility(View.GONE);
                } else {
                    friendViewHolder.phoneIcon.setVisibility(View.VISIBLE);
                }
            }
            // The listener is recreated on every bind and captures this row's map and values, so a
            // recycled icon acts on the row it currently shows.
            friendViewHolder.phoneIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final String title =
                            context.getResources().getString(R.string.voice_call_dial);
                    final String item =
                            context.getResources().getString(R.string.voice_call_voip_menu_item);
                    final String lastItem =
                            context.getResources().getString(R.string.transfer_to_hibox_call);
                    final String importPhoneItem =
                            context.getString(R.string.vcard_export);
                    // Offering transfer needs both the hibox flag and the contact_selector_bottom
                    // switch.
                    final boolean canTransfer = EappManager.getInstance().isHiboxEnabled()
                            && EappManager2.getInstance().isSwitchOn("contact_selector_bottom");
                    String phone = "";
                    // The mobile number is preferred over the desk phone. Em tags and dashes are
                    // removed, so a value such as 12-34 wrapped in em tags becomes 1234.
                    if (StringUtil2.isNotEmpty(staffMobile)) {
                        phone = staffMobile.replace("<em>", "")
                                .replace("</em>", "")
                                .replace("-", "");
                    } else if (StringUtil2.isNotBlank(staffTel)) {
                        phone = staffTel.replace("<em>", "")
                                .replace("</em>", "")
                                .replace("-", "");
                    }
                    // Labels are joined with # and split back into dialog items, in this order:
                    // number, in-app call, transfer if allowed, export. Without a usable number,
                    // or with calls disabled, the list is the in-app call plus the optional
                    // transfer. A trailing # still gives a single item, because String.split drops
                    // trailing empty strings.
                    final StringBuilder menuBuilder = new StringBuilder();
                    if (callEnabled && StringUtil2.isNotEmpty(phone)) {
                        menuBuilder.append(phone).append("#").append(item).append("#");
                        if (canTransfer) {
                            menuBuilder.append(lastItem).append("#");
                        }
                        menuBuilder.append(importPhoneItem);
                    } else {
                        menuBuilder.append(item).append("#");
                        if (canTransfer) {
                            menuBuilder.append(lastItem);
                        }
                    }
                    final String[] items = menuBuilder.toString().split("#");
                    final String finalPhone = phone;
                    final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(
                                final AdapterView<?> parent, final View view, final int position,
                                final long id
                        ) {
                            // Search history is saved for every choice, before the chosen action
                            // runs.
                            SearchHistoryManager.getInstance().saveSearchHistory(map);
                            String txt = items[position];
                            // The tapped entry is matched by its text against each label in turn:
                            // in-app call, export, the number itself, then transfer.
                            if (txt.equals(item)) {
                                VoiceManager.getInstance().createDoubleCall(imId, 7);
                            } else if (txt.equals(importPhoneItem)) {
                                if (!TextUtils.isEmpty(finalPhone)) {
                                    try {
                                        // Builds the contact name from the same fields the row
                                        // chose from, passing 0 as the id.
                                        txt = Friend.buildDisplayName(
                                                (long) 0, monickername, staffDetail, "",
                                                nickname, baiduId
                                        );
                                        MiscUtils.showPhoneContactMenu(
                                                context, txt, txt, "", email, finalPhone,
                                                staffTel
                                        );
                                    } catch (final ActivityNotFoundException e) {
                                        LogUtil.e(TAG, "No Activity found to handle Intent.");
                                    } catch (final Exception e) {
                                        LogUtil.e(
                                                TAG, "Send save contacts request intent exceptions."
                                        );
                                    }
                                }
                            } else if (txt.equals(finalPhone)) {
                                VoiceManager.getInstance().dialSystemPhone(
                                        imId, 7, finalPhone
                                );
                            } else if (txt.equals(lastItem)) {
                                showTransferGuide(imId);
                            }
                        }
                    };
                    DialogManager.getInstance()
                            .showListDialog(context, title, items, listener);
                }
            });

            friendViewHolder.id = imId;
            friendViewHolder.type = "friends";
            friendViewHolder.headUrl = headMd5;
        } else if (convertViewType == TYPE_SEARCH_GROUPS) {
            HashMap<String, String> map = items.valueAt(position);
            // The map must carry numeric _id and match_level values here.
            final long gid = Long.parseLong(map.get("_id"));
            final String name = map.get("group_name");
            final String headUrl = map.get("picmd5");
            final String matchMember = map.get("match_member");
            final int matchLevel = Integer.parseInt(map.get("match_level"));
            final Group group = GroupManager.getInstance().getGroup(gid);
            // The flag shows only when the group is known locally and its corp id is positive.
            if (group != null && group.corpId > 0) {
                groupViewHolder.nameText.setCompoundDrawables(
                        null, null, flagDrawable, null
                );
            } else {
                groupViewHolder.nameText.setCompoundDrawables(null, null, null, null);
            }

            if (groupViewHolder.headView != null) {
                groupViewHolder.headView.setTag(R.id.tag_imageview_id, gid);
            }
            // The click listener reads the gid from the tag set just above, and ignores 0 and
            // 1001.
            bindGroupClick(groupViewHolder.headView, gid);
            final String picUrl = Group.buildHeadUrl(headUrl);
            // Gid 1001 gets a fixed icon and a name highlighted from the match ranges, instead of
            // the em-tag highlighting used for other groups, and it shows no signature.
            if (gid == 1001) {
                groupViewHolder.headView.setImageResource(R.drawable.ic_conversation_assistant);
                // 匹配列获得的索引
                final String[] indexes;
                // 匹配的个数
                final int indexCount;
                final String matchIndex = map.get(HI_INDEX_KEY);
                if (StringUtil2.isNotEmpty(matchIndex)) {
                    indexes = matchIndex.split(":");
                    indexCount = indexes.length;
                } else {
                    indexes = null;
                    indexCount = 0;
                }
                SpannableStringBuilder builder = new SpannableStringBuilder(name);
                if (indexes != null) {
                    for (int i = 0; i < indexCount; i++) {
                        String[] splits = indexes[i].split("-");
                        if (splits.length >= 2) {
                            int start = Integer.valueOf(splits[0]);
                            int end = Integer.valueOf(splits[1]);
                            builder.setSpan(
                                    new ForegroundColorSpan(highlightColor),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            );
                        }
                    }
                }
                groupViewHolder.nameText.setText(builder);
                groupViewHolder.signatureText.setVisibility(View.GONE);
            } else {
                // Other groups get em-tag highlighting in the name, and the signature explains the
                // match. Level 100 means the gid matched, so the number after the label is
                // coloured; otherwise matched members are listed, or the plain gid when there are
                // none.
                GlobalSearchAdapter.loadGroupHead(gid, picUrl, SearchResultConverter.highlightEmTags(name).toString(), groupViewHolder.headView);
                groupViewHolder.nameText.setText(SearchResultConverter.highlightEmTags(name));
                groupViewHolder.signatureText.setVisibility(View.VISIBLE);
                switch (matchLevel) {
                    case 100:
                        // 搜索gid
                        String preSign = "群号码：";
                        SpannableStringBuilder builder = new SpannableStringBuilder(preSign);
                        // The label's length marks where the gid begins, so only the number is
                        // coloured.
                        int lengthPre = builder.length();
                        builder.append(String.valueOf(gid));
                        builder
                                .setSpan(
                                        new ForegroundColorSpan(highlightColor),
                                        lengthPre, builder.length(),
                                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                                );
                        groupViewHolder.signatureText.setText(builder);
                        break;
                    default:
                        // 群成员
                        if (StringUtil2.isNotBlank(matchMember)) {
                            preSign = "群成员：";
                            builder = new SpannableStringBuilder(preSign);
                            builder.append(SearchResultConverter.highlightEmTags(matchMember));
                            groupViewHolder.signatureText.setText(builder);
                        } else { // 搜索默认，不协色展示gid
                            groupViewHolder.signatureText.setText("群号码：" + gid);
                        }
                        break;
                }
            }
            groupViewHolder.id = gid;
            groupViewHolder.type = "search_groups";
        } else if (convertViewType == TYPE_GROUPS) {
            // Local group result. The name line shows the remark when present, else the group
            // name, and match_fields picks what is highlighted and where.
            HashMap<String, String> map = items.valueAt(position);
            final long gid = Long.parseLong(map.get("_id"));
            final Group group = GroupManager.getInstance().getGroup(gid);
            if (group != null && group.corpId > 0) {
                groupViewHolder.nameText.setCompoundDrawables(
                        null, null, flagDrawable, null
                );
            } else {
                groupViewHolder.nameText.setCompoundDrawables(null, null, null, null);
            }
            final String gidWithPrefix =
                    HiApplication.context.getResources().getString(R.string.global_search_gid_prefix)
                            + gid;
            final String matchFields = map.get(HI_FIELDS_KEY);
            final String matchIndex = map.get(HI_INDEX_KEY);
            final int gidLength = HiApplication.context.getResources()
                    .getString(R.string.global_search_gid_prefix)
                    .length();
            final String[] indexes;
            final int indexCount;
            if (StringUtil2.isNotEmpty(matchIndex)) {
                indexes = matchIndex.split(":");
                indexCount = indexes.length;
            } else {
                indexCount = 0;
                indexes = null;
            }
            final String remark = map.get("remark");
            final String name = map.get("group_name");
            final String headUrl = map.get(HEAD_KEY);
            final String bulletin = map.get("bulletin");

            if (groupViewHolder.headView != null) {
                groupViewHolder.headView.setTag(R.id.tag_imageview_id, gid);
            }
            bindGroupClick(groupViewHolder.headView, gid);
            final String picUrl = Group.buildHeadUrl(headUrl);

            final String displayName = Group.getDisplayName(remark, name);

            if (gid == 1001) {
                groupViewHolder.headView.setImageResource(R.drawable.ic_conversation_assistant);
            } else {
                GlobalSearchAdapter.loadGroupHead(gid, picUrl, displayName, groupViewHolder.headView);
            }
            // If both remark and name are empty, the name line keeps the text from the view's
            // previous row.
            if (StringUtil2.isNotEmpty(remark)) {
                groupViewHolder.nameText.setText(remark);
            } else if (StringUtil2.isNotEmpty(name)) {
                groupViewHolder.nameText.setText(name);
            }
            // A remark match highlights the name line and shows the bulletin, when present, as the
            // signature.
            if ("remark".equals(matchFields)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        remark
                );
                if (indexes != null) {
                    for (int i = 0; i < indexCount; i++) {
                        String[] splits = indexes[i].split("-");
                        if (splits.length >= 2) {
                            int start = Integer.valueOf(splits[0]);
                            int end = Integer.valueOf(splits[1]);
                            builder.setSpan(
                                    new ForegroundColorSpan(highlightColor),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            );
                        }
                    }
                }
                groupViewHolder.nameText.setText(builder);
                if (StringUtil2.isNotEmpty(bulletin)) {
                    groupViewHolder.signatureText.setText(bulletin);
                    groupViewHolder.signatureText.setVisibility(View.VISIBLE);
                } else {
                    groupViewHolder.signatureText.setVisibility(View.GONE);
                }
            } else if ("group_name".equals(matchFields)
                    && StringUtil2.isNotEmpty(remark)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        name
                );
                if (indexes != null) {
                    for (int i = 0; i < indexCount; i++) {
                        String[] splits = indexes[i].split("-");
                        if (splits.length >= 2) {
                            int start = Integer.valueOf(splits[0]);
                            int end = Integer.valueOf(splits[1]);
                            builder.setSpan(
                                    new ForegroundColorSpan(highlightColor),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            );
                        }
                    }
                }
                if (StringUtil2.isNotEmpty(builder.toString())) {
                    groupViewHolder.signatureText.setText(builder);
                    groupViewHolder.signatureText.setVisibility(View.VISIBLE);
                } else {
                    groupViewHolder.signatureText.setVisibility(View.GONE);
                }
            } else if ("group_name".equals(matchFields)
                    && StringUtil2.isNull(remark)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        name
                );
                if (indexes != null) {
                    for (int i = 0; i < indexCount; i++) {
                        String[] splits = indexes[i].split("-");
                        if (splits.length >= 2) {
                            int start = Integer.valueOf(splits[0]);
                            int end = Integer.valueOf(splits[1]);
                            builder.setSpan(
                                    new ForegroundColorSpan(highlightColor),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            );
                        }
                    }
                }
                groupViewHolder.nameText.setText(builder);
                if (StringUtil2.isNotEmpty(bulletin)) {
                    groupViewHolder.signatureText.setText(bulletin);
                    groupViewHolder.signatureText.setVisibility(View.VISIBLE);
                } else {
                    groupViewHolder.signatureText.setVisibility(View.GONE);
                }
            } else if ("_id".equals(matchFields)) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        String.valueOf(gidWithPrefix)
                );
                if (indexes != null) {
                    for (int i = 0; i < indexCount; i++) {
                        String[] splits = indexes[i].split("-");
                        if (splits.length >= 2) {
                            final int start = Integer.valueOf(splits[0]);
                            final int end = Integer.valueOf(splits[1]);
                            builder.setSpan(
                                    new ForegroundColorSpan(highlightColor),
                                    start + gidLength, end + gidLength,
                                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            );
                        }
                    }
                }
                if (StringUtil2.isNotEmpty(builder.toString())) {
                    groupViewHolder.signatureText.setText(builder);
                    groupViewHolder.signatureText.setVisibility(View.VISIBLE);
                } else {
                    groupViewHolder.signatureText.setVisibility(View.GONE);
                }
            }

            groupViewHolder.id = gid;
            groupViewHolder.type = "groups";
            groupViewHolder.headUrl = picUrl;
        } else if (convertViewType == TYPE_SEPARATOR) {
            // The top separator strip is hidden only when the divider is the first row.
            if (isNotFirstItem(position)) {
                separatorViewHolder.separatorView.setVisibility(View.VISIBLE);
            } else {
                separatorViewHolder.separatorView.setVisibility(View.GONE);
            }
            HashMap<String, String> map = items.valueAt(position);
            if (map != null) {
                if ("type_friends_divide".equals(
                        map.get("match_TYPE")
                )) {
                    separatorViewHolder.titleText.setText(R.string.search_contact_txt);
                    separatorViewHolder.rightText.setVisibility(View.GONE);
                } else if ("type_groups_divide".equals(
                        map.get("match_TYPE")
                )) {
                    separatorViewHolder.titleText.setText(R.string.tab_group);
                    separatorViewHolder.rightText.setVisibility(View.GONE);
                } else if ("type_recent_divide".equals(
                        map.get("match_TYPE")
                )) {
                    separatorViewHolder.titleText.setText(R.string.search_global_label);
                    separatorViewHolder.rightText.setVisibility(View.GONE);
                } else if (STAFF_SEPARATOR_DIVIDE.equals(
                        map.get("match_TYPE")
                )) {
                    // The staff divider also shows a limit hint on the right when the row carries
                    // max_result_count.
                    separatorViewHolder.titleText.setText(R.string.title_activity_bdstaff2);
                    String hintForMaxResult =
                            items.valueAt(position)
                                    .get("max_result_count");
                    if (hintForMaxResult != null) {
                        separatorViewHolder.rightText.setVisibility(View.VISIBLE);
                        separatorViewHolder.rightText.setText(
                                String.format(
                                        context.getString(R.string.bdstaff_search_max_hint),
                                        hintForMaxResult
                                )
                        );
                    } else {
                        separatorViewHolder.rightText.setVisibility(View.GONE);
                    }

                } else if ("type_topics_divide".equals(
                        map.get("match_TYPE")
                )) {
                    separatorViewHolder.titleText.setText(R.string.tab_topic);
                    separatorViewHolder.rightText.setVisibility(View.GONE);
                } else if (PUBLIC_SEPARATOR_DIVIDE.equals(
                        map.get("match_TYPE")
                )) {
                    separatorViewHolder.titleText.setText(R.string.tab_public);
                    separatorViewHolder.rightText.setVisibility(View.GONE);
                } else if ("type_web_divide".equals(
                        map.get("match_TYPE")
                )) {
                    separatorViewHolder.titleText.setText("阿拉丁搜索");
                    separatorViewHolder.rightText.setVisibility(View.GONE);
                } else if ("type_roam_msg_divide_begin".equals(
                        map.get("match_TYPE")
                )) {
                    separatorViewHolder.titleText.setText(R.string.roam_msg_search_chat_history);
                    separatorViewHolder.rightText.setVisibility(View.GONE);
                } else if ("type_eapp_divide".equals(
                        map.get("match_TYPE")
                )) {
                    // On the app search screen the app divider shows how many app rows are loaded,
                    // counted by countEappItems.
                    if (context instanceof GlobalSearchEappActivity) {
                        separatorViewHolder.titleText.setText(context.getString(R.string.eapp_search_num, countEappItems()));
                    } else {
                        separatorViewHolder.titleText.setText(R.string.tab_eapp);
                    }
                    separatorViewHolder.rightText.setVisibility(View.GONE);
                } else if (MEETING_SEPARATOR_DIVIDE.equals(
                        map.get("match_TYPE")
                )) {
                    separatorViewHolder.titleText.setText(R.string.meeting_search_devide);
                    separatorViewHolder.rightText.setVisibility(View.GONE);
                } else if (HI_PHONE_CONTACT_SEPARATOR_DIVIDE.equals(map.get("match_TYPE"))) {
                    separatorViewHolder.titleText.setText(R.string.phone_contact_title);
                    separatorViewHolder.rightText.setVisibility(View.GONE);
                } else if (LOCAL_PHONE_CONTACT_SEPARATOR_DIVIDE.equals(map.get("match_TYPE"))) {
                    separatorViewHolder.titleText.setText(R.string.local_phone_num);
                    separatorViewHolder.rightText.setVisibility(View.GONE);
                }
            } else {
                separatorViewHolder.titleText.setText("");
            }
        } else if (convertViewType == TYPE_STAFF_HEADER) {
            HashMap<String, String> map = items.valueAt(position);
            staffHeaderViewHolder.nameText.setText(SearchResultConverter.highlightEmTags(map.get(NAME_KEY)));
            staffHeaderViewHolder.deptText.setText(SearchResultConverter.highlightEmTags(map.get(DEPT_KEY)));
            staffHeaderViewHolder.emailText.setText(SearchResultConverter.highlightEmTags(map.get(EMAIL_KEY)));

            final String mobile = map.get(MOBILE_KEY);
            // The call button is shown and wired only when a mobile number exists; otherwise it is
            // hidden, disabled and its listener removed.
            if (mobile != null && mobile.length() > 0) {
                staffHeaderViewHolder.callButton.setVisibility(View.VISIBLE);
                staffHeaderViewHolder.callButton.setEnabled(true);
                staffHeaderViewHolder.callButton.setClickable(true);
                staffHeaderViewHolder.callButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        ActionLogUtil.logStaffPhoneClick();
                        SystemIntentUtil.dial(context, mobile);
                    }
                });
            } else {
                staffHeaderViewHolder.callButton.setVisibility(View.GONE);
                staffHeaderViewHolder.callButton.setEnabled(false);
                staffHeaderViewHolder.callButton.setClickable(false);
                staffHeaderViewHolder.callButton.setOnClickListener(null);
            }
            // The map must carry a numeric uid.
            staffHeaderViewHolder.id = Long.parseLong(map.get("uid"));
            staffHeaderViewHolder.type = "staffs";
        } else if (convertViewType == TYPE_MEETINGS) {
            HashMap<String, String> map = items.valueAt(position);
            final long meetingId = Long.parseLong(map.get("_id"));
            // A missing imid becomes "0", which bindCallMenu treats as having no in-app account.
            final String imid_string =
                    StringUtil2.isNull(map.get("imid"))
                            ? "0" : map.get("imid");
            final long imid = Long.parseLong(imid_string);
            final String name = map.get(NAME_KEY);
            final String address = map.get("address");
            final String phone = map.get(PHONE_KEY);

            staffViewHolder.headView.setImageResource(R.drawable.meeting_head);
            staffViewHolder.nameText.setText(SearchResultConverter.highlightEmTags(name));
            staffViewHolder.emailText.setText(SearchResultConverter.highlightEmTags(address));

            // The call button shows when there is a phone number or a positive imid. bindCallMenu
            // receives false, so meeting menus never offer export.
            if (!StringUtil2.isNotBlank(phone) && imid <= 0) {
                staffViewHolder.callButton.setVisibility(View.GONE);
            } else {
                staffViewHolder.callButton.setVisibility(View.VISIBLE);
                bindCallMenu(imid, map, staffViewHolder, false);
            }
            staffViewHolder.id = meetingId;
            staffViewHolder.type = "meetings";
        } else if (convertViewType == TYPE_STAFFS) {
            HashMap<String, String> map = items.valueAt(position);
            // Staff rows always show the call button, and bindCallMenu receives true, so export is
            // offered whenever a number is available.
            final long uid = Long.parseLong(map.get("uid"));
            staffViewHolder.nameText.setText(SearchResultConverter.highlightEmTags(map.get(NAME_KEY)));
            staffViewHolder.deptText.setText(SearchResultConverter.highlightEmTags(map.get(DEPT_KEY)));
            staffViewHolder.emailText.setText(SearchResultConverter.highlightEmTags(map.get(EMAIL_KEY)));

            ImageLoader.getInstance().displayStaffHead(map.get("headUrl"), staffViewHolder.headView);
            staffViewHolder.callButton.setVisibility(View.VISIBLE);
            staffViewHolder.callButton.setEnabled(true);
            staffViewHolder.callButton.setClickable(true);

            bindCallMenu(uid, map, staffViewHolder, true);
            staffViewHolder.id = uid;
            staffViewHolder.staffName = map.get(NAME_KEY);
            staffViewHolder.baiduId = map.get("username");
            staffViewHolder.staffHeadUrl = map.get("headUrl");
            staffViewHolder.type = "staffs";
            staffViewHolder.headUrl = map.get("headUrl");
        } else if (convertViewType == TYPE_PUBLIC) {
            HashMap<String, String> map = items.valueAt(position);

            final String[] indexes;
            final int indexCount;
            final String matchIndex = map.get(HI_INDEX_KEY);
            if (StringUtil2.isNotEmpty(matchIndex)) {
                indexes = matchIndex.split(":");
                indexCount = indexes.length;
            } else {
                indexCount = 0;
                indexes = null;
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(
                    map.get(NAME_KEY)
            );
            if (indexes != null) {
                for (int i = 0; i < indexCount; i++) {
                    String[] splits = indexes[i].split("-");
                    if (splits.length >= 2) {
                        final int start = Integer.valueOf(splits[0]);
                        final int end = Integer.valueOf(splits[1]);
                        builder.setSpan(
                                new ForegroundColorSpan(highlightColor),
                                start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        );
                    }
                }
            }
            final String corpId = map.get("corp_id");
            // The enterprise flag shows when corp_id parses to a positive number; an empty value
            // hides it.
            if (!TextUtils.isEmpty(corpId) && Long.parseLong(corpId) > 0) {
                publicViewHolder.eflagIcon.setVisibility(View.VISIBLE);
            } else {
                publicViewHolder.eflagIcon.setVisibility(View.GONE);
            }

            publicViewHolder.nameText.setText(builder);

            final String picUrl = map.get("head_url");
            publicViewHolder.headView.setAlpha(255);
            ImageLoader.getInstance().displayPublicHead(picUrl, publicViewHolder.headView);
            publicViewHolder.id = Long.parseLong(map.get("_id"));
            publicViewHolder.type = "public";
            publicViewHolder.headUrl = picUrl;
        } else if (convertViewType == TYPE_ROAM_MSG_RESULT) {
            HashMap<String, String> map = items.valueAt(position);
            final String count = map.get("count");
            final int chatType = Integer.valueOf(map.get("type"));
            final String head = map.get(HEAD_KEY);
            final String name = map.get(NAME_KEY);
            // A count of exactly "1" means a single message: its body and date are shown and its
            // message ids are stored, so msgId2 and s_basemsgid must then be numeric. Any other
            // count shows a related-messages summary and clears the time.
            if ("1".equals(count)) {
                final String msgTime = map.get("msgTime");
                final String msgId2 = map.get("s_msgid2");
                final String baseMsgId = map.get("s_basemsgid");
                final String body = map.get("body");
                roamMsgViewHolder.msgId2 = Long.valueOf(msgId2);
                roamMsgViewHolder.baseMsgId = Long.valueOf(baseMsgId);
                roamMsgViewHolder.messageText.setText(SearchResultConverter.highlightEmTagsStripped(body));
                if (!TextUtils.isEmpty(msgTime)) {
                    roamMsgViewHolder.timeText.setText(
                            DateUtil.formatDate(Long.valueOf(msgTime), "yyyy-MM-dd")
                    );
                }
            } else {
                final String srcBody =
                        String.format(
                                context.getString(R.string.roam_msg_search_related_msg),
                                count
                        );
                if (!TextUtils.isEmpty(srcBody)) {
                    roamMsgViewHolder.messageText.setText(srcBody);
                }
                roamMsgViewHolder.timeText.setText("");
            }
            roamMsgViewHolder.chatType = chatType;
            // The chat type picks the key and the head loader: suid for one-to-one chats, gid with
            // an optional enterprise flag for groups, and gid with a member count for anything
            // else.
            if (chatType == 0) {
                final String suid = map.get(SUID_KEY);
                roamMsgViewHolder.imid = Long.valueOf(suid);
                ImageLoader2
                        .getInstance()
                        .displayHead(head, R.drawable.default_headicon_online,
                                roamMsgViewHolder.avatar, Long.valueOf(suid), true, "friends"
                        );
                roamMsgViewHolder.chatId = suid;
                roamMsgViewHolder.displayName.setCompoundDrawables(null, null, null, null);
                roamMsgViewHolder.memberCountText.setText("");
            } else if (chatType == 1) {
                final String gid = map.get("gid");
                roamMsgViewHolder.imid = Long.valueOf(gid);
                roamMsgViewHolder.chatId = gid;

                final String corp_id = map.get(CORP_ID_KEY);
                if (TextUtils.isEmpty(corp_id)) {
                    roamMsgViewHolder.displayName.setCompoundDrawables(null, null, null, null);
                } else {
                    // The corp id is parsed as an int here, so it must fit in that range.
                    if (Integer.valueOf(corp_id) > 0) {
                        roamMsgViewHolder.displayName.setCompoundDrawables(
                                null, null, flagDrawable, null
                        );
                    } else {
                        roamMsgViewHolder.displayName.setCompoundDrawables(null, null, null, null);
                    }
                }

                loadGroupHead(Long.valueOf(gid), head, name, roamMsgViewHolder.avatar);
                roamMsgViewHolder.memberCountText.setText("");
            } else {
                final String gid = map.get("gid");
                roamMsgViewHolder.imid = Long.valueOf(gid);
                roamMsgViewHolder.chatId = gid;

                final String nowNumStr = map.get(NOW_NUM_KEY);
                // Shows the topic's member count in parentheses, for example "(12)" for now_num
                // 12.
                roamMsgViewHolder.memberCountText.setText("(" + nowNumStr + ")");
                loadTopicHead(roamMsgViewHolder.avatar, Long.valueOf(gid), head);

                final Topic topic = TopicManager.getInstance().getTopic(Long.parseLong(gid));
                if (topic != null && topic.corpId > 0) {
                    roamMsgViewHolder.displayName.setCompoundDrawables(
                            null, null, flagDrawable, null
                    );
                } else {
                    roamMsgViewHolder.displayName.setCompoundDrawables(null, null, null, null);
                }
            }
            // An empty name leaves the display name from the view's previous row.
            if (!TextUtils.isEmpty(name)) {
                roamMsgViewHolder.displayName.setText(name);
            }
            roamMsgViewHolder.type = "roam_msg";
            roamMsgViewHolder.name = name;
            roamMsgViewHolder.count = count;
            roamMsgViewHolder.query = map.get("query");
        } else if (convertViewType == TYPE_ROAM_MSG_TAIL) {
            HashMap<String, String> map = items.valueAt(position);
            tailViewHolder.loadMoreType =
                    map.get("match_load_more_type");
        } else if (convertViewType == TYPE_EAPP) {
            HashMap<String, String> map = items.valueAt(position);
            if (map != null) {
                // The avatar opens the app's detail screen and shows its logo, whatever screen
                // hosts the list.
                bindEappClick(
                        eappHelper.avatar, eappHelper.newBadge, map.get("logo"),
                        map.get("id")
                );
                eappHelper.messageText.setText(map.get("desc"));
                String indexKey = map.get(HI_INDEX_KEY);
                String[] indexes = null;
                int indexLength = 0;
                if (!TextUtils.isEmpty(indexKey)) {
                    indexes = indexKey.split(":");
                    indexLength = indexes.length;
                }
                final String name = map.get(NAME_KEY);
                eappHelper.id = map.get("id");
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        name
                );
                if (indexes != null) {
                    for (int i = 0; i < indexLength; i++) {
                        String[] splits = indexes[i].split("-");
                        if (splits.length >= 2) {
                            final int start = Integer.valueOf(splits[0]);
                            final int end = Integer.valueOf(splits[1]);
                            if (end > name.length()) // fix index out bound
                            {
                                // break ends the loop, so ranges after an out-of-bounds one are
                                // skipped even if they fit.
                                break;
                            }
                            builder.setSpan(
                                    new ForegroundColorSpan(highlightColor),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            );
                        }
                    }
                }
                eappHelper.displayName.setText(builder);
                // The download area and the row click listener are set up only on the app search
                // screen with hibox enabled.
                if (context instanceof GlobalSearchEappActivity
                        && EappManager.getInstance().isHiboxEnabled()) {
                    eappHelper.downloadContainer.setVisibility(View.VISIBLE);
                    // The cached entity must exist, because its agent id and flags are read
                    // without a null check.
                    final EappEntity mEappEntity =
                            EappCache.getInstance().get(
                                    eappHelper.id
                            );
                    DownloadProgress task =
                            EappDownloadManager.getInstance().getActiveEapp(
                                    mEappEntity.getAgentId()
                            );
                    if (mEappEntity.isNew()) {
                        eappHelper.newBadge.setVisibility(View.VISIBLE);
                    } else {
                        eappHelper.newBadge.setVisibility(View.GONE);
                    }
                    // An active download shows the progress bar and info text with the current
                    // progress, and hides the button.
                    if (task != null) {
                        eappHelper.downloadButton.setVisibility(View.GONE);
                        eappHelper.downloadLayout.setVisibility(View.VISIBLE);
                        eappHelper.progressBar.setProgress(task.getProgress());
                        eappHelper.progressBar.setVisibility(View.VISIBLE);
                        eappHelper.downloadInfoText.setVisibility(View.VISIBLE);
                    } else {
                        // A non-common app shows an enabled button. A common app hides the whole
                        // download area and disables the button.
                        if (!mEappEntity.isCommon()) {
                            eappHelper.progressBar.setVisibility(View.GONE);
                            eappHelper.downloadInfoText.setVisibility(View.GONE);
                            eappHelper.downloadLayout.setVisibility(View.GONE);
                            eappHelper.downloadButton.setVisibility(View.VISIBLE);
                            eappHelper.downloadButton
                                    .setText(R.string.eapp_hidden);
                            eappHelper.downloadButton.setEnabled(true);
                        } else {
                            eappHelper.progressBar.setVisibility(View.GONE);
                            eappHelper.downloadInfoText.setVisibility(View.GONE);
                            eappHelper.downloadLayout.setVisibility(View.GONE);
                            eappHelper.downloadButton.setVisibility(View.GONE);
                            eappHelper.downloadButton.setText(R.string.eapp_added);
                            eappHelper.downloadButton.setEnabled(false);
                        }
                    }
                    final EappHolder holder = eappHelper;
                    resultView.setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(final View v) {
                                    // Clears the new flag in memory and hides the badge, then
                                    // forwards the tap with the position captured at bind time.
                                    mEappEntity.setNew(false);
                                    holder.newBadge
                                            .setVisibility(View.GONE);
                                    actionListener.onRowClick(v, position);
                                }
                            });
                    eappHelper.downloadButton
                            .setOnClickListener(
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(final View v) {
                                            actionListener.onDownloadClick(v, position);
                                        }
                                    });
                }
            }
        } else if (convertViewType == TYPE_SEARCH_TOPICS) {
            HashMap<String, String> map = items.valueAt(position);
            // The map must carry a numeric _id here.
            final long tid = Long.parseLong(map.get("_id"));
            final String name = map.get(NAME_KEY);
            final String headUrl = map.get("picmd5");
            final String matchMember = map.get("match_member");

            final Topic topic =
                    TopicManager.getInstance().getTopic(
                            Long.parseLong(map.get("_id"))
                    );
            if (topic != null && topic.corpId > 0) {
                topicViewHolder.nameText.setCompoundDrawables(null, null, flagDrawable, null);
            } else {
                topicViewHolder.nameText.setCompoundDrawables(null, null, null, null);
            }

            if (topicViewHolder.headView != null) {
                topicViewHolder.headView.setTag(R.id.tag_imageview_id, tid);
            }
            loadTopicHeadWithListener(
                    topicViewHolder.headView, tid, headUrl,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Reads the tid from the tag set above; a tag of 0 does nothing.
                            final long id = (long) v.getTag(R.id.tag_imageview_id);
                            if (id == 0) {
                                return;
                            }
                            Intent intent = new Intent(context, TopicData.class);
                            intent.putExtra("im_id", id);
                            context.startActivity(intent);
                        }
                    }
            );
            topicViewHolder.nameText.setText(SearchResultConverter.highlightEmTags(name));
            if (StringUtil2.isNotBlank(matchMember)) {
                String preSign = "成员：";
                SpannableStringBuilder builder = new SpannableStringBuilder(preSign);
                builder.append(SearchResultConverter.highlightEmTags(matchMember));
                topicViewHolder.signatureText.setText(builder);
                topicViewHolder.signatureText.setVisibility(View.VISIBLE);
            } else {
                topicViewHolder.signatureText.setVisibility(View.GONE);
            }
            topicViewHolder.id = tid;
            topicViewHolder.type = "search_topics";
        } else if (convertViewType == TYPE_TOPICS) {
            HashMap<String, String> map = items.valueAt(position);
            final long tid = Long.parseLong(map.get("_id"));
            // When present, the member display name is shown with a prefix on the signature line.
            final String tidStr = map.get("topic_member_display_name");
            final String tidStrWithPrefix;
            if (StringUtil2.isNotEmpty(tidStr)) {
                tidStrWithPrefix =
                        HiApplication.context
                                .getResources().getString(R.string.global_search_tid_prefix)
                                + tidStr;
            } else {
                tidStrWithPrefix = "";
            }
            final String matchIndex = map.get(HI_INDEX_KEY);
            final String[] indexes;
            final int indexCount;
            if (StringUtil2.isNotEmpty(matchIndex)) {
                indexes = matchIndex.split(":");
                indexCount = indexes.length;
            } else {
                indexCount = 0;
                indexes = null;
            }
            final String tidMatchIndex = map.get("topic_member_match_indexs");
            final String[] tidIndexes;
            final int tidIndexCount;
            if (StringUtil2.isNotEmpty(tidMatchIndex)) {
                tidIndexes = tidMatchIndex.split(":");
                tidIndexCount = tidIndexes.length;
            } else {
                tidIndexCount = 0;
                tidIndexes = null;
            }
            final String name = map.get(NAME_KEY);
            final String headUrl = map.get(HEAD_KEY);
            final int tidLength = HiApplication.context
                    .getResources().getString(R.string.global_search_tid_prefix)
                    .length();

            if (topicViewHolder.headView != null) {
                topicViewHolder.headView.setTag(R.id.tag_imageview_id, tid);
            }
            loadTopicHeadWithListener(
                    topicViewHolder.headView, tid, headUrl,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            final long id = (long) v.getTag(R.id.tag_imageview_id);
                            if (id == 0) {
                                return;
                            }
                            Intent intent = new Intent(context, TopicData.class);
                            intent.putExtra("im_id", id);
                            context.startActivity(intent);
                        }
                    }
            );
            // Name ranges come from match_indexs; without them the name is shown plain.
            if (indexes != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        name
                );
                for (int i = 0; i < indexCount; i++) {
                    String[] splits = indexes[i].split("-");
                    if (splits.length >= 2) {
                        int start = Integer.valueOf(splits[0]);
                        int end = Integer.valueOf(splits[1]);
                        builder.setSpan(
                                new ForegroundColorSpan(highlightColor),
                                start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        );
                    }
                }
                topicViewHolder.nameText.setText(builder);
            } else {
                topicViewHolder.nameText.setText(name);
            }
            final Topic topic =
                    TopicManager.getInstance().getTopic(
                            Long.parseLong(map.get("_id"))
                    );
            if (topic != null && topic.corpId > 0) {
                topicViewHolder.nameText.setCompoundDrawables(null, null, flagDrawable, null);
            } else {
                topicViewHolder.nameText.setCompoundDrawables(null, null, null, null);
            }
            // Member ranges come from topic_member_match_indexs and are shifted by the prefix
            // length, as in the gid case.
            if (tidIndexes != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        String.valueOf(tidStrWithPrefix)
                );
                for (int i = 0; i < tidIndexCount; i++) {
                    String[] splits = tidIndexes[i].split("-");
                    if (splits.length >= 2) {
                        final int start = Integer.valueOf(splits[0]);
                        final int end = Integer.valueOf(splits[1]);
                        builder.setSpan(
                                new ForegroundColorSpan(highlightColor),
                                start + tidLength, end + tidLength,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                        );
                    }
                }
                topicViewHolder.signatureText.setText(builder);
                topicViewHolder.signatureText.setVisibility(View.VISIBLE);
            } else {
                topicViewHolder.signatureText.setText("");
                topicViewHolder.signatureText.setVisibility(View.GONE);
            }
            topicViewHolder.id = tid;
            topicViewHolder.type = "topics";
            topicViewHolder.headUrl = headUrl;
        } else if (convertViewType == TYPE_FILE) {
            HashMap<String, String> hashMap = items.valueAt(position);
            String id = hashMap.get("id");
            String fileName = hashMap.get(NAME_KEY);
            String postderName = hashMap.get("from_name");
            // File rows need numeric from_uid, chat_id, chat_type, size, create_time, ft and dt
            // values, plus canDelete and alreadyDownload keys, or these reads throw.
            long postderId = Long.parseLong(hashMap.get("from_uid"));
            String fileExt = hashMap.get("tag");
            long chat_id = Long.parseLong(hashMap.get("chat_id"));
            int chat_type = Integer.parseInt(hashMap.get("chat_type"));
            long size = Long.parseLong(hashMap.get("size"));
            // create_time is in seconds; multiplying by 1000 gives the milliseconds that the date
            // helpers and FileListItem use.
            long createTime = Long.parseLong(hashMap.get("create_time")) * 1000L;

            boolean canDelete = hashMap.get("canDelete").equals("1");
            boolean alreadyDownload = hashMap.get("alreadyDownload").equals("1");
            int resId = FileUtil.getFileIconResByPath(fileExt);
            fileHolder.iconImg.setImageResource(resId);
            fileHolder.iconImg.showFileTag(fileExt, false);

            if (StringUtil2.isNotBlank(fileName)) {
                fileHolder.nameText.setText(SearchResultConverter.highlightEmTags(fileName));
            }
            String from = "";
            // The uploader's name is the current user's display name, or that of a friend found in
            // this chat. If neither applies, the name is empty.
            if (postderId == AccountUtil.getInstance().getCurrentUserId()) {
                from = AccountUtil.getInstance().getCurrentUser().getDisplayName();
            } else {
                Friend friend = FriendManager.getInstance().findFriendInChat(postderId, chat_id);
                if (friend != null) {
                    if (ContactManager.getInstance().getContact(postderId) == null) {
                        // The interval passed is 2 * 60 * 60 * 1000, which is 7,200,000 ms, or two
                        // hours.
                        EappContactLogic.getInstance().queryEmployeeOfUid(postderId, 2 * 60 * 60 * 1000);
                    }
                    from = friend.getDisplayName();
                }
            }
            String fromtag = context.getString(R.string.from) + ":";
            SpannableStringBuilder trueTag = SearchResultConverter.highlightEmTags(postderName);
            // An empty highlighted uploader name shows only the local name. A name equal to the
            // local name shows it highlighted after the label. A different name shows the local
            // name plus the highlighted one in parentheses.
            if (StringUtil2.isNull(trueTag.toString())) {
                fileHolder.fromText.setVisibility(View.VISIBLE);
                fileHolder.searchNameText.setVisibility(View.GONE);
                fileHolder.fromText.setText(fromtag + from);
            } else {
                if (trueTag.toString().equals(from)) {
                    fileHolder.fromText.setVisibility(View.VISIBLE);
                    fileHolder.searchNameText.setVisibility(View.GONE);
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            fromtag
                    );
                    builder.append(trueTag);
                    fileHolder.fromText.setText(builder);
                } else {
                    fileHolder.fromText.setVisibility(View.VISIBLE);
                    fileHolder.searchNameText.setVisibility(View.VISIBLE);
                    fileHolder.fromText.setText(fromtag + from);
                    SpannableStringBuilder builder = new SpannableStringBuilder(
                            "("
                    );
                    builder.append(trueTag).append(")");
                    fileHolder.searchNameText.setText(builder);
                }
            }
            // Formats the byte count as a readable size for the context's locale.
            fileHolder.infoTxt.setText(Formatter.formatFileSize(context, size));
            try {
                // Today's files show the time, and the next two days back show fixed labels. Older
                // dates drop the first two characters, so a yyyy-MM-dd date shows as yy-MM-dd. Any
                // failure falls back to the current time.
                String fileDate = DateUtil.formatDate(createTime, "yyyy-MM-dd");
                if (fileDate.equals(today)) {
                    fileHolder.timeText.setText(DateUtil.formatTime(createTime, "HH:mm"));
                } else if (fileDate.equals(yesterday)) {
                    fileHolder.timeText.setText(R.string.yestoday);
                } else if (fileDate.equals(dayBeforeYesterday)) {
                    fileHolder.timeText.setText(R.string.day_before_yestoday);
                } else {
                    fileHolder.timeText.setText(fileDate.substring(2));
                }
            } catch (Exception e) {
                fileHolder.timeText.setText(DateUtil.formatTime(System.currentTimeMillis(), "HH:mm"));
            }

            // The operation icon marks files already downloaded.
            if (alreadyDownload) {
                fileHolder.operationIcon.setVisibility(View.VISIBLE);
            } else {
                fileHolder.operationIcon.setVisibility(View.GONE);
            }
            // Rebuilds the file item on every bind, reusing the millisecond time and the uploader
            // id parsed above.
            FileListItem fileListItem = new FileListItem();
            fileListItem.setFn(hashMap.get("fn"));
            fileListItem.setFid(hashMap.get("fid"));
            fileListItem.setFs(size);
            fileListItem.setFm(hashMap.get("fm"));
            fileListItem.setUp(hashMap.get("up"));
            fileListItem.setFt(Integer.parseInt(hashMap.get("ft")));
            fileListItem.setDt(Integer.parseInt(hashMap.get("dt")));
            fileListItem.setUt(createTime);
            fileListItem.setUpuid(postderId);
            fileListItem.setCanDelete(canDelete);
            fileListItem.setAlreadyDownload(alreadyDownload);
            fileListItem.setFileType(FileTypeHelper.getFileType(fileExt));
            fileHolder.id = Long.parseLong(id);
            fileHolder.fileListItem = fileListItem;
        } else if (convertViewType == TYPE_HI_PHONE_CONTACT
                || convertViewType == TYPE_LOCAL_PHONE_CONTACT) {
            final HashMap<String, String> map = items.valueAt(position);
            final String indexKey = map.get("match_keywords");
            final String phoneNum = map.get("phone_num");
            final String realName = map.get(NAME_KEY);
            String displayName;
            // Falls back to the phone number when the contact has no name.
            if (StringUtil2.isNotBlank(realName)) {
                displayName = realName;
            } else {
                displayName = phoneNum;
            }
            phoneContactHolder.nameText.setText(displayName);
            SpannableStringBuilder spannableString =
                    new SpannableStringBuilder(phoneNum);
            if (indexKey != null && phoneNum != null) {
                // Highlights the first place the keyword appears in the number; for example,
                // keyword 01 in 5550100 colours characters 4 to 5. If the keyword is not found,
                // the span becomes the empty range 0 to 0.
                final int startPosition = phoneNum.indexOf(indexKey);
                final int endPosition = indexKey.length() + startPosition;
                spannableString.setSpan(
                        new ForegroundColorSpan(
                                highlightColor),
                        startPosition == -1 || endPosition == -1 ? 0 : startPosition,
                        startPosition == -1 || endPosition == -1 ? 0 : endPosition,
                        Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                );
            }
            phoneContactHolder.name = displayName;
            phoneContactHolder.phoneNum = phoneNum;
            phoneContactHolder.phoneText.setText(spannableString);
            // Local contacts and hi contacts get different head colours. The call dialog's history
            // flag is false for local contacts and true for hi contacts.
            if (convertViewType == TYPE_LOCAL_PHONE_CONTACT) {
                phoneContactHolder.type = "local_phone_contact";
                phoneContactHolder.headView.setImageResource(R.color.record_call_9);
                phoneContactHolder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showVoiceCallDialog(context, phoneNum, map, false);
                    }
                });
            } else if (convertViewType == TYPE_HI_PHONE_CONTACT) {
                phoneContactHolder.type = "hi_phone_contact";
                phoneContactHolder.headView.setImageResource(R.color.record_call_2);
                phoneContactHolder.callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showVoiceCallDialog(context, phoneNum, map, true);
                    }
                });
            }
            // The head shows an abbreviation of the display name.
            phoneContactHolder.headView.setCenterText(
                    NameAbbreviator.abbreviateName(phoneContactHolder.name)
            );
            // When the name itself matched, the name line is replaced by the name with the match
            // ranges coloured.
            if (NAME_KEY.equals(
                    map.get(HI_FIELDS_KEY)
            )) {
                final String matchIndex = map.get(HI_INDEX_KEY);
                final String[] indexes;
                final int indexCount;
                if (StringUtil2.isNotEmpty(matchIndex)) {
                    indexes = matchIndex.split(":");
                    indexCount = indexes.length;
                } else {
                    indexCount = 0;
                    indexes = null;
                }
                SpannableStringBuilder builder =
                        new SpannableStringBuilder(map.get(NAME_KEY));
                if (indexes != null) {
                    for (int i = 0; i < indexCount; i++) {
                        String[] splits = indexes[i].split("-");
                        if (splits.length >= 2) {
                            final int start = Integer.valueOf(splits[0]);
                            final int end = Integer.valueOf(splits[1]);
                            builder.setSpan(
                                    new ForegroundColorSpan(highlightColor),
                                    start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            );
                        }
                    }
                }
                phoneContactHolder.nameText.setText(builder);
            }
        }
        // Rows without a divider, such as file, tail, web and phone-contact rows, leave divider
        // null and skip this.
        if (divider != null) {
            if (shouldShowDivider(position)) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }
        }
        return resultView;
    }

    /**
     * Offers the voice_call_list choices for a bare number passed as userName. Index 0 starts a
     * call to it; index 1 hands it to the transfer dialog in a one-element list, showing a guide
     * first while the guide preference is 0. Search history is saved only when
     * isFindFromVoiceSearch is true.
     */
    void showVoiceCallDialog(final Context context, final String userName, final HashMap<String, String> contactInfo, final boolean isFindFromVoiceSearch) {
        final List<String> phoneTypeList = new ArrayList<>();
        phoneTypeList.add(userName);
        final String[] items = context.getResources().getStringArray(
                R.array.voice_call_list);
        DialogManager.getInstance().showListDialog(context,
                context.getString(R.string.voice_call_list_title), items,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                                            int which, long arg3) {
                        switch (which) {
                            case 0:
                                VoiceManager.getInstance().createDoubleStrange(userName, 0);
                                if (isFindFromVoiceSearch) {
                                    SearchHistoryManager.getInstance().saveSearchHistory(contactInfo);
                                }
                                break;
                            case 1:
                                // Only the guide's left button records that the guide was seen and
                                // continues to the transfer; the right button does nothing
                                // further.
                                if (PreferenceUtil.getDeviceLinkageGuid() == 0) {
                                    DialogManager.getInstance()
                                            .showGuideDialog(
                                                    context.getString(R.string.transfer_to_hibox_guid_title),
                                                    context.getString(R.string.transfer_to_hibox_guid_msg),
                                                    context.getString(R.string.button_know2),
                                                    new DialogManager.DialogCallback() {
                                                        @Override
                                                        public boolean leftLogic() {
                                                            PreferenceUtil.setDeviceLinkageGuid(1);
                                                            // Sets the shared transfer state to 5 before opening
                                                            // the dialog, the same value showTransferGuide uses.
                                                            DeviceLinkageLogic.transferState = 5;
                                                            DeviceLinkageLogic.getInstance().showTransferDialogWithNames(context, null, phoneTypeList);
                                                            BusinessReport.reportHiboxTransfer(1);
                                                            return true;
                                                        }

                                                        @Override
                                                        public boolean rightLogic() {
                                                            return true;
                                                        }
                                                    }
                                            );
                                } else {
                                    DeviceLinkageLogic.transferState = 5;
                                    DeviceLinkageLogic.getInstance().showTransferDialogWithNames(context, null, phoneTypeList);
                                    BusinessReport.reportHiboxTransfer(1);
                                }
                                if (isFindFromVoiceSearch) {
                                    SearchHistoryManager.getInstance().saveSearchHistory(contactInfo);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Wires the staff or meeting call button. On tap it builds a #-joined menu: the number if
     * calls are enabled, the in-app call if imId is positive, transfer if allowed and imId is
     * positive, and export when isFindFromVoiceSearch and a number exist. For example, imId 42
     * with number 1234, calls enabled, no transfer and the flag set gives three items: 1234, call
     * and export.
     */
    private void bindCallMenu(final long imId, HashMap<String, String> map, StaffHolder staffViewHolder, final boolean isFindFromVoiceSearch) {
        final String mobile = map.get(MOBILE_KEY);
        final String phone = SearchResultConverter.highlightEmTags(map.get(PHONE_KEY)).toString();
        final HashMap<String, String> contactInfo = map;
        staffViewHolder.callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                final String title = context.getString(R.string.voice_call_dial);
                final String item =
                        context.getString(R.string.voice_call_voip_menu_item);
                final String lastItem =
                        context.getResources().getString(R.string.transfer_to_hibox_call);
                final String importPhoneItem = context.getString(R.string.vcard_export);
                final boolean canTransfer = EappManager.getInstance().isHiboxEnabled()
                        && EappManager2.getInstance().isSwitchOn("contact_selector_bottom");
                String tel = null;
                // The mobile number is preferred, with em tags and dashes removed. Otherwise the
                // phone field's text is used as it came from the highlighter.
                if (StringUtil2.isNotEmpty(mobile)) {
                    tel = mobile.replace("<em>", "").replace("</em>", "").replace("-", "");
                }
                if (!StringUtil2.isNotEmpty(tel)) {
                    tel = phone;
                }
                final StringBuilder menuBuilder = new StringBuilder();
                if (callEnabled && StringUtil2.isNotEmpty(tel)) {
                    menuBuilder.append(tel).append("#");
                }
                if (imId > 0) {
                    menuBuilder.append(item).append("#");
                }
                if (canTransfer && imId > 0) {
                    menuBuilder.append(lastItem).append("#");
                }
                if (isFindFromVoiceSearch) {
                    if (callEnabled && StringUtil2.isNotEmpty(tel)) {
                        menuBuilder.append(importPhoneItem);
                    }
                }
                final String[] items = menuBuilder.toString().split("#");
                final String finalTel = tel;
                final AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(
                            final AdapterView<?> parent, final View view, final int position,
                            final long id
                    ) {
                        // Search history is saved on every choice, before the matching action
                        // runs.
                        SearchHistoryManager.getInstance().saveSearchHistory(contactInfo);
                        String name = items[position];
                        if (name.equals(item)) {
                            VoiceManager.getInstance().createDoubleCall(imId, 7);
                        } else if (name.equals(importPhoneItem)) {
                            if (!TextUtils.isEmpty(finalTel)) {
                                try {
                                    String realName = "";
                                    String dept = "";
                                    String emailName = "";
                                    String staffTel = "";
                                    // Each contact field is stripped of em tags before export. The
                                    // phone value also loses its dashes.
                                    if (contactInfo.containsKey("name")) {
                                        realName = contactInfo.get("name").replaceAll("<em>", "").replaceAll("</em>", "");
                                    }
                                    if (contactInfo.containsKey("dept")) {
                                        dept = contactInfo.get("dept").replaceAll("<em>", "").replaceAll("</em>", "");
                                    }
                                    if (contactInfo.containsKey(EMAIL_KEY)) {
                                        emailName = contactInfo.get(EMAIL_KEY).replaceAll("<em>", "").replaceAll("</em>", "");
                                    }
                                    if (phone != null) {
                                        staffTel = phone.replaceAll("<em>", "").replaceAll("</em>", "").replaceAll("-", "");
                                    }

                                    MiscUtils.showPhoneContactMenu(context, realName, realName, dept, emailName, finalTel, staffTel);
                                } catch (final ActivityNotFoundException e) {
                                    LogUtil.e(TAG, "No Activity found to handle Intent.");
                                } catch (final Exception e) {
                                    LogUtil.e(TAG, "Send save contacts request intent exceptions.");
                                }
                            }
                        } else if (name.equals(finalTel)) {
                            VoiceManager.getInstance().dialSystemPhone(
                                    imId, 7, finalTel
                            );
                        } else if (name.equals(lastItem)) {
                            showTransferGuide(imId);
                        }
                    }
                };
                DialogManager.getInstance().showListDialog(context, title, items, listener);
            }
        });
    }

    /**
     * Separator rows cannot be clicked or selected; every other type, the roam-message tail
     * included, can.
     */
    @Override
    public boolean isEnabled(final int position) {
        int viewType = getItemViewType(position);
        return viewType != TYPE_SEPARATOR;
    }

    /**
     * Clears in place, like clear, but tolerates a null array.
     */
    public void clearAndNotify() {
        if (items != null) {
            items.clear();
        }
        notifyDataSetChanged();
    }

    public boolean isDataEmpty() {
        return items == null || items.size() == 0;
    }

    /**
     * Reports whether the first roam-message key holds a row. items must be non-null here.
     */
    public boolean hasRoamMsgHeader() {
        if (items.indexOfKey(ROAM_MSG_POSITION) >= 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies the keys and map references into a new array, so the copy shares every row map with
     * the live data. It returns null when there is no data, and it holds the same monitor as the
     * mutators.
     */
    public SparseArray<HashMap<String, String>> copyData() {
        synchronized (this) {
            SparseArray<HashMap<String, String>> source = items;
            SparseArray<HashMap<String, String>> listItems = null;
            if (items != null) {
                listItems = new SparseArray<>();
                for (int i = 0; i < source.size(); i++) {
                    listItems.put(source.keyAt(i), source.valueAt(i));
                }
            }
            return listItems;
        }
    }

    /**
     * Callbacks from app rows. Both receive the position captured when the row was bound.
     */
    public interface OnItemActionListener {

        void onDownloadClick(View view, int position);

        void onRowClick(View view, int position);
    }

    /**
     * Starts a transfer for one imId. While the guide preference is 0, a guide dialog comes first
     * and only its left button records the guide as seen and proceeds. Otherwise the transfer
     * dialog opens directly. Both paths set the transfer state to 5 and report the transfer.
     */
    void showTransferGuide(final long imId) {
        if (PreferenceUtil.getDeviceLinkageGuid() == 0) {
            DialogManager.getInstance()
                    .showGuideDialog(
                            context.getString(R.string.transfer_to_hibox_guid_title),
                            context.getString(R.string.transfer_to_hibox_guid_msg),
                            context.getString(R.string.button_know2),
                            new DialogManager.DialogCallback() {
                                @Override
                                public boolean leftLogic() {
                                    PreferenceUtil.setDeviceLinkageGuid(1);
                                    List<Long> imIds = new ArrayList<Long>();
                                    imIds.add(imId);
                                    DeviceLinkageLogic.transferState = 5;
                                    DeviceLinkageLogic.getInstance().showTransferDialog(context, imIds);
                                    BusinessReport.reportHiboxTransfer(1);
                                    return true;
                                }

                                @Override
                                public boolean rightLogic() {
                                    return true;
                                }
                            }
                    );
        } else {
            List<Long> imIds = new ArrayList<Long>();
            imIds.add(imId);
            DeviceLinkageLogic.transferState = 5;
            DeviceLinkageLogic.getInstance().showTransferDialog(context, imIds);
            BusinessReport.reportHiboxTransfer(1);
        }
    }

    /**
     * Holder for both phone-contact types. name and phoneNum hold the display name and number
     * shown by the last bind.
     */
    public static final class PhoneContactHolder extends BaseHolder {
        CircleImageView headView;
        TextView nameText;
        TextView phoneText;
        ImageView callButton;
        public String name;
        public String phoneNum;
    }

    /**
     * Makes the avatar open the app's detail screen and loads its logo. On tap, a cached app still
     * flagged new is cleared and the flag is persisted through updateNewFlag; taps on apps missing
     * from the cache do nothing.
     */
    private void bindEappClick(final ImageView avatar, final ImageView newBadge, final String logo, final String id) {
        if (avatar != null) {
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final EappEntity eapp =
                            EappCache.getInstance().get(id);
                    if (eapp != null) {
                        if (eapp.isNew()) {
                            eapp.setNew(false);
                            EappManager2.getInstance().updateNewFlag(
                                    eapp,
                                    new EappNewCallback() {
                                        @Override
                                        public void onResult(boolean result) {
                                            // The stored new-count is decremented unless the app's
                                            // category equals one fixed name and
                                            // recommend-exclusion is on; only both together skip
                                            // the decrement.
                                            if (!EappCategoryDatabase.getInstance().getNameById(
                                                    eapp.getClassId())
                                                    .equals("推荐应用")
                                                    || !EappManager.getInstance().isRecommendExcluded()) {
                                                PreferenceUtil.setNewNumExceptSuggested(PreferenceUtil
                                                        .getNewNumExceptSuggested() - 1);
                                            }
                                            EappManager2.getInstance().notifyEappUpdated(eapp);
                                        }
                                    }
                            );
                        }
                        // The badge is hidden even while the flag update is still pending.
                        newBadge.setVisibility(View.GONE);

                        EappReport report = new EappReport(18);
                        LocalLogReporter.getInstance().reportLocalLog(report);

                        Intent intent =
                                new Intent(context, EappDetailActivity.class);
                        // The current state is set on the download manager before the detail
                        // screen starts.
                        EappDownloadManager.getInstance().setCurrentState(eapp);
                        context.startActivity(intent);
                    }
                }
            };
            avatar.setOnClickListener(listener);
            ImageLoader.getInstance().displayEappLogo(logo, avatar);
        }

    }

    /**
     * Binds the head's profile click, sets whether it is clickable, picks the alpha and loads the
     * image. Status 4, 5 or 6, or an offline app, gives alpha 65; anything else gives 255. For
     * example, status 1 while online shows full opacity. For the current user, that user's own
     * head replaces headMd5.
     */
    public static void loadFriendHead(final ImageView headView, final long imId, final String headMd5, final int status, boolean goIfNoNeeded) {
        if (headView == null) {
            return;
        }
        bindFriendClick(headView, imId);
        headView.setClickable(goIfNoNeeded);
        if (status != 5
                && status != 6
                && status != 4
                && HiApplication.getAppStatus2()
                != HiApplication.AppStatus.OFFLINE) {
            headView.setAlpha(255);
        } else {
            headView.setAlpha(65);
        }
        String icon = headMd5;
        if (AccountUtil.getInstance().getCurrentUserId() == imId) {
            icon = AccountUtil.getInstance().getCurrentUser().head;
        }
        final ImageLoader2 mImageLoader = ImageLoader2.getInstance();
        mImageLoader.displayHead(icon, R.drawable.default_headicon_online,
                headView, imId, true, "friends"
        );

    }

    /**
     * Opens the tapped friend's profile. The profile screen depends on whether the id read from
     * the tag belongs to a special friend. Taps on the current user's own head and tags of 0 are
     * ignored.
     */
    private static void bindFriendClick(ImageView headView, final long imId) {
        if (headView == null) {
            return;
        }

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                if (AccountUtil.getInstance().getCurrentUserId() == imId) {
                    return;
                }
                // The id comes from the view's tag rather than the captured imId, so the head's
                // current tag decides which profile opens.
                final long id = (long) v.getTag(R.id.tag_imageview_id);
                if (id == 0) {
                    return;
                }
                if (imId == AccountUtil.getInstance()
                        .getCurrentUserId()) {
                    Intent intent = new Intent(HiApplication.context, SelfData.class);
                    intent.putExtra("info_type", 0);
                    intent.putExtra("im_id", id);
                    Activity activity = BaseActivity.getTopActivity();
                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                } else {
                    Intent intent;
                    boolean special = FriendManager.getInstance().isSpecialFriend(id);
                    if (special) {
                        intent = new Intent(
                                BaseActivity.getTopActivity(),
                                SpecialFriendData.class
                        );
                        intent.putExtra("im_id", id);
                    } else {
                        intent = new Intent(HiApplication.context, FriendData.class);
                        intent.putExtra(
                                "info_type",
                                1
                        );
                        intent.putExtra("im_id", id);
                    }
                    Activity activity = BaseActivity.getTopActivity();
                    if (activity != null) {
                        activity.startActivity(intent);
                    }
                }
            }
        };

        headView.setOnClickListener(listener);

    }

    /**
     * Shows a group head at full opacity, falling back to the default group icon.
     */
    public static void loadGroupHead(final long gid, final String picMd5, final String groupName, final ImageView headView) {
        headView.setAlpha(255);
        final ImageLoader2 mImageLoader = ImageLoader2.getInstance();
        mImageLoader.displayGroupHead(picMd5, groupName,
                R.drawable.default_headicon_group, headView,
                gid, true, "groups"
        );
    }

    /**
     * Opens the group info screen for the gid read from the head's tag.
     */
    private void bindGroupClick(final ImageView headView, final long gid) {
        if (headView != null) {
            View.OnClickListener listener = new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final long id = (long) v.getTag(R.id.tag_imageview_id);
                    if (id == 0 || id == 1001) { // id为1001为小助手
                        return;
                    }
                    Intent intent =
                            new Intent(HiApplication.context, GroupInfo.class);
                    intent.putExtra(
                            "chat_intent_chatId", id
                    );
                    context.startActivity(intent);
                }
            };
            headView.setOnClickListener(listener);
        }
    }

    /**
     * Shows a topic head at full opacity, with separate group and topic default icons.
     */
    private void loadTopicHead(final ImageView headView, final long gid, final String picMd5) {
        headView.setAlpha(255);
        ImageLoader2.getInstance().displayTopicHead(picMd5,
                R.drawable.default_headicon_group,
                R.drawable.ic_default_headicon_topic, headView, gid,
                false, "topics"
        );
    }

    /**
     * Same as loadTopicHead but also installs the given click listener; it is static, so it can be
     * used outside the adapter.
     */
    public static void loadTopicHeadWithListener(final ImageView headView, final long gid, final String picMd5, View.OnClickListener listener) {
        headView.setOnClickListener(listener);
        headView.setAlpha(255);
        ImageLoader2.getInstance().displayTopicHead(picMd5, R.drawable.default_headicon_group,
                R.drawable.ic_default_headicon_topic, headView, gid, false,
                "topics"
        );
    }

    /**
     * Tells subscribers that the row count may have changed; it is posted after each array swap.
     */
    private void notifyCountChanged() {
        HiApplication.getInstance().postEvent(new GlobalSearchUiCountChangeEvent());
    }

    /**
     * Counts rows whose match_TYPE is type_eapp. Every row map must be non-null and carry
     * match_TYPE, or this throws.
     */
    private int countEappItems() {
        int result = 0;
        for (int i = 0; i < items.size(); i++) {
            String type = items.valueAt(i).get("match_TYPE");
            if (type.equals("type_eapp")) {
                result++;
            }
        }
        return result;
    }

    /**
     * Prepares web cookies for url and reports whether loading may proceed. The sign cookie is set
     * first, regardless of login. With no current account it returns true. Login type 4 sets only
     * its own session cookie. Other accounts refresh a missing session value once and return false
     * if it is still blank; otherwise session and token cookies go to two domains. Device id and
     * device md5 cookies follow, each defaulting to "0".
     */
    private boolean setCookie(String url) {
        UserInfo2 account = AccountUtil.getInstance().getCurrentUser();
        CookieSyncManager syncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies must be accepted before any setCookie call below takes effect.
        cookieManager.setAcceptCookie(true);

        setHisignCookie(cookieManager, url);

        if (account == null) {
            return true;
        }
        if (account.getLoginType() == 4) {
            if (StringUtil2.isNotBlank(
                    account.getHiuss())) {
                cookieManager.setCookie(
                        url, "HIUSS=" + account.getHiuss() + "; path=/; domain=.portal.example; HttpOnly");
            }
        } else {
            if (TextUtils.isEmpty(
                    account.getBduss())) {
                account.refreshBduss();
            }
            if (!StringUtil2.isNotBlank(
                    account.getBduss())) {
                syncManager.sync();
                if (loginRetryCount > 3) {
                    loginRetryCount = 0;
                    return false;
                } else {
                    LogUtil.w(TAG, "loginPassportLogic has been removed");
                    return false;
                }
            }
            if (!StringUtil2.isNotBlank(account.getBduss())) {
                syncManager.sync();
                if (loginRetryCount > 3) {
                    loginRetryCount = 0;
                    return false;
                } else {
                    this.currentUrl = url;
                    LogUtil.w(TAG, "loginPassportLogic has been removed");
                    return false;
                }
            }
            if (StringUtil2.isNotBlank(account.getBduss())) {
                cookieManager.setCookie(
                        url, "BDUSS=" + account.getBduss() + "; path=/; domain=.portal.example; HttpOnly"
                );
                cookieManager.setCookie(
                        url, "STOKEN=" + account.getStoken() + "; path=/; domain=.portal.example; HttpOnly"
                );
                cookieManager.setCookie(
                        url, "BDUSS=" + account.getBduss() + "; path=/; domain=.im.portal.example; HttpOnly"
                );
                cookieManager.setCookie(
                        url, "STOKEN=" + account.getStoken() + "; path=/; domain=.im.portal.example; HttpOnly"
                );
            }
            // Reaching this point means the session value was present, so the counter is reset.
            loginRetryCount = 0;
        }
        String uuid = PreferenceUtil.getDeviceId();
        String uuidMd5 = account.md5Device;
        if (uuid == null) {
            uuid = "0";
        }
        cookieManager.setCookie(
                url, "device_id=" + uuid + "; path=/; domain=.portal.example; HttpOnly"
        );
        if (uuidMd5 == null) {
            uuidMd5 = "0";
        }
        cookieManager.setCookie(
                url, "device_md5=" + uuidMd5 + "; path=/; domain=.portal.example; HttpOnly"
        );

        // Flushes the cookies before returning true, so the load that follows sees them.
        syncManager.sync();
        return true;
    }

    /**
     * Loads the pending HTML only when cookie setup succeeded, a controller is set, and the
     * adapter lives in GlobalSearchActivity. Otherwise the message is dropped and the web row
     * stays hidden.
     */
    void handleMessage(final Message msg) {
        if (setCookie(currentUrl)
                && mController != null && context instanceof GlobalSearchActivity) {
            mController.loadDataWithBaseURL(
                    currentUrl, pendingHtml, null, null, null
            );
        }
    }

    /**
     * Adds the sign cookie computed from the URL itself; an empty URL or a null manager skips it.
     */
    private void setHisignCookie(CookieManager cookieManager, String url) {
        if (TextUtils.isEmpty(url) || cookieManager == null) {
            return;
        }
        cookieManager.setCookie(
                url, "hisign=" + HiSignUtil.buildHiSign(url) + "; path=/; domain=.im.portal.example; HttpOnly"
        );
    }
}
