/*
 * Binds a grid of photos and videos to cells showing a thumbnail and a selection checkbox, plus a
 * play icon and duration for videos. Checked state is read from the owning fragment's
 * activityHandle on every bind. Tapping the select area adds or removes the item's path there.
 * When that succeeds, it updates the checkbox, the photo's isChecked flag, the shared
 * FileSelectionManager and the preview, in that order.
 */
package com.baidu.hi.file.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.hi.entity.VideoEntity;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.file.util.FileSelectionManager;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader2;

import java.util.List;

/**
 * 图片适配器
 *
 */
class PicListAdapter extends BaseAdapter {
    final Context context;
    final PhotoFragment picListFragment;
    LayoutInflater inflater;
    List<Photo> photoList;

    PicListAdapter(PhotoFragment picListFragment, Context context, List<Photo> listPhotos) {
        this.picListFragment = picListFragment;
        this.context = context;
        this.photoList = listPhotos;
        // The inflater is taken from the fragment's activity; getView re-fetches it from context
        // if it is null.
        this.inflater = (LayoutInflater) picListFragment.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (photoList == null) {
            return 0;
        }
        return photoList.size();
    }

    @Override
    public Object getItem(int position) {
        if (photoList == null) {
            return null;
        }
        return photoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = null;
        ViewHolder viewHolder = null;
        // The photo is captured as final so the click listener below acts on this position's photo
        // even when the cell view is recycled. The listener is replaced on each bind.
        final Photo photo = photoList.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (inflater == null) {
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            view = inflater.inflate(R.layout.file_send_choose_pic_item, parent, false);
            viewHolder.thumb = (ImageView) view.findViewById(R.id.pic_thumb);
            viewHolder.selectArea = view.findViewById(R.id.pic_select_area);
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.pic_check_img);
            viewHolder.videoIcon = (ImageView) view.findViewById(R.id.video_icon);
            viewHolder.durationView = (TextView) view.findViewById(R.id.video_duration);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Visibility is set both ways because a recycled cell may previously have shown the other
        // kind of item.
        if (photo.isVideo) {
            viewHolder.videoIcon.setVisibility(View.VISIBLE);
            viewHolder.durationView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.videoIcon.setVisibility(View.GONE);
            viewHolder.durationView.setVisibility(View.GONE);
        }

        // The placeholder is set before any load. A photoId of 0 skips loading and leaves only the
        // placeholder.
        ImageLoader2.getInstance().showDefault(R.drawable.no_media, viewHolder.thumb);
        if (photo.photoId != 0L) {
            // Video and image thumbnails differ only in the second argument, 16 versus 1.
            if (photo.isVideo) {
                ImageLoader2.getInstance().loadThumbnail(photo.photoId, 16, 3, 96, viewHolder.thumb, "FileSendChoosePicFragment");
            } else {
                ImageLoader2.getInstance().loadThumbnail(photo.photoId, 1, 3, 96, viewHolder.thumb, "FileSendChoosePicFragment");
            }
        }
        // The duration is divided by 1000 before formatting, so 65000 becomes 65. It is written
        // only when the video has a non-empty path.
        if (photo.isVideo && !TextUtils.isEmpty(photo.photoPath)) {
            viewHolder.durationView.setText(VideoEntity.formatDuration(photo.photoDuration / 1000L));
        }
        // Checked state follows the activity handle, not photo.isChecked.
        if (picListFragment.activityHandle.isFileElementSelected(photo.photoPath)) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        final CheckBox checkBox = viewHolder.checkBox;
        viewHolder.selectArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a return of 31 from removeFileElement or 21 from addFileElement changes the
                // checkbox, flag, selection manager and preview. Any other result leaves all of
                // them unchanged.
                if (picListFragment.activityHandle.isFileElementSelected(photo.photoPath)) {
                    int result = picListFragment.activityHandle.removeFileElement(photo.photoPath);
                    if (result == 31) {
                        checkBox.setChecked(false);
                        photo.isChecked = false;
                        FileSelectionManager.getInstance().removePhoto(photo);
                        picListFragment.activityHandle.updatePreviewView();
                    }
                } else {
                    int result = picListFragment.activityHandle.addFileElement(photo.photoPath);
                    if (result == 21) {
                        checkBox.setChecked(true);
                        photo.isChecked = true;
                        FileSelectionManager.getInstance().addPhoto(photo);
                        picListFragment.activityHandle.updatePreviewView();
                    }
                }
            }
        });
        return view;
    }

    class ViewHolder {
        ImageView thumb;
        View selectArea;
        ImageView videoIcon;
        TextView durationView;
        CheckBox checkBox;
    }

}
