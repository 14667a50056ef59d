/*
 * Shows up to three image or video thumbnails from a note's attachments in a fixed three-slot grid
 * below the summary fields. createView runs first: it looks up each slot's views through parallel
 * id arrays and hides every slot. bind then collects the first three attachments of type 1 or 3
 * before the base bind triggers initParam. initParam fills each collected slot from a local file
 * or a file-server URL, sets the play icon for type 3 and clears it for type 1, and hides the
 * slots left unused.
 */
package com.baidu.hi.notes.item;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.hi.common.Constant;
import com.baidu.hi.notes.bean.NoteDetailsEntity;
import com.baidu.hi.notes.bean.NotesFilesEntity;
import com.baidu.hi.push.R;
import com.baidu.hi.utils.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoteImageGridItem extends NoteSummaryItem {

    /**
     * Cleared and refilled on every bind, so a reused row never keeps attachments from an earlier
     * note.
     */
    private final List<NotesFilesEntity> imageFiles = new ArrayList<>();
    /**
     * Index i in all three id arrays and the three view arrays refers to the same grid slot.
     */
    private final int[] thumbViewIds = new int[]{R.id.edit_bottom_image_grid_item0_img, R.id.edit_bottom_image_grid_item1_img,
            R.id.edit_bottom_image_grid_item2_img};
    private final int[] playIconIds = new int[]{R.id.edit_bottom_image_grid_item0_play_icon, R.id.edit_bottom_image_grid_item1_play_icon,
            R.id.edit_bottom_image_grid_item2_play_icon};
    private final int[] containerIds = new int[]{R.id.edit_bottom_image_grid_item0_container, R.id.edit_bottom_image_grid_item1_container,
            R.id.edit_bottom_image_grid_item2_container};
    private final ImageView[] thumbViews = new ImageView[thumbViewIds.length];
    private final ImageView[] playIconViews = new ImageView[playIconIds.length];
    private final RelativeLayout[] containers = new RelativeLayout[thumbViewIds.length];


    public NoteImageGridItem(Context context) {
        super(context);
        layoutRes = R.layout.hi_mobile_note_image_grid_item;
    }

    @Override
    public void bind(Context context, NoteDetailsEntity data) {
        imageFiles.clear();
        for (NotesFilesEntity file : data.getFiles()) {
            if (file.getFileType() == 1 || file.getFileType() == 3) {
                imageFiles.add(file);
            }
            // Checked after each add so the loop stops once three matching files are held; for
            // types 2,1,3,1,3 the second, third and fourth attachments are collected.
            if (imageFiles.size() == 3) {
                break;
            }
        }

        super.bind(context, data);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void initParam() {
        super.initParam();

        for (int i = 0; i < imageFiles.size(); i++) {
            // With an empty file id the thumbnail comes from the downloaded copy; if
            // getDownloadedFile returns null, this slot's visibility is not changed here.
            if (TextUtils.isEmpty(imageFiles.get(i).getFileId())) {
                // 本地文件
                File file = NotesFilesEntity.getDownloadedFile(imageFiles.get(i));
                if (file != null) {
                    thumbViews[i].setImageURI(Uri.fromFile(file));
                    containers[i].setVisibility(View.VISIBLE);
                }
            } else {
                // 网络缩略图
                String fileId;
                // Type 1 uses its own file id; type 3 uses the thumbnail id from its params, or
                // "0" when params are null.
                if (imageFiles.get(i).getFileType() == 1) {
                    fileId = imageFiles.get(i).getFileId();
                } else {
                    if (imageFiles.get(i).getParams() != null) {
                        fileId = imageFiles.get(i).getParams().getThumbnailId();
                    } else {
                        fileId = "0";
                    }
                }

                ImageLoader.getInstance().display(Constant.FILE_SERVER_URL + "download?biz_code=1&fid="
                        + fileId + "@s_2,w_450,h_450,f_webp", thumbViews[i]);

                containers[i].setVisibility(View.VISIBLE);
            }

            // Both branches set the icon, so a reused view never keeps the previous note's icon:
            // type 1 clears it with resource 0, type 3 shows the centred play icon.
            if (imageFiles.get(i).getFileType() == 1) {
                playIconViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
                playIconViews[i].setImageResource(0);
            } else {
                playIconViews[i].setScaleType(ImageView.ScaleType.CENTER);
                playIconViews[i].setImageResource(R.drawable.chat_list_item_video_play_icon);
            }
        }
        // Hides slots from index 2 down to the filled count: one file hides slots 2 and 1, zero
        // files hides all three, three files skips the loop.
        for (int i = 2; i >= imageFiles.size(); i--) {
            containers[i].setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View createView(Object state) {
        View view = super.createView(state);

        for (int i = 0; i < thumbViewIds.length; i++) {
            thumbViews[i] = view.findViewById(thumbViewIds[i]);
            playIconViews[i] = view.findViewById(playIconIds[i]);
            containers[i] = view.findViewById(containerIds[i]);
            // Each slot starts hidden, and its height is set to the width value in its
            // LinearLayout params, so both carry the same size.
            containers[i].setVisibility(View.INVISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) containers[i].getLayoutParams();
            params.height = params.width;
            containers[i].setLayoutParams(params);
        }
        return view;
    }
}
