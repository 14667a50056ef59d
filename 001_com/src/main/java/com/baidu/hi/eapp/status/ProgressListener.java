package com.baidu.hi.eapp.status;

/**
 * 文件上传服务端返回
 */
public interface ProgressListener {

    /**
     * 服务端返回
     * @param code 返回的code码
     */
    public void onServerError(int code);

    /**
     * 当前进度回调
     * @param status 状态
     * @param successful 成功的数量
     * @param processing 正在数量
     */
    public void onProgress(int status, int successful, int processing);
    /**
     * 上传失败
     */
    public void onFail();

    /**
     * 接近99%的回调
     */
    public void onNearlyDone();
}
