/*
 * Backs a photo or video grid in which the user picks items with numbered check boxes, up to a
 * configurable limit. Each Photo carries its own isChecked flag and selectedPosition. Alongside
 * those, the adapter keeps an ordered list of selected photos and a counter. The click listener,
 * setPhotos and sortPhotos each adjust or rebuild that list and counter and then post the new
 * count through UIEvent. updateSelectionOrder keeps selection numbers contiguous from 1, so
 * removing a photo renumbers the ones chosen after it. getSortedPhotos hands back either the
 * selection in one of two orders or all photos unsorted.
 */
package com.baidu.hi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsListView.RecyclerListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.R;
import com.baidu.hi.activities.album.FolderPhotos;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.utils.ImageLoader2;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.UIEvent;
import com.baidu.hi.utils.MiscUtils;
import com.baidu.hi.widget.NumberCheckBox;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Album gridview adapter
 *
 * @ClassName: PhotoAdapter
 */
public class PhotoAdapter extends BaseAdapter implements OnScrollListener, RecyclerListener {
    /**
     * 选择的多个图片或者视频
     */
    List<Photo> selectedPhotos;

    /**
     * 图片或视频
     */
    private List<Photo> photos;
    /**
     * 最多选择图片数
     */
    int count = 9;
    /**
     * 已有的图片视频数
     */
    int preselectedCount = 0;
    /**
     * 当前选中数
     */
    int selectedCount;
    /**
     * 上下文
     */
    Context context;

    /**
     * Set by the full constructor. The no-argument constructor leaves it null, and getView then
     * creates it from context.
     */
    private LayoutInflater inflater;
    /**
     * Fixed at construction. It decides whether getView binds the video icon and duration views
     * and which kind of thumbnail it requests.
     */
    private boolean isVideo;

    /**
     * Leaves photos, selectedPhotos and inflater null, so getCount reports 0; context has to be
     * assigned before getView can inflate a row.
     */
    public PhotoAdapter() {
        super();

    }

    /**
     * 构造函数
     */
    public PhotoAdapter(Context context, List<Photo> photos, int count, int preselectedCount, boolean isVideo) {
        super();
        this.context = context;
        this.photos = photos;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Starts with an empty selection even if some photos already have isChecked set; setPhotos
        // and sortPhotos rebuild it from those flags.
        this.selectedPhotos = new LinkedList<Photo>();
        this.selectedCount = 0;
        this.count = count;
        this.preselectedCount = preselectedCount;
        this.isVideo = isVideo;
    }

    /**
     * 更新某个photo的选择顺序
     *
     * @param deleted 是否为删除操作
     * @param photo   photo对象
     */
    void updateSelectionOrder(boolean deleted, Photo photo) {
        // Null photos are ignored.
        if (null == photo) {
            return;
        }
        // On removal this runs after the photo has left selectedPhotos. Example: with photos
        // numbered 1, 2 and 3, removing 2 turns 3 into 2, and the removed photo gets 0, which
        // marks it unselected.
        if (deleted) {//delete the photo, the selection order will be renew.
            for (Photo item : selectedPhotos) {
                if (item.selectedPosition > photo.selectedPosition) {
                    item.selectedPosition--;
                }
            }
            photo.selectedPosition = 0;
        } else {
            // Runs before the photo is added, so with two photos already selected the new one gets
            // number 3.
            photo.selectedPosition = selectedPhotos.size() + 1;
        }
    }

    public void setPhotos(Parcelable[] data) {
        List<Photo> allPhotos = new ArrayList<Photo>();
        List<Photo> selectedPhotos = new LinkedList<Photo>();

        // Every element is cast to Photo. Photos with isChecked set form the new selection in
        // array order and keep their existing selectedPosition values.
        for (Parcelable parcelable : data) {
            Photo photo = (Photo) parcelable;
            allPhotos.add(photo);
            if (photo.isChecked) {
                selectedPhotos.add(photo);
            }
        }

        this.photos = allPhotos;
        this.selectedPhotos = selectedPhotos;
        this.selectedCount = selectedPhotos.size();

        // Posts the new count under the same event id the click listener uses, then redraws.
        UIEvent.getInstance().sendWithArg(12340,
                selectedCount);

        notifyDataSetChanged();
    }

