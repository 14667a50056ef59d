/*
 * Feeds a list of folder and file entries into a ListView, using two row layouts chosen by each
 * entry's isDirectory flag. getView picks or reuses a holder for each row and fills it. For file
 * rows it also attaches listeners that toggle selection through the owning fragment's
 * activityHandle, and the outcome is mirrored in the row checkbox and in the entry's isSelected
 * flag. The fragment also supplies the today, yesterday and day-before-yesterday strings used to
 * label file dates. Tapping a file's icon opens the share screen for that file.
 */
package com.baidu.hi.file.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.FILE_STATUS;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.file.util.FileEntry;
import com.baidu.hi.file.view.FShareActivity;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.TimeUtil;
import com.baidu.hi.widget.IconRoundImageView;

import java.util.List;

/**
 * 文档分类详细适配器
 *
 */
class FileListAdapter extends BaseAdapter {
    final Context context;
    final LayoutInflater inflater;
    /**
     * Not final, so the list can be replaced. Every lookup reads it by position at call time,
     * including inside click listeners created earlier.
     */
    List<FileEntry> fileList;
    final FileListFragment folderListFragment;

    FileListAdapter(FileListFragment folderListFragment, Context activity, List<FileEntry> fileList) {
        this.folderListFragment = folderListFragment;
        this.context = activity;
        this.fileList = fileList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the entry at position, clamped to the end of the list. A position past the end
     * yields the last entry: with size 3, position 5 gives index 2. A negative position, a null
     * list or an empty list yields null.
     */
    public FileEntry getFileEntry(int position) {
        FileEntry result = null;
        if (position >= 0 && fileList != null) {
            int size = fileList.size();
            if (size > position) {
                result = fileList.get(position);
            } else if (size != 0) {
                result = fileList.get(size - 1);
            }
        }
        return result;
    }

    @Override
    public int getCount() {
        if (fileList == null) {
            return 0;
        }
        return fileList.size();
    }

    @Override
    public Object getItem(int position) {
        return getFileEntry(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * With two view types the ListView recycles folder rows only into folder rows and file rows
     * only into file rows, which is what lets getView cast a recycled view's tag to the matching
     * holder.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Returns 0 for directories and 1 for files; getView relies on type 1 meaning a file row.
     */
    @Override
    public int getItemViewType(int position) {
        if (fileList.get(position).isDirectory) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder viewHolder = null;

        // A fresh row gets a holder matching its type. createView inflates the layout and stores
        // the holder as the view's tag, so a recycled view can hand it back in the else branch.
        if (convertView == null) {
            if (getItemViewType(position) == 1) {
                viewHolder = new FileItemHolder();
            } else {
                viewHolder = new FolderItemHolder();
            }
            view = viewHolder.createView(null, parent);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Both calls run on every bind, because a recycled row may now show a different position.
        viewHolder.initItemView(position);
        viewHolder.bindIconClickListener(position);

        // Only file rows get a whole-row click listener; folder rows are left without one here.
        if (getItemViewType(position) == 1) {
            bindClickListener(view, viewHolder, position);
        }
        return view;
    }

    /**
     * Common contract for both row kinds: createView builds and tags the row, and initItemView
     * fills it for a position. setChecked and bindIconClickListener do nothing for folders.
     */
    private abstract class ViewHolder {
        protected abstract View createView(View convertView, ViewGroup parent);

        protected abstract void setChecked(boolean selected);

        protected abstract void initItemView(int position);

        protected abstract void bindIconClickListener(int position);
    }

    /**
     * Toggles selection for the entry at position when the row is tapped. An entry counts as
     * selected if either its own isSelected flag or the activity handle says so. The checkbox and
     * flag change only when removeFileElement returns 31 or addFileElement returns 21; any other
     * result leaves the row as it was.
     */
    private void bindClickListener(final View view, final ViewHolder viewHolder, final int position) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The entry is read at click time, from whatever list fileList holds then.
                FileEntry decorateFile = fileList.get(position);
                if (decorateFile.isSelected
                        || folderListFragment.activityHandle.isFileElementSelected(decorateFile.filePath)) {
                    int result = folderListFragment.activityHandle.removeFileElement(decorateFile.filePath);
                    if (result == 31) {
                        viewHolder.setChecked(false);
                        decorateFile.isSelected = false;
                    }
                } else {
                    int result = folderListFragment.activityHandle.addFileElement(decorateFile.filePath);
                    if (result == 21) {
                        viewHolder.setChecked(true);
                        decorateFile.isSelected = true;
                    }
                }
            }
        });
    }

    /**
     * Holder for file rows, which show a checkbox, a type icon, the name, a formatted size and a
     * creation date.
     */
    class FileItemHolder extends ViewHolder {
        LinearLayout container;
        TextView nameView;
        TextView dateView;
        IconRoundImageView iconImg;
        CheckBox checkBox;
        TextView sizeView;

        public int getLayoutId() {
            return R.layout.file_send_choose_list_file_item;
        }

        @Override
        public View createView(View convertView, ViewGroup parent) {
            View view = inflater.inflate(getLayoutId(), parent, false);
            container = (LinearLayout) view.findViewById(R.id.file_container);
            checkBox = (CheckBox) view.findViewById(R.id.file_checkBox);
            iconImg = (IconRoundImageView) view
                    .findViewById(R.id.file_icon);
            nameView = (TextView) view.findViewById(R.id.file_name);
            sizeView = (TextView) view.findViewById(R.id.file_size);
            dateView = (TextView) view
                    .findViewById(R.id.file_date);

            view.setTag(this);
            return view;
        }

