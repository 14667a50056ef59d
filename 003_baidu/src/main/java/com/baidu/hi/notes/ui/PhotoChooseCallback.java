/*
 * Handles the two-row photo chooser: the chosen row decides whether the camera or the gallery is
 * started for a result on the editor activity, with request code 2 or 3.
 */
package com.baidu.hi.notes.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/**
 * The editor's photo button: item 0 takes a picture with the camera (request 2, into the
 * activity's imagePaths), item 1 picks one from the gallery (request 3).
 */
class PhotoChooseCallback implements AdapterView.OnItemClickListener {
    private final NoteEditActivity activity;

    PhotoChooseCallback(NoteEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == 0) {
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/BaiduHi/notes");
            // Creates the folder when missing; the return value is ignored, and it is false when
            // the folder already exists.
            dir.mkdirs();
            // The current time in milliseconds names the file, for example 1500000000000.jpg, so
            // two shots differ unless taken in the same millisecond.
            File photo = new File(dir, System.currentTimeMillis() + ".jpg");
            // The path is stored before launching because, with EXTRA_OUTPUT set, the camera
            // writes into this file and the path is not handed back.
            activity.imagePaths = photo.getAbsolutePath();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
            activity.startActivityForResult(intent, 2);
        } else if (position == 1) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 3);
        }
    }
}
