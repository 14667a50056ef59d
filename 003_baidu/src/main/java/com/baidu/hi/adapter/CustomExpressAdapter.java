/*
 * Feeds a reorderable grid of custom emoticons, where each cell shows a CustomEmotion thumbnail.
 * getView reuses the cell and its CustomExpressViewHolder. bind then draws the cell from the item
 * and the adapter's edit-mode flag, which setEditMode sets and isEditMode reads.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.hi.R;
import com.baidu.hi.entity.CustomEmotion;
import com.baidu.hi.utils.ImageLoader2;

import java.util.List;

import org.askerov.dynamicgrid.BaseDynamicGridAdapter;

public class CustomExpressAdapter extends BaseDynamicGridAdapter {

    private boolean isEditMode;

    public CustomExpressAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
    }

    /**
     * Only stores the flag, so cells already on screen keep their old badge until the grid binds
     * them again.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CustomExpressViewHolder holder;
        // A null convertView gets a fresh custom_express_items cell and holder; otherwise the
        // holder stored as its tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.custom_express_items, null);
            holder = new CustomExpressViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CustomExpressViewHolder) convertView.getTag();
        }

        CustomEmotion entity = (CustomEmotion) getItem(position);
        holder.bind(entity);
        return convertView;
    }

    /**
     * holder of view.
     */
    private class CustomExpressViewHolder {

        private final ImageView itemImage;

        private final ImageView removeButton;

        /**
         * 构造.
         * @param view area.
         */
        CustomExpressViewHolder(View view) {

            itemImage = (ImageView) view.findViewById(R.id.item);
            removeButton = (ImageView) view.findViewById(R.id.click_remove);

        }

        /**
         * 绑定数据.
         * @param ex data for bind.
         */
        void bind(CustomEmotion ex) {
            // In edit mode every cell shows the badge, drawn selected or unselected from the
            // item's checked flag. Outside edit mode the badge is hidden.
            if (isEditMode()) {
                removeButton.setVisibility(View.VISIBLE);
                if (ex.checked) {
                    removeButton.setImageResource(R.drawable.folder_photo_image_selected);
                } else {
                    removeButton.setImageResource(R.drawable.folder_photo_image_unselected2);
                }
            } else {
                removeButton.setVisibility(View.GONE);
            }
            // Ordinary items load their thumbnail by the key md5 + ".png", with the md5's hash
            // code as id and a sticker placeholder. Display type 3 instead loads by a fixed key
            // and id, with the add-face selector as its placeholder.
            if(ex.displayType != 3) {
                ImageLoader2.getInstance().displayThumbnailTopic(ex.getMd5() + "." + "png",
                    itemImage,
                    ex.getMd5().hashCode(),
                    R.drawable.girdview_item_sticker_default,
                    123456L,
                    0L,
                    0L,
                    0,
                    0,
                    0,
                    false,
                    "CustomExpressAdapter");
            }else{
                ImageLoader2.getInstance().displayThumbnailTopic("00000000000001111111111111",
                        itemImage,
                        0L,
                        R.drawable.expression_add_cface_selector,
                        998877L,
                        0L,
                        0L,
                        0,
                        0,
                        0,
                        false,
                        "CustomExpressAdapter");
            }
        }
    }

    boolean isEditMode() {
        return isEditMode;
    }
}
