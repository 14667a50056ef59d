/*
 * A RecyclerView adapter that shows PictureWallEntity items either as share cards (when
 * isLinksCard is true, view type 1) or as text cards (view type 2). onCreateViewHolder picks the
 * holder class by view type. onBindViewHolder runs through bindItem into bindCommon, which fills
 * in the sender's avatar, name and relative time and then calls the subclass's bindContent. Text
 * cards are cut to five lines unless their position equals the shared expandedPosition, so at most
 * one card is shown in full at a time. A SpannableTextView measure callback decides whether the
 * expand/collapse row appears, and clicks and long presses are passed to the ItemClickListener
 * given to the constructor.
 */
package com.baidu.hi.msgsearch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.entity.Contact;
import com.baidu.hi.entity.PictureWallEntity;
import com.baidu.hi.entity.ShareMessage;
import com.baidu.hi.logic.ContactManager;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.widget.RoundImageView;

import java.util.List;

public class LinksAdapter extends RecyclerView.Adapter<LinksAdapter.PictureViewHolder> {

    private final List<PictureWallEntity> items;

    /**
     * Adapter position of the one text card shown in full, or -1 when no card is expanded; the
     * expand row's click handler writes it, and TextCardViewHolder.bindContent reads it.
     */
    int expandedPosition = -1;

    final Context context;
    private final LayoutInflater inflater;
    final ItemClickListener<PictureWallEntity> listener;
    /**
     * These three are computed once in the constructor, so "today" and "yesterday" are relative to
     * the day the adapter was created; bindCommon compares each item's yyyy-MM-dd date against
     * them.
     */
    final String today;
    final String yesterday;
    final String dayBeforeYesterday;
    final Drawable expandIcon;
    final Drawable collapseIcon;

    @Override
    public void onBindViewHolder(@NonNull PictureViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @NonNull
    @Override
    public PictureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    LinksAdapter(Context context, List<PictureWallEntity> list, ItemClickListener<PictureWallEntity> listener) {
        this.context = context;
        this.items = list;
        this.listener = listener;

        inflater = LayoutInflater.from(context);
        today = TimeUtil.getToday();
        yesterday = TimeUtil.getYesterday();
        dayBeforeYesterday = TimeUtil.getDayBeforeYesterday();
        // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to the
        // intrinsic size here, once for both arrows.
        expandIcon = context.getResources().getDrawable(R.drawable.link_down_arrow);
        expandIcon.setBounds(0, 0, expandIcon.getIntrinsicWidth(), expandIcon.getIntrinsicHeight());
        collapseIcon = context.getResources().getDrawable(R.drawable.link_up_arrow);
        collapseIcon.setBounds(0, 0, collapseIcon.getIntrinsicWidth(), collapseIcon.getIntrinsicHeight());
    }

    /**
     * Returns the base message id of the last item, or 0 when the list is empty.
     */
    public long getLastBaseMsgId() {
        if (items.isEmpty()) {
            return 0;
        }
        PictureWallEntity lastEntity = items.get(getItemCount() - 1);
        return lastEntity.getsBaseMsgId();
    }

    public void bindItem(@NonNull PictureViewHolder holder, int position) {
        PictureWallEntity entity = items.get(position);
        holder.bindCommon(entity, position, listener);
    }

    /**
     * Appends into the same list object passed to the constructor, then rebinds every row.
     */
    public void addItems(List<PictureWallEntity> newList) {
        items.addAll(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Returns 1 for link cards and 2 for everything else; createItemViewHolder maps these two
     * values to holder classes.
     */
    @Override
    public int getItemViewType(int i) {
        PictureWallEntity entity = items.get(i);
        return entity.isLinksCard() ? 1 : 2;
    }

    /**
     * Any view type other than 1 or 2 also gets a text card.
     */
    @NonNull
    public PictureViewHolder createItemViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new ShareCardViewHolder(inflater.inflate(R.layout.adapter_search_link_share_card_item, parent, false));
            case 2:
                return new TextCardViewHolder(inflater.inflate(R.layout.adapter_search_link_text_card_item, parent, false));
        }
        return new TextCardViewHolder(inflater.inflate(R.layout.adapter_search_link_text_card_item, parent, false));
    }

    /**
     * Base holder for the views both layouts share; subclasses fill in the rest in bindContent.
     */
    abstract class PictureViewHolder extends RecyclerView.ViewHolder {

        final RoundImageView avatarView;
        final TextView nameView;
        final TextView timeView;

        PictureViewHolder(View itemView) {
            super(itemView);
            avatarView = (RoundImageView) itemView.findViewById(R.id.user_avatar_view);
            nameView = (TextView) itemView.findViewById(R.id.user_name_view);
            timeView = (TextView) itemView.findViewById(R.id.time_view);
        }

        abstract void bindContent(PictureWallEntity entity, int position, ItemClickListener<PictureWallEntity> listener);

        /**
         * The time label depends on the item's date. If it matches today, the label is only the
         * time, such as "09:05". If it matches yesterday or the day before, the label is the
         * localized word, a space, then the time. Any older date shows only yyyy-MM-dd.
         */
        @SuppressLint("SetTextI18n")
        void bindCommon(PictureWallEntity entity, int position, ItemClickListener<PictureWallEntity> listener) {
            long senderUId = entity.getFromUser();
            Contact contact = ContactManager.getInstance().getContact(senderUId);
            // An unknown sender shows the default avatar and an empty name.
            if (null != contact) {
                ImageLoader2.getInstance().loadHeadIcon(contact.avatar, R.drawable.default_headicon_online, avatarView, senderUId, true, "FriendData");
                nameView.setText(contact.getDisplayName());
            } else {
                avatarView.setImageResource(R.drawable.default_headicon_online);
                nameView.setText("");
            }
            long time = entity.getUploadTime();
            // Any exception during formatting falls back to the current clock time, not the item's
            // time.
            try {
                String hourMinute = TimeUtil.formatTime(time, "HH:mm");
                String yearMonthDay = TimeUtil.formatDate(time, "yyyy-MM-dd");
                if (yearMonthDay.equals(today)) {
                    timeView.setText(hourMinute);
                } else if (yearMonthDay.equals(yesterday)) {
                    timeView.setText(context.getString(com.baidu.hi.email.R.string.yestoday) + " " +hourMinute);
                } else if (yearMonthDay.equals(dayBeforeYesterday)) {
                    timeView.setText(context.getString(com.baidu.hi.email.R.string.day_before_yestoday) + " " +hourMinute);
                } else {
                    timeView.setText(yearMonthDay);
                }
            } catch (Exception e) {
                timeView.setText(TimeUtil.formatTime(System.currentTimeMillis(), "HH:mm"));
            }
            // Card-specific content is bound after the shared header.
            bindContent(entity, position,listener);
        }
    }

    class ShareCardViewHolder extends PictureViewHolder {

        final LinearLayout root;
        final TextView titleView;
        final RelativeLayout cardLayout;
        final TextView descView;
        final ImageView imageView;

        ShareCardViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.root_layout);
            cardLayout = (RelativeLayout) itemView.findViewById(R.id.card_layout);

            titleView = (TextView) itemView.findViewById(R.id.title_view);
            imageView = (ImageView) itemView.findViewById(R.id.image_view);
            descView = (TextView) itemView.findViewById(R.id.desc_view);
        }

