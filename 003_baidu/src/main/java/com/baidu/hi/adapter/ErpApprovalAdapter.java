/*
 * Renders a list of approval cards for one chat. Each row shows the source app's name and logo, a
 * title, a relative timestamp, up to four key/value lines from the card's detail content, and a
 * two-step delete control. Cards are supplied through setCards and read by getView, which binds
 * recycled rows through a CardViewHolder and resets every view state it changes, because a row may
 * last have shown a different card. Deleting takes two taps: the icon tap swaps in a fading text,
 * and only a tap on that text reports the card, with the adapter's chat id and type, to the
 * CardActionListener given at construction.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.bean.response.ApprovalCardResponse.ApprovalDetail;
import com.baidu.hi.bean.response.ApprovalCardResponse.ApprovalItem;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.logic.EappManager2;
import com.baidu.hi.utils.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * ListAdapter for eapp approval
 *
 */
public class ErpApprovalAdapter extends BaseAdapter {

    /**
     * chat type and chat id
     */
    final long chatId;
    /**
     * Widened from the int constructor argument; both values are passed unchanged to every
     * onDelete call.
     */
    final long chatType;

    /**
     * Holds the full date plus hour and minute, for times that fall neither today nor yesterday;
     * timeFormat holds hour and minute only. Both use the default locale taken at construction.
     */
    private final SimpleDateFormat dateTimeFormat;
    private final SimpleDateFormat timeFormat;

    /**
     * 审批卡片
     */
    private List<ApprovalItem> cards;

    /**
     * 上下文
     */
    private final Context context;

    /**
     * layout inflater
     */
    private final LayoutInflater mInflater;

    /**
     * The adapter never removes a card itself; it only reports which card the user confirmed, and
     * removal is left to the implementer.
     */
    public interface CardActionListener {
        /**
         * 删除审批卡片会话
         *
         * @param chatId 会话Id
         * @param chatType 会话类型
         * @param card 审批卡片
         */
        void onDelete(long chatId, long chatType, ApprovalItem card);
    }

    /**
     * 动作操作监听
     */
    final CardActionListener actionListener;

    /**
     * delete click listener
     */
    private class DeleteClickListener implements View.OnClickListener {
        /**
         * The views of the row that was bound to card. A new listener is created at each binding,
         * so it always refers to the card shown at that time.
         */
        final ImageView deleteIcon;
        final TextView deleteText;
        final ApprovalItem card;

        DeleteClickListener(ImageView deleteIcon, TextView deleteText, ApprovalItem card) {
            this.deleteIcon = deleteIcon;
            this.deleteText = deleteText;
            this.card = card;
        }

