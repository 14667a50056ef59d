/*
 * Backs the voice assistant's chat ListView with a list of VoiceChatItem cards. For each row,
 * getView asks createHolder for a CardHolder subclass chosen by the card type and, for card type
 * 2, by the content type, and then lets that holder build the view. Most holders inflate a new
 * layout on each bind; only WebHolder returns the recycled view, and only when it already shows
 * the same URL. The staff and schedule cards nest their own ContactAdapter or ReminderAdapter
 * inside an inner ListView. removeLastCard, removeCard and clearTipsInformation change the shared
 * list without calling notifyDataSetChanged, so the list redraws only when the owner asks for it.
 */
package com.baidu.hi.voicecontrol.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.hi.qr.R;
import com.baidu.hi.search.entity.StaffSearchItem;
import com.baidu.hi.voicecontrol.activities.VoiceActivity;
import com.baidu.hi.voicecontrol.widget.VoiceChatItem;
import com.baidu.hi.voicecontrol.holder.ChoiceEntity;
import com.baidu.hi.voicecontrol.holder.CommandHolder;
import com.baidu.hi.voicecontrol.holder.DateTimeEntity;
import com.baidu.hi.voicecontrol.holder.EntityListHolder;
import com.baidu.hi.voicecontrol.parse.ListViewUtil;
import com.baidu.hi.voicecontrol.presenter.VoiceCommandPresenter;
import com.baidu.hi.voicecontrol.result.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音适配器
 *
 * <p> 用于绑定语音助手内部的ListView数据
 */
public class VoiceChatAdapter extends BaseAdapter implements AbsListView.OnScrollListener {

    /**
     * Never null after construction: a null argument is replaced by an empty ArrayList, and a
     * non-null one is shared with the caller.
     */
    private final List<VoiceChatItem<?>> cards;

    /** The item last appended through markTipsInformation; clearTipsInformation takes it out. */
    private VoiceChatItem<?> tipsInformation;

    /**
     * Passed to the nested adapters and cast to VoiceActivity when a staff row is clicked, so for
     * staff cards it has to be that activity.
     */
    final Context context;

    final LayoutInflater inflater;

