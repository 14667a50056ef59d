/*
 * Opens and configures an Android camera for face liveness capture, and can record video from it.
 * openCamera picks the front camera when more than one camera exists, then configureCamera sets
 * the preview, video and picture sizes, the display orientation, focus and flash. After that,
 * bindPreviewDisplay attaches a surface and starts the preview. startRecording works only after
 * openCamera was called with video set, because it needs the chosen videoSize. releaseRecorder and
 * release undo recording and camera ownership under the same lock, and the static cameraId is
 * shared by every instance.
 */
package com.baidu.fsg.face.liveness.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.baidu.fsg.face.base.utils.VideoFileUtils;
import com.baidu.fsg.face.base.utils.DisplayUtils;
import com.baidu.fsg.face.base.utils.LogUtils;
import com.baidu.fsg.face.liveness.beans.RecordConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraControl {

    public static final int DEFAULT_WIDTH = 640;
    public static final int DEFAULT_HEIGHT = 480;

    private static final float ASPECT_TOLERANCE = 0.2f;
    private static final int MAX_PIXELS = 5000000;
    /**
     * Works out to 7,000,000 pixels, the upper bound for picture sizes that match the preview
     * ratio in setPictureSizeFor.
     */
    private static final int RESERVE_PIXELS = MAX_PIXELS * 7 / 5;
    /**
     * 921,600 pixels; caps video sizes in chooseVideoSize and caps preview candidates unless the
     * display is large.
     */
    private static final int MAX_720P_PIXELS = 1280 * 720;
    /**
     * 153,600 pixels, the lower bound for preview candidates unless a large display raises it.
     */
    private static final int MIN_PIXELS = 480 * 320;
    private static final String TAG = "CameraControl";
    /**
     * Static, so the id set by openCamera on one instance is the one every instance passes to
     * getCameraInfo.
     */
    private static int cameraId = -1;
    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private MediaRecorder recorder;
    private CameraSize previewSize;
    /**
     * Starts as on and is applied only on single-camera devices that support flash;
     * configureCamera sets it to off in the other cases.
     */
    private String flashMode = Parameters.FLASH_MODE_ON;
    private boolean previewing = false;
    private int displayOrientation;
    private CameraSize videoSize;
    private boolean hasMultipleCameras = true;
    /**
     * Starts true, so releaseRecorder frees the recorder when the first start attempt fails.
     */
    private boolean recording = true;
    /**
     * Set by openCamera; it gates startRecording and decides whether a video size is chosen at
     * all.
     */
    private boolean videoMode = false;

    /**
     * chooseVideoSize may overwrite previewSize in place, so it has to run after previewSize is
     * assigned and before the parameters receive it. The returned object is the one
     * setPictureSizeFor uses to match the picture ratio.
     */
    private CameraSize configurePreviewSize(Activity activity, Parameters parameters) {
        CameraSize optimalSize = findOptimalPreviewSize(activity, parameters);
        previewSize = new CameraSize(optimalSize.width, optimalSize.height);
        if (videoMode) {
            videoSize = chooseVideoSize(camera.getParameters(), optimalSize);
        }
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        return previewSize;
    }

    /**
     * Does nothing without an open camera; all parameter changes are collected and applied in one
     * setParameters call at the end.
     */
    private void configureCamera(Activity activity) {
        if (camera != null) {
            Parameters parameters = camera.getParameters();
            parameters.setPictureFormat(ImageFormat.JPEG);
            parameters.setPreviewFormat(ImageFormat.NV21);
            setPictureSizeFor(parameters, configurePreviewSize(activity, parameters));
            int degrees = 0;
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == CameraInfo.CAMERA_FACING_FRONT) {
                // Front camera: add the sensor orientation, then invert to undo the mirror.
                // Rotation 0 with sensor 270 gives 270, then (360 - 270) % 360 = 90.
                displayOrientation = (degrees + info.orientation) % 360;
                displayOrientation = (360 - displayOrientation) % 360;
            } else {
                // Back camera: sensor 90 at rotation 90 gives (90 - 90 + 360) % 360 = 0, and
                // sensor 90 at rotation 0 gives 90.
                displayOrientation = (info.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(displayOrientation);

            //set auto focus
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes.contains(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            //set flash
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null) {
                // With more than one camera the front camera is the one open, so flash is forced
                // off; a single camera keeps the current flashMode.
                if (hasMultipleCameras) {
                    flashMode = Parameters.FLASH_MODE_OFF;
                    parameters.setFlashMode(flashMode);
                } else {
                    parameters.setFlashMode(flashMode);
                }
            } else {
                // Recording off keeps flashMode consistent with a camera that reports no flash
                // support.
                flashMode = Parameters.FLASH_MODE_OFF;
            }
            camera.setParameters(parameters);
        }
    }

    /**
     * Chooses, among the filtered candidates, the size whose width/height is closest to the
     * display's height/width, with the navigation bar counted in the height. Falls back to 640x480
     * when there are no candidates or none beats the starting threshold.
     */
    private CameraSize findOptimalPreviewSize(Activity activity, Parameters parameters) {
        List<CameraSize> previewSizes = getPreviewCandidates(activity, parameters);
        CameraSize choicePreviewSize = new CameraSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        if (previewSizes == null || previewSizes.size() == 0) {
            return choicePreviewSize;
        }
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        CameraSize displaySize = new CameraSize(display.getWidth(),
                display.getHeight() + DisplayUtils.getNavigationBarHeight(activity));
        float displayRatio = (float) displaySize.height / displaySize.width;
        // integer ratio of the default size is the starting threshold
        float diff = choicePreviewSize.width / choicePreviewSize.height;
        for (int i = 0; i < previewSizes.size(); i++) {
            CameraSize size = previewSizes.get(i);
            float ratio = (float) size.width / size.height;
            float ratioDiff = Math.abs(ratio - displayRatio);
            if (ratioDiff < diff) {
                diff = ratioDiff;
                choicePreviewSize = size;
            }
        }
        return choicePreviewSize;
    }

    /**
     * Picks in this order: a video size equal to targetSize; else the largest same-ratio size
     * within 720p. Next comes the largest size matching a preview size exactly or by ratio, which
     * also moves the preview to that size. Last is the largest size within 720p. Returns
     * targetSize unchanged when either list is null or empty, and maxSize stays 0x0 if every video
     * size exceeds 720p.
     */
    private CameraSize chooseVideoSize(Camera.Parameters parameters, CameraSize targetSize) {
        List<Size> allVideoSize = parameters.getSupportedVideoSizes();
        List<Size> allSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
        if ((allVideoSize == null || allVideoSize.size() == 0) ||
                (allSupportedPreviewSizes == null || allSupportedPreviewSizes.size() == 0)) {
            return targetSize;
        }
        float targetRatio = (float) targetSize.height / targetSize.width;
        CameraSize bestSize = new CameraSize(0, 0);
        // Scratch holders reused on each iteration; results are copied field by field, so no list
        // element is kept by reference.
        CameraSize temSize = new CameraSize(0, 0);
        CameraSize sameRatioSize = new CameraSize(0, 0);
        CameraSize previewTemSize = new CameraSize(0, 0);
        CameraSize matchedPreviewSize = new CameraSize(0, 0);
        CameraSize maxSize = new CameraSize(0, 0);
        for (int i = 0; i < allVideoSize.size(); i++) {
            Size realSize = allVideoSize.get(i);
            temSize.width = realSize.width;
            temSize.height = realSize.height;
            if (temSize.width == targetSize.width && temSize.height == targetSize.height) {
                bestSize.width = temSize.width;
                bestSize.height = temSize.height;
                // An exact match with the preview size ends the search at once.
                return bestSize;
            } else if ((Math.abs((float) realSize.height / realSize.width - targetRatio) < 0.01f)) {
                if ((temSize.width >= bestSize.width && temSize.height >= bestSize.height)
                        && temSize.width * temSize.height <= MAX_720P_PIXELS) {
                    bestSize.width = temSize.width;
                    bestSize.height = temSize.height;
                }
            }
            Size previewRealSize;
            for (int j = 0; j < allSupportedPreviewSizes.size(); j++) {
                previewRealSize = allSupportedPreviewSizes.get(j);
                previewTemSize.width = previewRealSize.width;
                previewTemSize.height = previewRealSize.height;
                // Once set, sameRatioSize equals the current video size, so the >= test keeps
                // passing. Later matching preview sizes for that video size overwrite earlier
                // ones, and the last match in list order is kept.
                if (((temSize.width == previewTemSize.width && temSize.height == previewTemSize.height) ||
                        (Math.abs((float) previewTemSize.height / previewTemSize.width - (float) temSize.height / temSize.width) < 0.01f)) &&
                        (temSize.width * temSize.height >= sameRatioSize.width * sameRatioSize.height) &&
                        temSize.width * temSize.height <= MAX_720P_PIXELS) {
                    sameRatioSize.width = temSize.width;
                    sameRatioSize.height = temSize.height;
                    matchedPreviewSize.height = previewTemSize.height;
                    matchedPreviewSize.width = previewTemSize.width;
                }
            }
            if ((temSize.width * temSize.height >= maxSize.width * maxSize.height)
                    && temSize.width * temSize.height <= MAX_720P_PIXELS) {
                maxSize.width = temSize.width;
                maxSize.height = temSize.height;
            }
        }
        if (bestSize.width > 0) {
            return bestSize;
        } else if (sameRatioSize.width > 0) {
            // the preview follows the size matching the chosen video size
            previewSize.height = matchedPreviewSize.height;
            previewSize.width = matchedPreviewSize.width;
            return sameRatioSize;
        } else {
            return maxSize;
        }
    }

    /**
     * Filters supported preview sizes by pixel count; returns null when none are reported and may
     * return an empty list. A 1080x2340 display has 2,527,200 pixels, and a quarter (631,800) is
     * under 921,600, so the bounds stay 153,600 to 921,600. A 1440x3200 display gives a quarter of
     * 1,152,000, so the bounds become 576,000 to 2,073,600.
     */
    private List<CameraSize> getPreviewCandidates(Activity activity, Parameters parameters) {
        List<Size> rawPreviewSizes = parameters.getSupportedPreviewSizes();
        if (rawPreviewSizes == null || rawPreviewSizes.size() == 0) {
            return null;
        }
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        CameraSize displaySize = new CameraSize(display.getWidth(),
                display.getHeight() + DisplayUtils.getNavigationBarHeight(activity));
        int minReserveSize = MIN_PIXELS;
        int maxPreviewSize = MAX_720P_PIXELS;
        if (displaySize.width * displaySize.height / 4 > maxPreviewSize) {
            minReserveSize = displaySize.width * displaySize.height / 8;
            maxPreviewSize = 1920 * 1080;
        }
        List<CameraSize> previewSizes = new ArrayList<CameraSize>();
        for (int i = 0; i < rawPreviewSizes.size(); i++) {
            Size realSize = rawPreviewSizes.get(i);
            if (realSize.width * realSize.height >= minReserveSize &&
                    realSize.width * realSize.height <= maxPreviewSize) {
                previewSizes.add(new CameraSize(realSize.width, realSize.height));
            }
        }
        return previewSizes;
    }

    /**
     * Stores the holder so that release can free its surface. previewing is set even if attaching
     * or starting threw, since the exception is only logged.
     */
    public void bindPreviewDisplay(Context context, SurfaceHolder surfaceHolder) {
        if (camera != null) {
            try {
                this.surfaceHolder = surfaceHolder;
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (Throwable e) {
                LogUtils.logException(e);
            }
            previewing = true;
        }
    }

    /**
     * Prefers the size within 0.15 of the preview's width/height ratio and under RESERVE_PIXELS
     * that grows in both dimensions. Otherwise it falls back to a size picked by scanning under
     * MAX_PIXELS. For example, a 1280x720 preview (1.78) accepts 1920x1080 but not 1600x1200
     * (1.33). A null size list leaves the picture size untouched.
     */
    public void setPictureSizeFor(Parameters param, CameraSize preview) {
        float ratio = 0f;
        Size optimalSize;
        if (preview != null) {
            ratio = (float) preview.width / preview.height;
        }
        List<Size> sizes = param.getSupportedPictureSizes();
        if (sizes == null) {
            return;
        }
        Size defaultSize = null;
        int N = sizes.size();
        optimalSize = null;
        for (int i = 0; i < N; i++) {
            Size size = sizes.get(i);
            // The first size seeds the fallback even when it exceeds MAX_PIXELS; later sizes
            // replace it only if no smaller in both dimensions.
            if (defaultSize == null) {
                defaultSize = size;
            } else if (size.width >= defaultSize.width &&
                    size.height >= defaultSize.height &&
                    size.width * size.height < MAX_PIXELS) {
                defaultSize = size;
            }
            if (ratio > 0 && Math.abs((float) size.width / size.height - ratio) < 0.15f) {
                if (size.width * size.height < RESERVE_PIXELS) {
                    if (optimalSize == null) {
                        optimalSize = size;
                    } else if (size.width > optimalSize.width && size.height > optimalSize.height) {
                        optimalSize = size;
                    }
                }
            }
        }
        if (optimalSize == null) {
            optimalSize = defaultSize;
        }
        param.setPictureSize(optimalSize.width, optimalSize.height);
    }

    public void setPreviewCallback(PreviewCallback callback) {
        if (camera != null) {
            camera.setPreviewCallback(callback);
        }
    }

    /**
     * Reports true for any camera count other than one, including zero.
     */
    public boolean hasMultipleCameras() {
        // Once false, this stays false until release resets it to true.
        if (Camera.getNumberOfCameras() == 1) {
            hasMultipleCameras = false;
        }
        return hasMultipleCameras;
    }

    /**
     * Any camera already open is stopped and released first, so the device is never held twice.
     * Returns false when opening or configuring throws, after releasing the partly opened camera.
     */
    public boolean openCamera(Activity activity, boolean video) {
        videoMode = video;
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        boolean success = false;
        try {
            if (hasMultipleCameras()) {
                // The facing constant is passed directly as the camera index to Camera.open and
                // later to getCameraInfo.
                cameraId = CameraInfo.CAMERA_FACING_FRONT;
            } else {
                cameraId = CameraInfo.CAMERA_FACING_BACK;
            }
            camera = Camera.open(cameraId);
            configureCamera(activity);
            success = true;
        } catch (Throwable e) {
            LogUtils.logException(e);
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
        return success;
    }

    /**
     * Needs openCamera with video true, so that videoSize is set and the camera is open. The
     * camera must be unlocked before MediaRecorder can take it. The setters follow MediaRecorder's
     * required order: sources, output format, encoders and size, output file, prepare, then start.
     */
    public boolean startRecording(Context context) {
        if (videoMode == false) {
            return false;
        }
        try {
            if (recorder == null) {
                recorder = new MediaRecorder();
            } else {
                recorder.reset();
            }
            camera.unlock();
            recorder.setCamera(camera);

            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            int bitrate = RecordConfig.getInstance().getVideoBitRate(context);
            recorder.setVideoEncodingBitRate(bitrate);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoSize(videoSize.width, videoSize.height);
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            // The hint uses only the sensor orientation; it ignores the display rotation used for
            // the preview.
            recorder.setOrientationHint(info.orientation);
            File folder = new File(VideoFileUtils.getVideoDir(context));
            if (!folder.exists()) {
                folder.mkdirs();
            }
            String fileName = VideoFileUtils.getVideoFilePath(context);
            VideoFileUtils.prepareFile(fileName);
            File file = new File(fileName);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            LogUtils.logException(e);
            // On failure the camera is locked again for preview use. releaseRecorder still sees
            // the previous recording value, so the recorder is freed only on a first attempt or
            // after a successful start.
            if (camera != null) {
                camera.lock();
            }
            releaseRecorder();
            recording = false;
            return false;
        }
        recording = true;
        return true;
    }

    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    public void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Surface release needs API 14. The preview callback is cleared before stopping so no frame
     * reaches a released camera. hasMultipleCameras is reset so a one-camera result does not stick
     * to the next openCamera.
     */
    public void release() {
        synchronized (this) {
            try {
                if (surfaceHolder != null) {
                    if (Build.VERSION.SDK_INT >= 14) {
                        surfaceHolder.getSurface().release();
                    }
                }
                if (camera != null) {
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                    camera.release();
                    previewing = false;
                    camera = null;
                }
                hasMultipleCameras = true;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Frees the recorder only while recording is true, and always locks an open camera again so
     * preview code can use it without the recorder.
     */
    public void releaseRecorder() {
        synchronized (this) {
            try {
                if (recorder != null && recording == true) {
                    recorder.reset();
                    recorder.release();
                    recorder = null;
                }
                if (camera != null) {
                    camera.lock();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Returns the live object, which chooseVideoSize may have changed in place during
     * configuration.
     */
    public CameraSize getPreviewSize() {
        return previewSize;
    }

    /**
     * Mutable width and height pair in camera orientation, shared by reference between the
     * selection steps.
     */
    public static class CameraSize {
        public int width;
        public int height;

        public CameraSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