        /**
         * First tap of the delete flow. It hides the icon and fades the text in from transparent
         * to opaque over 500 ms with an ease-in-out curve. The text's own click listener is
         * installed here rather than at bind time, which makes the second tap the one that calls
         * onDelete. getView shows the icon and hides the text again on every bind, so rebinding a
         * row drops a pending confirmation.
         */
        @Override
        public void onClick(View v) {
            deleteIcon.setVisibility(View.GONE);
            deleteText.setVisibility(View.VISIBLE);

            final AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            alphaAnimation.setDuration(500);
            deleteText.setAnimation(alphaAnimation);
            alphaAnimation.start();

            deleteText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // chatId and chatType come from the enclosing adapter, not from the card.
                    actionListener.onDelete(chatId, chatType, card);
                }
            });
        }
    }

    /**
     * 各种控件持有者类
     */
    static class CardViewHolder {
        // eapp logo
        ImageView icon;
        // eapp名称
        TextView source;
        // 标题
        TextView title;
        // 发布时间
        TextView time;

        // 内容
        TextView firstLineKey;
        TextView firstLineValue;
        TextView secondLineKey;
        TextView secondLineValue;
        TextView thirdLineKey;
        TextView thirdLineValue;
        TextView fourthLineKey;
        TextView fourthLineValue;

        // The value text colors as inflated, restored when an entry is not highlighted
        ColorStateList firstValueColor;
        ColorStateList secondValueColor;
        ColorStateList thirdValueColor;
        ColorStateList fourthValueColor;

        // 删除
        ImageView deleteIcon;
        TextView deleteText;

        /**
         * Containers of the four key/value lines; a whole container is hidden when the card has
         * fewer content entries than its position.
         */
        View firstLine;
        View secondLine;
        View thirdLine;
        View fourthLine;
    }

    /**
     * ErpApprovalAdapter构造函数
     *
     * @param context 上下文
     */
    public ErpApprovalAdapter(long chatId, int chatType, @NonNull Context context, @NonNull CardActionListener actionListener) {
        this.chatId = chatId;
        this.chatType = chatType;
        // With cards null, getCount returns 0 until setCards supplies a list.
        this.cards = null;
        this.context = context;
        mInflater = LayoutInflater.from(context);

        dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        this.actionListener = actionListener;
    }

    // 格式化时间显示
    public String formatTime(long aTime, long nowTime) {
        // Compares calendar day and year rather than elapsed milliseconds, and tests yesterday
        // before today. Example: with nowTime at 10:00 and aTime at 22:30 of the previous day,
        // calYes falls on that day, so the result is the yesterday string plus " 22:30". An aTime
        // of 08:15 on the same day gives "08:15". Anything else, including a later day, gives the
        // full "yyyy-MM-dd HH:mm" form.
        Calendar calaTime = Calendar.getInstance();
        calaTime.setTime(new Date(aTime));

        Calendar calNow = Calendar.getInstance();
        calNow.setTime(new Date(nowTime));
        Calendar calYes = Calendar.getInstance();
        calYes.setTime(new Date(nowTime));
        // add also rolls the year back, so on the first day of a year calYes lands on the last day
        // of the year before, and the YEAR comparison still matches times from that day.
        calYes.add(Calendar.DAY_OF_YEAR, -1);

        if (calaTime.get(Calendar.DAY_OF_YEAR) == calYes.get(Calendar.DAY_OF_YEAR)
                && calaTime.get(Calendar.YEAR) == calYes.get(Calendar.YEAR)) {
            return context.getString(R.string.yestoday) + " " + timeFormat.format(aTime);
        } else if (calaTime.get(Calendar.DAY_OF_YEAR) == calNow.get(Calendar.DAY_OF_YEAR)
                && calaTime.get(Calendar.YEAR) == calNow.get(Calendar.YEAR)) {
            return timeFormat.format(aTime);
        } else {
            return dateTimeFormat.format(aTime);
        }
    }

    @Override
    public int getCount() {
        // A null list counts as empty. getItem and getView read cards directly and are only asked
        // for positions below this count.
        if (cards == null) {
            return 0;
        }

        return cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewHolder holder;

        // A new row is inflated against the parent without attaching it, so the parent's layout
        // params apply. The holder caches every child view and the value colors as inflated, and
        // is stored as the row's tag for reuse.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_erp_approval_card, parent, false);

            holder = new CardViewHolder();

            holder.icon = convertView.findViewById(R.id.card_icon);
            holder.source = convertView.findViewById(R.id.card_source);
            holder.time = convertView.findViewById(R.id.card_time);
            holder.title = convertView.findViewById(R.id.card_title);

            holder.firstLine = convertView.findViewById(R.id.first_line);
            holder.firstLineKey = convertView.findViewById(R.id.first_line_key);
            holder.firstLineValue = convertView.findViewById(R.id.first_line_value);

            holder.secondLine = convertView.findViewById(R.id.second_line);
            holder.secondLineKey = convertView.findViewById(R.id.second_line_key);
            holder.secondLineValue = convertView.findViewById(R.id.second_line_value);

            holder.thirdLine = convertView.findViewById(R.id.third_line);
            holder.thirdLineKey = convertView.findViewById(R.id.third_line_key);
            holder.thirdLineValue = convertView.findViewById(R.id.third_line_value);

            holder.fourthLine = convertView.findViewById(R.id.forth_line);
            holder.fourthLineKey = convertView.findViewById(R.id.forth_line_key);
            holder.fourthLineValue = convertView.findViewById(R.id.forth_line_value);

            holder.deleteIcon = convertView.findViewById(R.id.delete_icon);
            holder.deleteText = convertView.findViewById(R.id.delete_text);

            // Captured once per inflated row, before any binding can change them, so values that
            // are not highlighted can be put back to the layout's own colors on recycled rows.
            holder.firstValueColor = holder.firstLineValue.getTextColors();
            holder.secondValueColor = holder.secondLineValue.getTextColors();
            holder.thirdValueColor = holder.thirdLineValue.getTextColors();
            holder.fourthValueColor = holder.fourthLineValue.getTextColors();

            convertView.setTag(holder);
        } else {
            holder = (CardViewHolder) convertView.getTag();
        }

        final int index = position;
        final ApprovalItem card = cards.get(index);

        // 设置来源信息
        EappEntity eapp = EappManager2.getInstance().getEntity(card.id, card.corpId);

        // When no entity is found for the card, name and logo are cleared.
        if (eapp != null) {
            holder.source.setText(eapp.getName());
            ImageLoader.getInstance().displayImage(eapp.getLogo(), holder.icon);
        } else {
            holder.source.setText("");
            holder.icon.setImageDrawable(null);
        }

        // 删除图标和文字显示控制
        holder.deleteIcon.setVisibility(View.VISIBLE);
        holder.deleteText.setVisibility(View.GONE);
        holder.deleteIcon.setOnClickListener(new DeleteClickListener(holder.deleteIcon, holder.deleteText, card));

        // 获取审批详细信息
        ApprovalDetail detail = card.getDetail();

        // 设置时间
        String time = formatTime(card.time, System.currentTimeMillis());
        holder.time.setText(time);

        // 设置内容
        holder.title.setText(detail.title);

        // The four blocks below differ only in index and views. Entry i fills line i+1 when
        // content has more than i entries, and lines past the content size are hidden, so a fifth
        // or later entry is never shown. Each entry is cast to JSONObject and read with optString
        // and optInt. A missing key, value or valueHighlight therefore falls back to an empty
        // string or 0 instead of throwing.
        if (detail.content.size() >= 1) {
            JSONObject item = (JSONObject) detail.content.get(0);

            holder.firstLine.setVisibility(View.VISIBLE);
            String firstKey = item.optString("key", "");
            // A colon is appended only when missing, so "Amount" and "Amount:" both show as
            // "Amount:", and an empty key shows as ":".
            if (!firstKey.endsWith(":")) {
                firstKey = firstKey + ":";
            }

            holder.firstLineKey.setText(firstKey);
            holder.firstLineValue.setText(item.optString("value", ""));

            // Only valueHighlight 1 sets color c_1. Any other value restores the text color the
            // row was inflated with.
            if (item.optInt("valueHighlight", 0) == 1) {
                holder.firstLineValue.setTextColor(context.getResources().getColor(R.color.c_1));
            } else {
                holder.firstLineValue.setTextColor(holder.firstValueColor);
            }
        } else {
            holder.firstLine.setVisibility(View.GONE);
        }

        // Same handling as the first line, on entry index 1; the variable firstKey is reused for
        // each line's key.
        if (detail.content.size() >= 2) {
            JSONObject item = (JSONObject) detail.content.get(1);

            holder.secondLine.setVisibility(View.VISIBLE);
            String firstKey = item.optString("key", "");
            if (!firstKey.endsWith(":")) {
                firstKey = firstKey + ":";
            }

            holder.secondLineKey.setText(firstKey);
            holder.secondLineValue.setText(item.optString("value", ""));

            if (item.optInt("valueHighlight", 0) == 1) {
                holder.secondLineValue.setTextColor(context.getResources().getColor(R.color.c_1));
            } else {
                holder.secondLineValue.setTextColor(holder.secondValueColor);
            }
        } else {
            holder.secondLine.setVisibility(View.GONE);
        }

        if (detail.content.size() >= 3) {
            JSONObject item = (JSONObject) detail.content.get(2);

            holder.thirdLine.setVisibility(View.VISIBLE);
            String firstKey = item.optString("key", "");
            if (!firstKey.endsWith(":")) {
                firstKey = firstKey + ":";
            }

            holder.thirdLineKey.setText(firstKey);
            holder.thirdLineValue.setText(item.optString("value", ""));

            if (item.optInt("valueHighlight", 0) == 1) {
                holder.thirdLineValue.setTextColor(context.getResources().getColor(R.color.c_1));
            } else {
                holder.thirdLineValue.setTextColor(holder.thirdValueColor);
            }
        } else {
            holder.thirdLine.setVisibility(View.GONE);
        }

        if (detail.content.size() >= 4) {
            JSONObject item = (JSONObject) detail.content.get(3);

            holder.fourthLine.setVisibility(View.VISIBLE);
            String firstKey = item.optString("key", "");
            if (!firstKey.endsWith(":")) {
                firstKey = firstKey + ":";
            }

            holder.fourthLineKey.setText(firstKey);
            holder.fourthLineValue.setText(item.optString("value", ""));

            if (item.optInt("valueHighlight", 0) == 1) {
                holder.fourthLineValue.setTextColor(context.getResources().getColor(R.color.c_1));
            } else {
                holder.fourthLineValue.setTextColor(holder.fourthValueColor);
            }
        } else {
            holder.fourthLine.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * 获取审批卡片
     *
     * @return 审批卡片
     */
    public List<ApprovalItem> getCards() {
        // Returns the list reference the adapter holds, the same one passed to setCards.
        return cards;
    }

    /**
     * 设置审批卡片
     *
     * @param cards 审批卡片
     */
    public void setCards(List<ApprovalItem> cards) {
        // Only replaces the reference. Nothing here calls notifyDataSetChanged, so the list
        // redraws with the new cards only when the caller triggers it.
        this.cards = cards;
    }
}
