/*
 * Resizes the preview SurfaceView so the camera image keeps its aspect ratio while filling the
 * screen in one dimension. bindSurfaceView asks computeSurfaceSize for a size derived from the
 * camera size and the display size, with the navigation bar included, then applies it as
 * FrameLayout parameters.
 */
package com.baidu.fsg.face.liveness.camera;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.fsg.face.base.utils.DisplayUtils;

public class LivenessCameraSurfaceView extends SurfaceView {

    public LivenessCameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private CameraControl.CameraSize getDisplaySize(Activity activity) {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        return new CameraControl.CameraSize(display.getWidth(),
                display.getHeight() + DisplayUtils.getNavigationBarHeight(activity));
    }

    /**
     * Compares the camera's width/height with the display's height/width; within 0.02 the camera
     * size is returned unchanged. For a 1280x720 camera (1.78) on a 1080x2340 display (2.17), the
     * camera ratio is smaller, so width = 2340 * 720 / 1280 = 1316 and height = 2340, wider than
     * the screen. A null size returns null.
     */
    private CameraInterface.SurfaceSize computeSurfaceSize(Activity activity, CameraControl.CameraSize cameraSize) {
        if (cameraSize == null) {
            return null;
        }
        CameraControl.CameraSize displaySize = getDisplaySize(activity);
        CameraInterface.SurfaceSize surfaceSize = new CameraInterface.SurfaceSize(cameraSize.width, cameraSize.height);
        float cameraOptimumRatio = (float) cameraSize.width / cameraSize.height;
        float displayRatio = (float) displaySize.height / displaySize.width;
        if (Math.abs(cameraOptimumRatio - displayRatio) <= 0.02) {
            return surfaceSize;
        }
        if (cameraOptimumRatio < displayRatio) {
            surfaceSize.width = displaySize.height * cameraSize.height / cameraSize.width;
            surfaceSize.height = displaySize.height;
        } else {
            surfaceSize.width = displaySize.width;
            surfaceSize.height = displaySize.width * cameraSize.width / cameraSize.height;
        }
        return surfaceSize;
    }

    public void bindSurfaceView(Activity activity, CameraControl.CameraSize cameraSize) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getLayoutParams());
        CameraInterface.SurfaceSize surfaceSize = computeSurfaceSize(activity, cameraSize);
        // && binds tighter than ||, so this means a null result or an unchanged size. Either case
        // falls back to wrap-content width and full parent height.
        if (surfaceSize == null || surfaceSize.width == cameraSize.width && surfaceSize.height == cameraSize.height) {
            lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
        } else {
            lp.width = surfaceSize.width;
            lp.height = surfaceSize.height;
        }
        setLayoutParams(lp);
    }
}
