// Stand-in for the face SDK's liveness result (com.baidu.fsg.face.liveness.result). The
// face-recognition SDK is not available here, so no result ever passes.
package com.baidu.fsg.face.liveness.result;

public class LivenessRecogResult {
    public int resultCode;
    public String resultMsg;
}