        @Override
        void bindContent(final PictureWallEntity entity, int position, final ItemClickListener<PictureWallEntity> listener) {
            // When the entity has no ShareMessage, the card's text, image and listeners are left
            // as they were.
            ShareMessage shareMessage = entity.getShareMessage();
            if (null != shareMessage) {
                titleView.setText(shareMessage.getTitle());
                descView.setText(shareMessage.getDigest());
                ImageLoader.getInstance().displayImage(shareMessage.getThumbUrl(), imageView);

                // A tap on the card opens the item. A long press on the card or anywhere on the
                // row reports a long click, and returning true consumes the press so no click
                // follows it.
                cardLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LinksAdapter.this.listener.onItemClick(entity);
                    }
                });
                cardLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        LinksAdapter.this.listener.onItemLongClick(entity);
                        return true;
                    }
                });
                root.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        LinksAdapter.this.listener.onItemLongClick(entity);
                        return true;
                    }
                });
            }
        }
    }

    class TextCardViewHolder extends PictureViewHolder {

        final SpannableTextView contentView;
        final TextView expandView;
        final LinearLayout root;

        TextCardViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.text_card_root_layout);
            contentView = (SpannableTextView) itemView.findViewById(R.id.content_view);
            expandView = (TextView) itemView.findViewById(R.id.expand_view);
        }


        @SuppressLint("ClickableViewAccessibility")
        @Override
        void bindContent(final PictureWallEntity entity, final int position, final ItemClickListener<PictureWallEntity> listener) {
            final List<String> urlList = entity.getUrlList();
            final List<Integer> urlIndexList = entity.getUrlIndexList();

            // The expand row is hidden at the start of each bind so a recycled holder does not
            // keep it; the measure callback shows it again when needed.
            expandView.setVisibility(View.GONE);

            // The expanded card has no line limit and no ellipsis. Every other card stops at five
            // lines with an ellipsis at the end.
            if (expandedPosition == position) {
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentView.setEllipsize(null);
            } else {
                contentView.setMaxLines(5);
                contentView.setEllipsize(TextUtils.TruncateAt.END);
            }
            final SpannableStringBuilder messageText = entity.getTextUrlMsg(context);
            contentView.setText(messageText);
            // SpannableTextView calls this from onMeasure with the line count and the character
            // offset where the visible text ends.
            contentView.setCallback(new SpannableTextView.LineFitCallback() {

                @Override
                public void onLineFit(int lineCount, long offset) {
                    if (lineCount == 5) {
                        // The expand row only appears when text remains past the visible offset.
                        // The loop counts link positions that lie before the offset. Example: with
                        // positions [10, 80, 200], three urls and an offset of 120, index stops at
                        // 2, so the row reads "more" with a count of 1. With an offset of 250,
                        // index reaches 3 and the row shows the all-messages text instead.
                        if (messageText.length() > offset) {
                            // count the links that lie beyond the visible text
                            int index = 0;
                            int urlpos = urlIndexList.get(index);
                            while (offset > urlpos && index < urlList.size()) {
                                if (++index < urlIndexList.size()) {
                                    urlpos = urlIndexList.get(index);
                                }
                            }
                            expandView.setVisibility(View.VISIBLE);
                            expandView.setCompoundDrawables(expandIcon, null, null, null);
                            if (index < urlList.size()) {
                                expandView.setText(context.getString(com.baidu.hi.email.R.string.group_msg_search_link_more, urlList.size() - index));
                            } else {
                                expandView.setText(context.getString(com.baidu.hi.email.R.string.group_msg_search_link_all_msg));
                            }
                        }
                    } else if (lineCount > 5) {
                        expandView.setVisibility(View.VISIBLE);
                        expandView.setCompoundDrawables(collapseIcon, null, null, null);
                        expandView.setText(context.getString(com.baidu.hi.email.R.string.group_msg_search_link_collapse_msg));
                    }
                }
            });
            // Handles a short tap on a UrlClickableSpan by hand. The touch point becomes layout
            // coordinates (padding removed, scroll added), then a line number, then a character
            // offset, and the first link span at that offset receives the click.
            contentView.setOnTouchListener(new View.OnTouchListener() {
                // Set on each ACTION_DOWN so that ACTION_UP can measure how long the press lasted.
                long startTime = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();

                    if (action == MotionEvent.ACTION_DOWN) {
                        startTime = System.currentTimeMillis();
                    }

                    TextView widget = (TextView) v;
                    CharSequence text = widget.getText();

                    // Only SpannedString text is searched for UrlClickableSpan; anything else falls
                    // through to false.
                    if (text instanceof SpannedString) {
                        SpannedString buffer = (SpannedString) text;
                        if (action == MotionEvent.ACTION_UP) {
                            // A press held longer than 300 ms is not a tap; returning false leaves
                            // it to the long-click handling.
                            if (System.currentTimeMillis() - startTime > 300) {
                                return false;
                            }
                            int x = (int) event.getX();
                            int y = (int) event.getY();

                            x -= widget.getTotalPaddingLeft();
                            y -= widget.getTotalPaddingTop();

                            x += widget.getScrollX();
                            y += widget.getScrollY();

                            Layout layout = widget.getLayout();
                            int line = layout.getLineForVertical(y);
                            int off = layout.getOffsetForHorizontal(line, x);

                            UrlClickableSpan[] link = buffer.getSpans(off, off, UrlClickableSpan.class);

                            if (link.length != 0) {
                                link[0].onClick(widget);
                                return true;
                            }
                        }
                    }
                    // Returning false lets the TextView's normal touch handling, including long
                    // press, proceed.
                    return false;
                }
            });
            // Tapping the expanded card collapses it. Otherwise both the old and the new position
            // are rebound: for example, with 3 expanded and a tap on 7, expandedPosition becomes 7
            // and card 3 goes back to five lines.
            expandView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition reflects the current position, which can differ from the
                    // position captured at bind time.
                    if (expandedPosition == getAdapterPosition()) {
                        expandedPosition = -1;
                        notifyItemChanged(getAdapterPosition());
                    } else {
                        int oldPosition = expandedPosition;
                        expandedPosition = getAdapterPosition();
                        notifyItemChanged(oldPosition);
                        notifyItemChanged(expandedPosition);
                    }
                }
            });
            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LinksAdapter.this.listener.onItemLongClick(entity);
                    return true;
                }
            });
            root.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    LinksAdapter.this.listener.onItemLongClick(entity);
                    return true;
                }
            });
        }
    }
}
