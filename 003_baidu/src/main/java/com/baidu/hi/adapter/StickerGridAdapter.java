/*
 * Feeds a sticker grid from a list of CustomEmotion entries, picking each cell's layout and image
 * source from the sticker's flags. The count is rounded up to whole pages of 8 or 18 cells, chosen
 * by the first sticker's kind. Positions past the list become blank filler cells, which getItem
 * reports as null. getView sizes real cells to itemSize when one is set, and loads their image
 * either through ImageLoader2 by md5 or from a bundled resource id.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.utils.ImageLoader2;

import java.util.List;

/**
 * 显示小表情列表适配器
 */
public class StickerGridAdapter extends BaseAdapter {

    /**
     * 小表情图片项的宽高
     */
    private int itemSize;

    /**
     * 日志标记符
     */
    private static final String TAG = StickerGridAdapter.class.getSimpleName();

    /**
     * 布局填充器
     */
    private final LayoutInflater inflater;

    /**
     * 小表情的列表
     */
    public final List<CustomEmotion> stickers;

    /**
     * StickerGridAdapter构造函数
     *
     * @param resourceId 上下文
     * @param stickers   小表情的列表
     *
     */
    public StickerGridAdapter(final Context resourceId, final List<CustomEmotion> stickers) {
        this.inflater = (LayoutInflater) resourceId.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list reference is kept as passed, and every method reads it directly.
        this.stickers = stickers;
    }

    /**
     * set sticker image width and height
     *
     * @param itemSize set item sticker width and height
     */
    public void setItemSize(int itemSize) {
        // 0, the initial value, leaves cells at their inflated size.
        this.itemSize = itemSize;
        // A data change makes every cell bind again, so the new size is applied to cells already on
        // screen.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (stickers == null || stickers.size() == 0) {
            return 0;
        }

        // The page size follows from the first sticker only; a mixed list is padded according to
        // its first entry's kind.
        CustomEmotion exp = stickers.get(0);

        if (exp.isRemote || exp.isCface) {
            // Rounds up to a multiple of 8. For example, 13 remote stickers give (13 + 7) / 8 * 8
            // = 16 cells, 3 of them filler, and 16 stickers stay at 16.
            return (stickers.size() + 8 - 1) / 8 * 8;
        } else if (exp.isEmoji || exp.isAnimated || exp.displayType == 1) {
            // Same rounding with 18: 19 stickers give (19 + 17) / 18 * 18 = 36 cells. Any other
            // kind is not padded.
            return (stickers.size() + 18 - 1) / 18 * 18;
        }

        return stickers.size();
    }

    @Override
    public Object getItem(final int position) {
        // Filler positions have no sticker and return null.
        if (stickers.size() > position) {
            return stickers.get(position);
        }

        return null;
    }

    @Override
    public long getItemId(final int position) {
        return position;
    }

    /**
     * 各种控件持有者类
     */
    class StickerViewHolder {
        ImageView thumbnail;
        TextView nameView;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        StickerViewHolder holder;

        View view = convertView;
        CustomEmotion stickerInfo = null;

        if (stickers.size() > position) {
            stickerInfo = stickers.get(position);
        }

        // nameView exists only for views inflated for a remote sticker, so a recycled view without
        // one is inflated anew for a remote sticker.
        if (view == null || (stickerInfo != null && stickerInfo.isRemote
                && ((StickerViewHolder) view.getTag()).nameView == null)) {
            // Filler cells and plain stickers use the basic layout, while remote stickers and
            // custom faces get their own. Apart from the remote case above, a recycled cell is
            // reused whichever layout it came from.
            int layoutResId;
            if (stickerInfo == null) {
                layoutResId = R.layout.chat_griditem_imageview;
            } else if (stickerInfo.isRemote) {
                layoutResId = R.layout.chat_griditem_imageview_for_remote;
            } else if (stickerInfo.isCface) {
                layoutResId = R.layout.chat_griditem_imageview_for_cface;
            } else {
                layoutResId = R.layout.chat_griditem_imageview;
            }
            // Inflated with no parent, so the view has no layout params until the grid adds it;
            // that is why the sizing below may have to create AbsListView params.
            view = inflater.inflate(layoutResId, null);

            holder = new StickerViewHolder();

            holder.thumbnail = (ImageView) view.findViewById(R.id.chat_griditem_imageview);
            if (stickerInfo != null && stickerInfo.isRemote) {
                holder.nameView = (TextView) view.findViewById(R.id.chat_griditem_textview);
            }

            view.setTag(holder);
        } else {
            holder = (StickerViewHolder) view.getTag();
        }

        // Filler cells get no image or name and are made focusable and clickable; real cells are
        // made neither. Every bind sets all three flags because cells move between the two roles.
        if (stickers.size() <= position) {
            view.setFocusable(true);
            view.setClickable(true);
            view.setFocusableInTouchMode(true);

            holder.thumbnail.setImageDrawable(null);
            if (holder.nameView != null) {
                holder.nameView.setText("");
            }

        } else {
            if (itemSize != 0) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.width = itemSize;
                    layoutParams.height = itemSize;
                    view.setLayoutParams(layoutParams);
                } else {
                    view.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                }
            }
            view.setFocusable(false);
            view.setClickable(false);
            view.setFocusableInTouchMode(false);


            // displayType 2 cells are sized and have their flags set, but this method gives them
            // no image or name.
            if (stickerInfo.displayType == 2) {
                return view;
            }

            if (stickerInfo.isRemote) {
                holder.nameView.setText(stickerInfo.getName());
                // Remote stickers load md5 plus ".png" as a group image, with the md5 string's
                // hash as the numeric key and a default sticker drawable.
                ImageLoader2.getInstance().displayGroup(stickerInfo.getMd5() + ".png", holder.thumbnail,
                        stickerInfo.getMd5().hashCode(), R.drawable.girdview_item_sticker_default,
                        123456L, 0L, 0L, 0, 0, 0, false, TAG);
            } else if (stickerInfo.isCface && stickerInfo.displayType != 3) {
                // Custom faces, unless displayType is 3, load the same file name as a thumbnail.
                // Every other case, including a custom face with displayType 3, shows the bundled
                // defaultResId.
                ImageLoader2.getInstance().displayThumbnailTopic(stickerInfo.getMd5() + "."
                                + "png", holder.thumbnail,
                        stickerInfo.getMd5().hashCode(), R.drawable.girdview_item_sticker_default,
                        123456L, 0L, 0L, 0, 0, 0, true, TAG);
            } else {
                holder.thumbnail.setImageResource(stickerInfo.defaultResId);
            }
        }
        return view;
    }
}
