// Stand-in for the face SDK's camera contract (com.baidu.fsg.face.liveness.camera.CameraInterface)
// that its capture screen implements and hands to CameraSurfaceView; and the surface size it uses.
package com.baidu.fsg.face.liveness.camera;

import android.app.Activity;
import android.view.SurfaceHolder;

public interface CameraInterface {

    void doStartPreview(Activity activity, SurfaceHolder holder);

    void doStopCamera();

    class SurfaceSize {
        public int width;
        public int height;

        public SurfaceSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