    /**
     * get sorted photos
     *
     * @param sortby 排序的字段
     * @return 排序后的结果集
     */
    public Photo[] getSortedPhotos(String sortby) {
        // "flag_image_selected_order" maps to case 1, "flag_image_selected" to case 0, and any
        // other string to -1. A null sortby makes the string switch throw NullPointerException.
        int caseId = -1;
        switch (sortby) {
            case "flag_image_selected_order":
                caseId = 1;
                break;
            case "flag_image_selected":
                caseId = 0;
                break;
            default:
                break;
        }

        //check which is to be selected, all data should not be sorted
        switch (caseId) {
            case 1: {
                // Returns only the selected photos, ordered by PhotoOrderComparator.
                Photo[] data = new Photo[selectedPhotos.size()];
                selectedPhotos.toArray(data);
                Arrays.sort(data, new PhotoOrderComparator());
                return data;
            }

            case 0: {
                // Returns only the selected photos, ordered by PhotoIdComparator.
                Photo[] data = new Photo[selectedPhotos.size()];
                selectedPhotos.toArray(data);
                PhotoIdComparator comparator = new PhotoIdComparator();
                Arrays.sort(data, comparator);
                return data;
            }

            default: {
                // Any other flag returns every photo in current list order, unsorted, as a new
                // array.
                Photo[] data = new Photo[photos.size()];
                for (int i = 0, length = photos.size(); i < length; i++) {
                    data[i] = photos.get(i);
                }
                return data;
            }
        }

    }

    /**
     * sort photos
     *
     * @param data 排序前photo数组
     */
    public void sortPhotos(Photo[] data) {
        // Sorts the caller's array in place.
        PhotoIdComparator comparator = new PhotoIdComparator();
        Arrays.sort(data, comparator);

        Photo[] photos = new Photo[this.photos.size()];
        this.photos.toArray(photos);
        Arrays.sort(photos, comparator);

        notifyDataSetChanged();

        // Rebuilds the selection from isChecked in the order of the photos list, resets the
        // counter from it and posts the count, as setPhotos does.
        this.selectedPhotos.clear();
        for (Photo photo : this.photos) {
            if (photo.isChecked) {
                this.selectedPhotos.add(photo);
            }
        }
        this.selectedCount = this.selectedPhotos.size();

        UIEvent.getInstance().sendWithArg(12340,
                selectedCount);
    }

    /**
     * @category a comparator to compare photo by id
     */
    @SuppressWarnings("rawtypes")
    class PhotoIdComparator implements Comparator {

        /**
         * compare which photo should be the first
         *
         * @param p1 PHOTO 1
         * @param p2 PHOTO 2
         * @return int
         */
        public int compareById(Photo p1, Photo p2) {
            // Passes p2 before p1, so the result is the reverse of MiscUtils.compare applied to p1
            // and p2.
            return MiscUtils.compare(p2.photoId, p1.photoId);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareById((Photo) lhs, (Photo) rhs);
        }
    }

    /**
     * Compares photos by selection number. When both photos are unselected (both 0), it falls back
     * to the reversed id comparison that PhotoIdComparator uses. Otherwise an unselected photo
     * takes part in the comparison with the number 0.
     */
    public static class PhotoOrderComparator implements Comparator {

        /**
         * compare
         *
         * @param p1 photo1
         * @param p2 photo2
         * @return 比较结果
         */
        public int compareOrder(Photo p1, Photo p2) {
            //first priority is to compared by selected order
            if (p1.selectedPosition == 0 && p2.selectedPosition == 0) {
                return MiscUtils.compare(p2.photoId, p1.photoId);
            }

            return MiscUtils.compare(p1.selectedPosition, p2.selectedPosition);
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareOrder((Photo) lhs,
                    (Photo) rhs);
        }
    }

    @Override
    public int getCount() {
        // A null list, as left by the no-argument constructor, counts as empty.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public Object getItem(int position) {
        // Negative positions and a null or empty list give null, and a position past the end
        // returns the last photo. Example: with 5 photos, position 7 returns index 4.
        if (position < 0) {
            return null;
        }
        if (null == photos) {
            return null;
        }
        int size = photos.size();
        if (size > position) {
            return photos.get(position);
        }
        if (0 == size) {
            return null;
        }
        return photos.get(size - 1);
    }