    /**
     * 语音适配器构造函数
     *
     * @param ctx   上下文环境
     * @param items 数据列表
     */
    public VoiceChatAdapter(final Context ctx, final List<VoiceChatItem<?>> items) {
        super();
        context = ctx;
        if (items != null) {
            cards = items;
        } else {
            cards = new ArrayList<>();
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 根据卡片的类型和内容类型创建视图holder
     *
     * @param item 聊天数据
     * @return 卡片的视图holder，未知类型时为null
     */
    private CardHolder createHolder(final VoiceChatItem<?> item) {
        CardHolder holder = null;
        // Example: card type 2 with content type 13 builds a StaffListHolder, and card type 2 with
        // content type 15 builds a ChoiceHolder. The casts are unchecked, so data of the wrong
        // kind shows up only as a ClassCastException when bindView casts getData.
        switch (item.getCardType()) {
            case 1:
                holder = new TextHolder((VoiceChatItem<String>) item);
                break;
            case 2:
                switch (item.getContentType()) {
                    case 12:
                        holder = new DateTimeHolder((VoiceChatItem<DateTimeEntity>) item);
                        break;
                    case 13:
                        holder = new StaffListHolder((VoiceChatItem<EntityListHolder>) item);
                        break;
                    case 14:
                    case 15:
                    case 16:
                        holder = new ChoiceHolder(item);
                        break;
                    case 17:
                        holder = new ScheduleListHolder((VoiceChatItem<CommandHolder>) item);
                        break;
                    case 18:
                        holder = new WebHolder(item);
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                holder = new PlainTextHolder((VoiceChatItem<String>) item);
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * 移除最后一张选择类卡片
     */
    public void removeLastCard() {
        int index = -1;
        // Scans from the end, so only the newest card with content type 14, 15 or 16 is removed;
        // if there is none, the list is left unchanged.
        for (int i = cards.size() - 1; i >= 0; i--) {
            final VoiceChatItem ch = cards.get(i);
            if (ch.getContentType() == 16
                    || ch.getContentType() == 15
                    || ch.getContentType() == 14) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            cards.remove(index);
        }
    }

    /**
     * Only records the reference and does not add the item to cards, so clearTipsInformation
     * removes something only if the item is in the list by then.
     */
    public void markTipsInformation(final VoiceChatItem<?> item) {
        tipsInformation = item;
    }

    public void clearTipsInformation() {
        if (tipsInformation != null) {
            // remove(Object) takes out the first element equal to the marked item, and the mark is
            // dropped whether or not it was found.
            cards.remove(tipsInformation);
            tipsInformation = null;
        }
    }

    /**
     * 移除卡片
     */
    public void removeCard(final VoiceChatItem<?> item) {
        int index = -1;
        // The argument only decides whether anything happens: for a choice item (14, 15 or 16) the
        // newest choice card in the list is removed, which need not be the same object as item.
        // Any other content type removes nothing.
        if (item.getContentType() == 16
                || item.getContentType() == 15
                || item.getContentType() == 14) {
            for (int i = cards.size() - 1; i >= 0; i--) {
                final VoiceChatItem ch = cards.get(i);
                if (ch.getContentType() == 16
                        || ch.getContentType() == 15
                        || ch.getContentType() == 14) {
                    index = i;
                    break;
                }
            }
        }
        if (index != -1) {
            cards.remove(index);
        }
    }

    @Override
    public int getCount() {
        if (cards == null) {
            return 0;
        }
        return cards.size();
    }

    @Override
    public Object getItem(final int position) {
        if (cards == null) {
            return null;
        }
        return cards.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public int getItemViewType(final int position) {
        // Reports the card type, not the content type, so all type-2 cards share one view type.
        return cards == null ? 0 : cards.get(position).getCardType();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        // The holder exists only for this one bind, so its view fields are not kept between calls.
        return createHolder(cards.get(position)).bindView(convertView);
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                         final int totalItemCount) {
    }

    /**
     * 卡片视图类，用于不同类型卡片的绑定，
     * TextView/ListView/WebView等
     */
    private abstract class CardHolder {
        /**
         * 卡片基本信息
         */
        final VoiceChatItem<?> item;

        /**
         * 构造函数
         *
         * @param information 聊天数据
         */
        CardHolder(final VoiceChatItem<?> information) {
            // The card whose data bindView casts to the type its subclass expects.
            item = information;
        }

        /**
         * 抽象方法，需要重写
         *
         * @param convertView 卡片视图
         * @return 卡片视图
         */
        protected abstract View bindView(View convertView);
    }

    /**
     * 用于文本类型消息的卡片视图类
     */
    private class TextHolder extends CardHolder {
        /**
         * 文本视图
         */
        private TextView textView;

        /**
         * 构造方法
         *
         * @param information 卡片消息内容
         */
        TextHolder(final VoiceChatItem<String> information) {
            super(information);
        }

        /**
         * 绑定视图，将数据显示
         *
         * @param convertView 文本视图
         * @return 具有数据的视图
         */
        @SuppressLint("InflateParams")
        @Override
        public View bindView(final View convertView) {
            // convertView is ignored, and a fresh card_text view is inflated on every bind.
            final View view = inflater.inflate(R.layout.card_text, null);

            textView = (TextView) view.findViewById(R.id.holder);

            final String txt = (String) item.getData();

            textView.setText(txt);

            return view;
        }

    }

    /**
     * 用于文本类型消息的卡片视图类
     */
    private class PlainTextHolder extends CardHolder {
        /**
         * 文本视图
         */
        private TextView textView;

        /**
         * 构造方法
         *
         * @param information 卡片消息内容
         */
        PlainTextHolder(final VoiceChatItem<String> information) {
            super(information);
        }

        /**
         * 绑定视图，将数据显示
         *
         * @param convertView 文本视图
         * @return 具有数据的视图
         */
        @SuppressLint("InflateParams")
        @Override
        public View bindView(final View convertView) {
            // Works like TextHolder, but with the card_plain_text layout and its text view.
            final View view = inflater.inflate(R.layout.card_plain_text, null);

            textView = (TextView) view.findViewById(R.id.text);

            final String txt = (String) item.getData();

            textView.setText(txt);

            return view;
        }

    }

    /**
     * 用于日期时间卡片视图类
     *
     *
     */
    private class DateTimeHolder extends CardHolder {
        /**
         * 日期视图
         */
        private TextView dateView;

        /**
         * 时间视图
         */
        private TextView timeView;

        /**
         * 标题视图
         */
        private TextView titleView;

        /**
         * 构造函数
         *
         * @param item 聊天内容
         */
        DateTimeHolder(final VoiceChatItem<DateTimeEntity> item) {
            super(item);
        }

        @SuppressLint("InflateParams")
        @Override
        public View bindView(final View convertView) {
            final View view = inflater.inflate(R.layout.card_datetime, null);

            dateView = (TextView) view.findViewById(R.id.date);
            timeView = (TextView) view.findViewById(R.id.time);
            titleView = (TextView) view.findViewById(R.id.title);
            // Needs DateTimeEntity data; createHolder picks this holder by content type 12 alone,
            // without checking the data.
            final DateTimeEntity dt = (DateTimeEntity) item.getData();
            final String date = dt.getDate();
            final String time = dt.getTime();
            final String title = dt.getTitle();
            dateView.setText(date);
            timeView.setText(time);
            titleView.setText(title);
            return view;
        }

    }

    /**
     * 用于选择卡片视图类
     *
     *
     */
    private class ChoiceHolder extends CardHolder {

        /**
         * 描述信息描述部分
         */
        private TextView contentView;

        /**
         * 描述信息标题
         */
        private TextView nameView;

        /**
         * 标题菜单按钮
         */
        private ImageButton menuButton;

        /**
         * 第一个按钮
         */
        private Button firstButton;

        /**
         * 第二个按钮
         */
        private Button secondButton;

        /**
         * 第三个按钮
         */
        private Button thirdButton;

        /**
         * 构造函数
         *
         * @param item 聊天信息
         */
        ChoiceHolder(final VoiceChatItem<?> item) {
            super(item);
        }

        /**
         * 绑定视图，将数据显示
         *
         * @param convertView 选择视图
         * @return 具有数据的视图
         */
        @SuppressLint("InflateParams")
        @Override
        public View bindView(final View convertView) {
            // convertView is kept only for content types other than 14, 15 and 16, which
            // createHolder never sends here; the three known types always inflate a fresh layout.
            View view = convertView;

            switch (item.getContentType()) {

                case 14:

                    // The image card has no content view or choice buttons, so those fields stay
                    // null and the second switch leaves them untouched for type 14.
                    view = inflater.inflate(R.layout.image_card, null);

                    break;
                case 15:
                case 16:
                    view = inflater.inflate(R.layout.card_choice_holder, null);
                    contentView = (TextView) view.findViewById(R.id.content);
                    firstButton = (Button) view.findViewById(R.id.choice1);
                    secondButton = (Button) view.findViewById(R.id.choice2);
                    thirdButton = (Button) view.findViewById(R.id.choice3);
                    break;
                default:
                    break;
            }

            // These two lookups run for every content type, so both layouts have to contain
            // card_name and buttonMenu.
            nameView = (TextView) view.findViewById(R.id.card_name);
            menuButton = (ImageButton) view.findViewById(R.id.buttonMenu);

            final ChoiceEntity ch = (ChoiceEntity) item.getData();
            final String name = ch.getName();
            final String content = ch.getContent();
            nameView.setText(name);
            // The menu button goes to the presenter on every choice card, the image card included.
            VoiceCommandPresenter.getInstance().bindButtons(menuButton);

            switch (item.getContentType()) {
                // Type 15 shows the content and all three choice buttons and hands each button to
                // the presenter; type 16 shows only the content and hides the buttons without
                // binding them.
                case 15:
                    contentView.setVisibility(View.VISIBLE);
                    firstButton.setVisibility(View.VISIBLE);
                    secondButton.setVisibility(View.VISIBLE);
                    thirdButton.setVisibility(View.VISIBLE);
                    VoiceCommandPresenter.getInstance().bindButtons(firstButton);
                    VoiceCommandPresenter.getInstance().bindButtons(secondButton);
                    VoiceCommandPresenter.getInstance().bindButtons(thirdButton);
                    contentView.setText(content);
                    break;
                case 16:
                    contentView.setVisibility(View.VISIBLE);
                    firstButton.setVisibility(View.GONE);
                    secondButton.setVisibility(View.GONE);
                    thirdButton.setVisibility(View.GONE);

                    contentView.setText(ch.getContent());
                    break;
                default:
                    break;
            }

            return view;
        }

    }

    /**
     * 日程列表控件
     *
     */
    private class ScheduleListHolder extends CardHolder {
        /**
         * 列表视图
         */
        private ListView listView;

        /**
         * 构造方法
         *
         * @param item 聊天数据
         */
        ScheduleListHolder(final VoiceChatItem<CommandHolder> item) {
            super(item);
        }

        /**
         * 绑定视图数据
         *
         * @param convertView 列表视图
         * @return 列表视图
         */
        @SuppressLint("InflateParams")
        @Override
        public View bindView(final View convertView) {
            final View view = inflater.inflate(R.layout.schedule_list, null);

            listView = (ListView) view.findViewById(R.id.list);

            // Needs CommandHolder data. Its getCommands list feeds a new ReminderAdapter, and a
            // null list shows as an empty inner list.
            final CommandHolder ech = (CommandHolder) item.getData();
            final List<DateTime> datelist = ech.getCommands();
            final ReminderAdapter adapter = new ReminderAdapter(context, datelist);

            listView.setAdapter(adapter);

            // The inner adapter is created anew on each bind, so every redraw of the chat list
            // rebuilds the schedule list.
            adapter.notifyDataSetChanged();

            return view;
        }

    }

    /**
     * 用于员工列表卡片视图类
     *
     *
     */
    private class StaffListHolder extends CardHolder {
        /**
         * 员工列表
         */
        private ListView listView;

        /**
         * 构造方法
         */
        StaffListHolder(final VoiceChatItem<EntityListHolder> item) {
            super(item);
        }

        /**
         * 用数据绑定控件，填充信息
         *
         * @param convertView 已有的视图或空
         * @return 新的视图
         */
        @SuppressLint("InflateParams")
        @Override
        public View bindView(final View convertView) {
            final View view = inflater.inflate(R.layout.card_staff_list, null);
            listView = (ListView) view.findViewById(R.id.staff_list);
            final EntityListHolder eth = (EntityListHolder) item.getData();
            final List<StaffSearchItem> stafflist = eth.getEntities();
            final ContactAdapter adapter = new ContactAdapter(context, stafflist);
            listView.setAdapter(adapter);
            // Passes the clicked row's position within this card's staff list to
            // VoiceActivity.selectStaff; the cast fails if context is not a VoiceActivity.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    ((VoiceActivity) context).selectStaff(position);

                }
            });
            // Runs after setAdapter, so the helper works on the filled inner list.
            ListViewUtil.fitListViewHeight(listView);
            adapter.notifyDataSetChanged();
            return view;
        }

    }

    /**
     * 网页视图类，用于加载URL网页内容
     */
    private class WebHolder extends CardHolder {

        /**
         * 网页视图
         */
        WebView webView;

        /**
         * URL地址
         */
        private String url;

        /**
         * 构造函数
         *
         * @param item 聊天数据
         */
        WebHolder(final VoiceChatItem<?> item) {
            super(item);
        }

        @SuppressLint({"InflateParams", "SetJavaScriptEnabled",
                "ObsoleteSdkInt"})
        @Override
        public View bindView(final View convertView) {

            // Needs a URL string as data; the same string is compared with the recycled view's tag
            // and stored as the new view's tag.
            url = (String) item.getData();

            // The tag set at the end of this method holds the URL that a card_web view has loaded.
            // A rebind of the same card can then return that view instead of inflating a new
            // WebView and loading the page again. This matters because onPageFinished below calls
            // notifyDataSetChanged, which rebinds the visible rows.
            if (convertView != null) {
                final String loadedUrl = (String) convertView.getTag();
                if (url.equals(loadedUrl)) {
                    // Web loaded yet.
                    return convertView;
                }
            }
            final View view = inflater.inflate(R.layout.card_web, null);
            webView = (WebView) view.findViewById(R.id.webview);

            // On API levels 11 through 16 a WebView can carry these built-in JavaScript objects,
            // so they are removed before any page loads. From JELLY_BEAN_MR1 on, scripts can reach
            // only methods annotated with JavascriptInterface.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                webView.removeJavascriptInterface("searchBoxJavaBridge_");
                webView.removeJavascriptInterface("accessibility");
                webView.removeJavascriptInterface("accessibilityTraversal");
            }
            webView.getSettings().setAllowFileAccess(false);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                webView.getSettings().setSavePassword(false);
            }
            webView.getSettings().setJavaScriptEnabled(true);

            webView.setWebViewClient(new WebViewClient() {
                // Runs when the page finishes loading. It makes the web view visible and asks the
                // chat list to redraw; the tag check above keeps that redraw from reloading the
                // page. After 500 ms it asks the presenter to scroll.
                @Override
                public void onPageFinished(final WebView view, final String url) {
                    webView.setVisibility(View.VISIBLE);
                    VoiceChatAdapter.this.notifyDataSetChanged();
                    // new Handler() binds to the current thread's looper, and WebViewClient
                    // callbacks arrive on the UI thread, so the delayed scroll runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            VoiceCommandPresenter.getInstance().scrollWebView();
                        }
                    }, 500);
                }

            });
            webView.loadUrl(url);
            // Set right after loadUrl. onPageFinished is delivered later on this same thread, so
            // the tag is in place before that callback can cause a rebind.
            view.setTag(url);
            return view;
        }

    }
}