        @Override
        public void setChecked(boolean checked) {
            checkBox.setChecked(checked);
        }

        /**
         * Fills a file row for position and attaches a selection toggle to its inner container.
         */
        @Override
        public void initItemView(int position) {
            final FileEntry decorateFile = fileList.get(position);
            if (decorateFile == null) {
                LogUtil.e("FileSendChooseListFragment.FileListAdapter", "initItemView-fileList.get-null");
                return;
            }
            // The checkbox reflects the activity handle alone, not the entry's isSelected flag,
            // and is unchecked when the handle is null.
            if (folderListFragment.activityHandle != null
                    && folderListFragment.activityHandle.isFileElementSelected(decorateFile.filePath)) {
                checkBox.setChecked(true);
            } else {
                checkBox.setChecked(false);
            }
            int iconRes = FileUtil3.getFileIconResId(decorateFile.fileType);

            iconImg.setImageResource(iconRes);
            iconImg.setFileType(decorateFile.fileType, FileUtil3.getFileExtension(decorateFile.fileName), false);
            // Same toggle as bindClickListener, but on the inner container. The test is written
            // the other way round (add when neither source says selected), with the same outcome.
            container.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!decorateFile.isSelected && !folderListFragment.activityHandle.isFileElementSelected(decorateFile.filePath)) {
                        int result = folderListFragment.activityHandle.addFileElement(decorateFile.filePath);
                        if (result == 21) {
                            checkBox.setChecked(true);
                            decorateFile.isSelected = true;
                        }
                    } else {
                        int result = folderListFragment.activityHandle.removeFileElement(decorateFile.filePath);
                        if (result == 31) {
                            checkBox.setChecked(false);
                            decorateFile.isSelected = false;
                        }
                    }
                }
            });
            nameView.setText(decorateFile.fileName);
            sizeView.setText(Formatter.formatFileSize(context, decorateFile.fileSize));
            try {
                // The creation time formatted as yyyy-MM-dd is matched by string equality against
                // the fragment's precomputed day strings, so those must use the same pattern.
                // Today shows the time as HH:mm and the two previous days show fixed strings.
                // Older dates drop the first two characters, leaving yy-MM-dd.
                String createDate = TimeUtil.formatDate(decorateFile.createTime, "yyyy-MM-dd");
                if (createDate.equals(folderListFragment.today)) {
                    dateView.setText(TimeUtil.formatTime(decorateFile.createTime, "HH:mm"));
                } else if (createDate.equals(folderListFragment.yesterday)) {
                    dateView.setText(R.string.yestoday);
                } else if (createDate.equals(folderListFragment.dayBeforeYesterday)) {
                    dateView.setText(R.string.day_before_yestoday);
                } else {
                    dateView.setText(createDate.substring(2));
                }
            } catch (Exception e) {
                // Any exception while building the date label falls back to the current time of
                // day rather than the file's.
                dateView.setText(TimeUtil.formatTime(System.currentTimeMillis(), "HH:mm"));
            }
        }

        /**
         * Tapping the icon opens FShareActivity for this file. Its details are copied into a new
         * FShareFile marked FINISHED and handed over through static state on FShareActivity rather
         * than intent extras, with chatInformation cleared first.
         */
        @Override
        public void bindIconClickListener(final int position) {

            iconImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    FShareFile fShareFile = new FShareFile();
                    FileEntry decorateFile = fileList.get(position);
                    // A null entry opens nothing.
                    if (decorateFile == null) {
                        return;
                    }
                    fShareFile.fileName = decorateFile.fileName;
                    fShareFile.fileSize = decorateFile.fileSize;
                    fShareFile.fileType = decorateFile.fileType;
                    fShareFile.filePath = decorateFile.filePath;
                    fShareFile.fileStatus = FILE_STATUS.FINISHED;
                    FShareActivity.chatInformation = null;
                    Intent intent = new Intent();
                    intent.setClass(context, FShareActivity.class);
                    FShareActivity.setFShareFile(fShareFile);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Holder for folder rows, which show a fixed folder icon and the name with no checkbox, so
     * selection and icon taps do nothing.
     */
    class FolderItemHolder extends ViewHolder {
        ImageView iconView;
        TextView nameView;

        public int getLayoutId() {
            return R.layout.file_send_choose_list_folder_item;
        }

        @Override
        public View createView(View convertView, ViewGroup parent) {
            View view = inflater.inflate(getLayoutId(), parent, false);
            iconView = (ImageView) view.findViewById(R.id.file_icon);
            nameView = (TextView) view.findViewById(R.id.file_name);
            view.setTag(this);
            return view;
        }

        @Override
        public void setChecked(boolean checked) {
        }

        @Override
        public void initItemView(int position) {
            final FileEntry decorateFile = fileList.get(position);
            if (decorateFile == null) {
                LogUtil.e("FileSendChooseListFragment.FileListAdapter", "initItemView-fileList.get-null");
                return;
            }

            // The folder icon comes from a different R class than the other resources in this
            // adapter.
            iconView.setImageResource(com.baidu.hi.push.R.drawable.file_icon_folder);
            nameView.setText(decorateFile.fileName);
        }

        @Override
        public void bindIconClickListener(int position) {
        }
    }


}
