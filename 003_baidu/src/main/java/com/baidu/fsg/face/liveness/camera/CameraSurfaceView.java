/*
 * Hosts the camera preview surface and passes its lifecycle to a CameraInterface: each surface
 * change starts the preview on this holder, and destruction stops the camera. setCameraInterface
 * must be called before the surface appears, because the callbacks use the interface without a
 * null check. Preview starts only when the view's context is an Activity.
 */
package com.baidu.fsg.face.liveness.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    SurfaceHolder holder = getHolder();
    private CameraInterface cameraInterface;

    public CameraSurfaceView(Context context, AttributeSet attr) {
        super(context, attr);
        holder.setFormat(PixelFormat.TRANSPARENT);
        // Push-buffer type lets the camera feed this surface directly on older Android versions.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        holder.addCallback(this);
    }

    public void setCameraInterface(CameraInterface cameraInterface) {
        this.cameraInterface = cameraInterface;
    }

    public void startPreview() {
        if (getContext() instanceof Activity) {
            cameraInterface.doStartPreview((Activity) getContext(), holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
        //这里开始预览
        if (getContext() instanceof Activity) {
            cameraInterface.doStartPreview((Activity) getContext(), holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder arg0) {
        //这里释放CAMERA
        cameraInterface.doStopCamera();
    }
}
