/*
 * Backs a RecyclerView grid of chat media entries, with square cells whose side is the screen
 * width divided by the span count. Callers change the list through prepend, append, removeItems
 * and removeByMsgId. Each of these resizes the MessageIndexer to the new item count before
 * notifying the RecyclerView, so the indexer's labels stay aligned with the positions.
 * onBindViewHolder draws each cell as a placeholder, as a file tile or as a loaded chat image. It
 * sends a tap to openPreview and ties the checkbox to the entry's checked flag. Selection mode
 * shows the checkboxes and allows at most nine checked entries.
 */
package com.baidu.hi.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.hi.HiApplication;
import com.baidu.hi.R;
import com.baidu.hi.activities.album.PreviewImageDetails;
import com.baidu.hi.activities.album.PreviewVideoDetails;
import com.baidu.hi.image.callback.ImageResponseListener;
import com.baidu.hi.cache.ImageResult;
import com.baidu.hi.common.chat.click.FileShareClickListener;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.PictureWallEntity;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.utils.StringUtil2;
import com.baidu.hi.video.download.TransactionManager;
import com.baidu.hi.widget.HiCheckBox;
import com.baidu.hi.widget.MessageIndexer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PictureWallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The single backing list that the indexer, binding, selection queries and preview all read;
     * mutator methods must update the indexer and notify after changing it.
     */
    final List<PictureWallEntity> items = new ArrayList<>();

    private final RelativeLayout.LayoutParams itemLayoutParams;
    private final MessageIndexer indexer;
    private final long chatId;
    private final int chatType;

    /**
     * Read at bind time only, so a change needs a rebind; toggleSelectionMode does this through
     * clearChecked(true).
     */
    private boolean selectionMode = false;

    /**
     * Solid fills used as the thumbnail of entries shown as files; each is one static drawable
     * instance shared by every cell that shows it.
     */
    private static final ColorDrawable videoTint = new ColorDrawable(Color.parseColor("#7C7BF7"));
    private static final ColorDrawable imageTint = new ColorDrawable(Color.parseColor("#04A8FF"));

    public PictureWallAdapter(int spanCount, long chatId, int chatType) {
        // The indexer starts with the current size, which is 0 here because items is still empty,
        // and is resized after each mutation; getLabelAt reads items live and returns an empty
        // label for negative positions.
        indexer = new MessageIndexer(items.size(), spanCount) {
            @Override
            public String getLabelAt(int pos) {
                if (pos < 0) {
                    return "";
                }
                return items.get(pos).getLabel();
            }
        };

        // If no WindowManager is returned, size stays at 0 by 0 and every cell gets a width and
        // height of 0.
        Point size = new Point();
        WindowManager wm = (WindowManager) HiApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        if (null!=wm) {
            wm.getDefaultDisplay().getSize(size);
        }

        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Integer division sets the square cell side: a 1080 px wide screen with spanCount 4 gives
        // 270 by 270 px cells, and with 7 columns it gives 154 px, leaving 2 px unused; this one
        // params object is applied to every cell.
        itemLayoutParams.width = size.x / spanCount;
        itemLayoutParams.height = size.x / spanCount;

        this.chatId = chatId;
        this.chatType = chatType;
    }

    /**
     * Failed responses and null bitmaps are dropped; the bitmap is set through runOnMainThread so
     * the view is changed on the main thread, whichever thread delivers the response.
     */
    private ImageResponseListener createImageCallback(final PictureViewHolder holder) {
        return new ImageResponseListener() {
            @Override
            public void onImageResponse(final ImageResult response) {
                if ((!response.isSuccess()) || (null==response.getBitmap())) {
                    return;
                }

                if (null!=holder.thumbView) {
                    HiApplication.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            holder.thumbView.setImageBitmap(response.getBitmap());
                        }
                    });
                }

                // The bitmap is cached only when the request has a nonzero target id and a
                // non-null file name; the key is that name with "@4" appended, for example "a.jpg"
                // becomes "a.jpg@4".
                int id = (int) response.getImageRequest().targetId;
                String key = response.getImageRequest().fileFullName;
                if ((id!=0) && (!StringUtil2.isNull(key))) {
                    ImageLoader2.getInstance().putBitmap(key + "@" + 4, response.getBitmap());
                }
            }
        };
    }

    @UiThread
    public void prepend(List<PictureWallEntity> entities) {
        // New entries go in front, so every existing entry moves down by entities.size(), and the
        // notified range starts at 0.
        this.items.addAll(0, entities);
        indexer.update(getItemCount());
        notifyItemRangeInserted(0, entities.size());
    }

    @UiThread
    public void append(List<PictureWallEntity> entities) {
        // The size is taken before adding so that the notified range starts at the first new
        // entry: 10 existing plus 5 new gives notifyItemRangeInserted(10, 5).
        int old_size = items.size();
        this.items.addAll(entities);
        indexer.update(getItemCount());
        notifyItemRangeInserted(old_size, entities.size());
    }

    @UiThread
    public void removeItems(List<PictureWallEntity> entities) {
        // Matching follows the entities' equals; removed positions are not tracked, so the whole
        // list is refreshed.
        this.items.removeAll(entities);
        indexer.update(getItemCount());
        notifyDataSetChanged();
    }

    @UiThread
    public void clearChecked(boolean update) {
        for (PictureWallEntity entity : items) {
            entity.setChecked(false);
        }

        if (update) {
            notifyDataSetChanged();
        }
    }

    /**
     * Entries where isFromBos is true open either the video preview or the file-share handler; all
     * other entries open the image preview, which receives only the entries where isFromBos is
     * false.
     */
    void openPreview(@NonNull PictureViewHolder holder, @NonNull PictureWallEntity entity, @NonNull View view) {
        if (entity.isFromBos()) {
            ChatMessage2 information = entity.toChatInformation();
            if (null==information) {
                return;
            }
            if (!entity.showByFile()) {
                // The message is handed to the preview through the static
                // TransactionManager.chatInfo field rather than the intent, so it has to be set
                // before startActivity.
                TransactionManager.chatInfo = information;
                Intent intent = new Intent(holder.getContext(), PreviewVideoDetails.class);
                intent.putExtra("self", false);
                holder.getContext().startActivity(intent);
            } else {
                new FileShareClickListener(holder.getContext(), information).onClick(view);
            }
        } else {
            // If the holder is no longer bound, this is RecyclerView.NO_POSITION (-1), no index
            // matches it, and -1 is passed on unchanged.
            int position = holder.getAdapterPosition();
            Intent intent = new Intent(holder.getContext(), PreviewImageDetails.class);
            intent.putExtra("start_activity_from", "start_activity_from_picture_wall");

            // Only local images are previewed; map the adapter position into that list
            List<PictureWallEntity> localEntities = new ArrayList<>();
            // Worked case: for items [remote, local, remote, local] and a tap at position 3,
            // localEntities ends with two entries and position becomes 1; after the remap position
            // is at most i, so no later index can match it again.
            for (int i=0; i<items.size(); i++) {
                PictureWallEntity key = items.get(i);
                if (key.isFromBos()) {
                    continue;
                }
                localEntities.add(key);
                if (i==position) {
                    position = localEntities.size()-1;
                }
            }

            intent.putExtra("key_image_position", position);
            // The local entries are passed as a Parcelable array in list order, which matches the
            // remapped position.
            intent.putExtra("KEY_PICTURE_WALL_DATA", (Parcelable[]) localEntities.toArray(new PictureWallEntity[0]));
            intent.putExtra("chat_intent_chatId", chatId);
            intent.putExtra("key_images_is_group", chatType);
            holder.getContext().startActivity(intent);
        }
    }

    public boolean contains(PictureWallEntity entity) {
        return items.contains(entity);
    }

    @UiThread
    public boolean removeByMsgId(long sBaseMsgId, long id1) {
        // Removes every entry that has the given sBaseMsgId, which may be several; iterator.remove
        // is used so the list can shrink while it is being walked.
        Iterator<PictureWallEntity> iterator = items.iterator();
        boolean modified = false;
        PictureWallEntity element;
        while (iterator.hasNext()) {
            element = iterator.next();
            if (element.getsBaseMsgId() == sBaseMsgId) {
                modified = true;
                iterator.remove();
            }
        }
        // The indexer is resized and the list refreshed only when something was removed, and the
        // return value reports whether that happened.
        if (modified) {
            indexer.update(getItemCount());
            notifyDataSetChanged();
        }
        return modified;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every entry uses view type 1, which is the type onBindViewHolder checks before binding.
        return 1;
    }

    @UiThread
    public boolean toggleSelectionMode() {
        selectionMode = !selectionMode;
        // Each switch of mode clears all checks and rebinds, so no selection carries over from one
        // mode session to the next.
        clearChecked(true);
        return selectionMode;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Nullable
    public PictureWallEntity getFirstNonPlaceholder() {
        if (isEmpty()) {
            return null;
        }
        // Scans from the front and returns null when every entry is a placeholder.
        for (int i=0; i<items.size(); i++) {
            if (!items.get(i).isPlaceholder()) {
                return items.get(i);
            }
        }
        return null;
    }

    @Nullable
    public PictureWallEntity getLastItem() {
        if (isEmpty()) {
            return null;

        }
        // The last entry is returned as it is, even if it is a placeholder.
        return items.get(items.size()-1);
    }

    public MessageIndexer getIndexer() {
        return indexer;
    }

    @NonNull
    public List<PictureWallEntity> getCheckedItems() {
        // Builds a new list on each call by scanning all entries, in list order; the checkbox
        // handler calls this on every check.
        List<PictureWallEntity> checked = new ArrayList<>();
        for (PictureWallEntity entity : items) {
            if (entity.isChecked()) {
                checked.add(entity);
            }
        }
        return checked;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        // Every holder is tagged with the position it was bound at, whatever its view type.
        holder.itemView.setTag(position);

        if (holder.getItemViewType() == 1) {
            final PictureWallEntity entity = items.get(position);
            final PictureViewHolder pictureHolder = ((PictureViewHolder) holder);

            // All cells share the one square layout-params object built in the constructor.
            pictureHolder.itemView.setLayoutParams(itemLayoutParams);
            // Placeholders never show a checkbox, even in selection mode.
            pictureHolder.checkBox.setVisibility((selectionMode && !entity.isPlaceholder()) ? View.VISIBLE : View.GONE);
            pictureHolder.checkBox.setChecked(entity.isChecked());
            if (entity.isExpired()) {
                pictureHolder.invalidFlag.setVisibility(View.VISIBLE);
            } else {
                pictureHolder.invalidFlag.setVisibility(View.GONE);
            }

            // File-style entries get a colored tile and a type icon instead of a loaded thumbnail,
            // with the mask layer hidden.
            if (entity.showByFile()) {
                pictureHolder.fileNameView.setText(entity.getRealFileName());
                pictureHolder.videoIcon.setVisibility(View.VISIBLE);
                pictureHolder.maskLayer.setVisibility(View.GONE);

                if (entity.isImage()) {
                    pictureHolder.thumbView.setImageDrawable(imageTint);
                    pictureHolder.videoIcon.setImageResource(R.drawable.ic_picwall_img);
                } else if (entity.isVideo()) {
                    pictureHolder.thumbView.setImageDrawable(videoTint);
                    pictureHolder.videoIcon.setImageResource(R.drawable.ic_picwall_video);
                }
            } else {
                // The file name is cleared so that a recycled cell does not keep the name from a
                // file-style entry.
                pictureHolder.fileNameView.setText("");
                pictureHolder.videoIcon.setVisibility(entity.isVideo() ? View.VISIBLE : View.GONE);
                pictureHolder.maskLayer.setVisibility(entity.isVideo() ? View.VISIBLE : View.GONE);

                if (entity.isPlaceholder()) {
                    pictureHolder.thumbView.setImageResource(R.drawable.adapter_picture_wall_item_default);
                } else {
                    // Loads the chat thumbnail with the default drawable as a fallback; the
                    // callback also caches the result under the "@4" key.
                    ImageLoader2.getInstance().loadChatImage(
                            entity.getFileName(),
                            pictureHolder.thumbView,
                            entity.getFromUser(),
                            createImageCallback(pictureHolder),
                            entity.getsBaseMsgId(),
                            entity.getsMsgId2(),
                            0,
                            entity.getCutCount(),
                            entity.getChatType(),
                            R.drawable.adapter_picture_wall_item_default
                    );
                }
            }
            pictureHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on placeholders are ignored.
                    if (entity.isPlaceholder()) {
                        return;
                    }
                    openPreview(pictureHolder, entity, pictureHolder.itemView);
                }
            });
            pictureHolder.checkBox.setOnCheckedChangeListenerExt(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A placeholder can never be checked, so any check on one is undone at once.
                    if (entity.isPlaceholder()) {
                        buttonView.setChecked(false);
                        return;
                    }

                    // The current entry is not checked yet at this point, so with 9 entries
                    // already checked a tenth check is undone and a toast shows the limit of 9.
                    if (isChecked && getCheckedItems().size() >= 9) {
                        buttonView.setChecked(false);
                        MiscUtils.showToast(HiApplication.context.getString(R.string.photo_select_overnum_toast, 9));
                        return;
                    }
                    // The entity bound to this holder is updated directly, not looked up by the
                    // position captured at bind time, so it follows later inserts.
                    entity.setChecked(isChecked);
                }
            });
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the layout's own params apply until
        // onBindViewHolder replaces them with the square cell params.
        return new PictureViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_picturewall, parent, false));
    }

    /**
     * Caches the cell's child views; getContext returns the item view's context, which openPreview
     * uses to start activities.
     */
    private static class PictureViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbView;
        final HiCheckBox checkBox;
        final ImageView videoIcon;
        final TextView invalidFlag;
        final TextView fileNameView;
        final View maskLayer;

        PictureViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);
            checkBox = (HiCheckBox) itemView.findViewById(R.id.image_selected_checkbox);
            videoIcon = (ImageView) itemView.findViewById(R.id.iv_video);
            invalidFlag = (TextView) itemView.findViewById(R.id.invalid_flag);
            fileNameView = (TextView) itemView.findViewById(R.id.fileName);
            maskLayer = itemView.findViewById(R.id.mask_layer);
        }

        Context getContext() {
            return itemView.getContext();
        }
    }
}
