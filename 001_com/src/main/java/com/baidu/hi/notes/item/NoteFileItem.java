/*
 * Renders a note row that shows its first attached file, with name, formatted size and a type
 * icon, on top of the summary fields. createView must run first so the three file views exist.
 * bind stores the first file before delegating because the base bind calls initParam, which reads
 * that file.
 */
package com.baidu.hi.notes.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.widget.IconRoundImageView;

public class NoteFileItem extends NoteSummaryItem {

    private IconRoundImageView fileIcon;
    private TextView fileNameView;
    private TextView fileSizeView;
    private NotesFilesEntity fileEntity = null;


    public NoteFileItem(Context context) {
        super(context);
        layoutRes = R.layout.hi_mobile_note_file_item;
    }

    @Override
    public void bind(Context context, NoteDetailsEntity data) {
        // Assumes the note has at least one attachment; only the first is shown.
        fileEntity = data.getFiles().get(0);
        super.bind(context, data);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initParam() {
        super.initParam();

        fileNameView.setText(fileEntity.getFileName());
        fileSizeView.setText(String.valueOf(FileUtil3.formatFileSize(fileEntity.getSize())));
        String fileSuffix = "";
        if (!TextUtils.isEmpty(fileEntity.getFileName())) {
            // The suffix is the text after the last dot, so "report.pdf" gives "pdf"; with no dot
            // lastIndexOf returns -1 and the whole name becomes the suffix.
            fileSuffix = fileEntity.getFileName().substring(fileEntity.getFileName().lastIndexOf(".") + 1);
        }
        int fileIconId = FileUtil3.getFileIconRes(fileSuffix);
        fileIcon.setImageResource(fileIconId);
        fileIcon.setFileIcon(FileTypeHelper.getFileType(fileSuffix), FileUtil3.getFileIconTint(fileEntity.getFileName()), false);
    }

    @Override
    public View createView(Object state) {
        View view = super.createView(state);
        fileIcon = view.findViewById(R.id.file_icon);
        fileNameView = (TextView) view.findViewById(R.id.file_name);
        fileSizeView = (TextView) view.findViewById(R.id.file_size);
        return view;
    }
}