    @Override
    public long getItemId(int position) {
        // The photo id serves as the row id, and 0 is returned when there is no list.
        return (photos != null) ? photos.get(position).photoId : 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (null == inflater) {//inflater is not set by the default constructor
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            convertView = inflater.inflate(R.layout.folder_photo_item_new, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.folder_photo_image);
            holder.selectedContainer = convertView.findViewById(R.id.folder_photo_image_selected_container);
            holder.checkBox = (NumberCheckBox) convertView.findViewById(R.id.folder_photo_image_selected);
            // In photo mode these holder fields stay null, so later video-only steps are guarded
            // by isVideo as well.
            if (isVideo) {
                holder.videoIcon = (ImageView) convertView.findViewById(R.id.video_icon);
                holder.durationText = (TextView) convertView.findViewById(R.id.duration_txt);
                holder.videoIcon.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Photo photo = photos.get(position);
        if (photo != null) {
            // Shows the placeholder first so a recycled cell does not keep the previous photo's
            // thumbnail while the new one loads. Photos with id 0 keep the placeholder.
            ImageLoader2.getInstance().displayResource(R.drawable.no_media, holder.imageView);
            if (photo.photoId != 0) {
                if (isVideo) {
                    ImageLoader2.getInstance().loadThumbnail(
                            photo.photoId, 16, 3, 96,
                            holder.imageView, "PHOTOADAPTER");
                } else {
                    ImageLoader2.getInstance().loadThumbnail(
                            photo.photoId, 1, 3, 96,
                            holder.imageView, "PHOTOADAPTER");
                }
            }
            if (isVideo) {
                if (!TextUtils.isEmpty(photo.photoPath)) {
                    // The duration is divided by 1000 before formatting, so 65000 becomes 65. The
                    // text is only set when the photo has a path.
                    holder.durationText.setText(VideoEntity.formatDuration(photo.photoDuration / 1000L));
                }
            }

            holder.checkBox.setChecked(photo.isChecked);
            // Only selected photos carry a number of 1 or more; unselected ones (0) get blank
            // text.
            if (photo.selectedPosition >= 1) {
                holder.checkBox.setNumber(photo.selectedPosition);
            } else {
                holder.checkBox.setText("");
            }

            // A fresh listener is attached on each bind, because a recycled holder can belong to a
            // different photo each time.
            holder.selectedContainer.setOnClickListener(new PhotoClickListener(photo, holder.checkBox));

            //单选时隐藏选择框
            if (count == 1) {
                holder.checkBox.setVisibility(View.GONE);
                holder.selectedContainer.setVisibility(View.GONE);
                // With a limit of 1 the cell has no click target at all, since the listener set
                // above is removed again.
                holder.selectedContainer.setOnClickListener(null);
            }
        }
        return convertView;
    }

    @Override
    public void onMovedToScrapHeap(View view) {


    }

    @Override
    public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {


    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {


    }

    /**
     * 相册图片的监听
     *
     * @ClassName: PhotoClickListener
     */
    private class PhotoClickListener implements View.OnClickListener {
        private final NumberCheckBox checkBox;
        private final Photo photo;

        PhotoClickListener(Photo photo, NumberCheckBox checkBox) {
            this.photo = photo;
            this.checkBox = checkBox;
        }

        @Override
        public void onClick(View view) {
            // Toggles first, and reverts both the flag and the box if a limit refuses the new
            // selection.
            photo.isChecked = !photo.isChecked;
            checkBox.setChecked(photo.isChecked);
            if (photo.isChecked) {
                // Example: with count 9 and nine photos selected, the tenth pick is refused with a
                // toast showing 9. When count is 1 or less, neither limit applies.
                if (count > 1 && selectedPhotos.size() >= count) {
                    MiscUtils.showFormattedToast(R.string.photo_select_overnum_toast, count);
                    photo.isChecked = false;
                    checkBox.setChecked(false);
                    return;
                }
                //额外判断的限制
                if (count > 1 && (preselectedCount + selectedPhotos.size() >= 400)) {
                    MiscUtils.showToast(R.string.cface_max_add_limit);
                    photo.isChecked = false;
                    checkBox.setChecked(false);
                    return;
                }
                // Numbering before the add gives the new photo selectedPhotos.size() + 1.
                updateSelectionOrder(false, photo);

                selectedPhotos.add(photo);
                LogUtil.I("ImageProgressUtil", "add " + photo.photoId);
                selectedCount++;
            } else {
                // The photo is removed before renumbering, which is the order updateSelectionOrder
                // expects.
                selectedPhotos.remove(photo);
                updateSelectionOrder(true, photo);

                LogUtil.I("ImageProgressUtil", "remove " + photo.photoId);
                selectedCount--;
            }

            // Redraws so every cell shows its new number, posts the count, and notifies the
            // hosting FolderPhotos screen when the context is one.
            notifyDataSetChanged();
            UIEvent.getInstance().sendWithArg(
                    12340, selectedCount);
            if (context instanceof FolderPhotos) {
                ((FolderPhotos) context).photoItemSelected(photo);
            }
        }

    }

    /**
     * @ClassName: ViewHolder
     */
    static class ViewHolder {
        ImageView imageView;
        NumberCheckBox checkBox;
        View selectedContainer;
        /**
         * Set only in video mode.
         */
        ImageView videoIcon;
        TextView durationText;
    }
}
