/*
 * Shows a bitmap in a banner made of two views and an image view, which are found in or inflated
 * from the activity layout on first use. onImageReady first looks up the views. It then puts the
 * bitmap on screen, or hides everything if the bitmap is null or recycled. Last, it binds clicks:
 * either view recycles the bitmap and hides the banner, and the second view also opens the photo
 * at the given target. The stubs and views stay cached in fields across calls.
 */
package com.baidu.hi.common.chat.viewstub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.baidu.hi.push.R;
import com.baidu.hi.utils.BitmapUtil;
import com.baidu.hi.utils.FileUtil2;

public class BitmapBannerController implements ImageCallback {

    private ViewStub firstStub;
    private ViewStub secondStub;
    private View firstView;
    private View secondView;
    private ImageView imageView;

    @Override
    public void onImageReady(final Activity activity, final String target, final Bitmap bitmap) {
        findViews(activity);
        showBitmap(bitmap);
        bindClicks(activity, target, bitmap);
    }

    /**
     * Both listeners capture this call's bitmap and target, so a later onImageReady replaces them
     * with listeners for the new bitmap.
     */
    private void bindClicks(final Activity activity, final String target, final Bitmap bitmap) {
        if (firstView != null) {
            firstView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtil2.recycleBitmap(bitmap);
                    hide();
                }
            });
        }
        if (secondView != null) {
            secondView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileUtil2.recycleBitmap(bitmap);
                    hide();
                    BitmapUtil.openPhoto(activity, target, activity.getClass().getName(), 5);
                }
            });
        }
    }

    private void showBitmap(final Bitmap bitmap) {
        // A null or already recycled bitmap cannot be drawn, so the banner is hidden instead.
        if (bitmap == null || bitmap.isRecycled()) {
            hide();
        } else {
            if (imageView != null) {
                imageView.setImageBitmap(bitmap);
            }
            if (firstView != null) {
                firstView.setVisibility(View.VISIBLE);
            }
            if (secondView != null) {
                secondView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Also clears the image view so that it stops holding the bitmap.
     */
    void hide() {
        if (firstView != null) {
            firstView.setVisibility(View.GONE);
        }
        if (secondView != null) {
            secondView.setVisibility(View.GONE);
        }
        if (imageView != null) {
            imageView.setImageBitmap(null);
        }
    }

    private void findViews(final Activity activity) {
        // Runs whenever either stub field is still null. When the first stub is absent, the views
        // are looked up directly and the stub fields stay null, so this lookup repeats on every
        // call.
        if (firstStub == null || secondStub == null) {
            firstStub = (ViewStub) activity.findViewById(R.id.btn_fast_switch_layout);
            if (firstStub == null) {
                firstView = activity.findViewById(R.id.btn_hi_camera_layout);
                secondView = activity.findViewById(R.id.btn_fast_switch_send_live_photo_layout);
                imageView = (ImageView) activity.findViewById(R.id.sendPicImg);
            } else {
                // inflate takes the stub out of the view tree, so the stub fields are cached and a
                // second inflate is never attempted once both are set.
                firstView = firstStub.inflate();
                secondStub = (ViewStub) activity.findViewById(2131232925);
                secondView = secondStub.inflate();
                imageView = (ImageView) secondView.findViewById(R.id.sendPicImg);
            }
        }
    }
}
