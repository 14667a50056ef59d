package com.baidu.browser.core.net;

import com.baidu.browser.core.BdCore;
import com.baidu.browser.net.BdNet;
import com.baidu.browser.net.BdNetTask;
import com.baidu.browser.net.INetListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Buffers one response at a time and hands the whole body to the listener on completion. Errors
 * produce no callback.
 */
public class BdSuggestionWorker implements INetListener {
    private BdNetTask mTask;
    private BdNet mNet;
    private ByteArrayOutputStream mBaos; // 缓冲buffer
    private ISuggestionListener mListener;

    public BdSuggestionWorker() {
        mNet = new BdNet(BdCore.getInstance().getContext());
        mNet.setEventListener(this);
    }

    /**
     * 数据下载完成
     * @param net 网络
     */
    @Override
    public void onNetDownloadComplete(BdNet net) {

    }

    /**
     * @param net 网络
     * @param task task
     * @param error 错误
     * @param errorcode errorcode
     */
    @Override
    public void onNetDownloadError(BdNet net, BdNetTask task, BdNet.NetError error,
            int errorcode) {

    }

    /**
     * 缓冲收到的数据
     * @param net 网络
     * @param task task
     * @param data data
     * @param length 数据长度
     */
    @Override
    public void onNetReceiveData(BdNet net, BdNetTask task, byte[] data,
            int length) {
        // Relies on onNetTaskStart having created mBaos for this same task. Chunks from replaced
        // tasks fail the equals check.
        if (task.equals(mTask)) {
            mBaos.write(data, 0, length);
        }
    }

    /**
     * @param net 网络
     * @param task task
     */
    @Override
    public void onNetReceiveHeaders(BdNet net, BdNetTask task) {

    }

    /**
     * 跳转了
     * @param net 网络
     * @param task task
     * @param code code
     */
    @Override
    public boolean onNetRedirect(BdNet net, BdNetTask task, int code) {
        return true; // 默认跳转
    }

    /**
     * @param net 网络
     * @param task task
     * @param responsecode responsecode
     */
    @Override
    public void onNetResponseCode(BdNet net, BdNetTask task,
            int responsecode) {

    }

    /**
     * 状态改变
     * @param net 网络
     * @param task task
     * @param state state
     * @param statecode statecode
     */
    @Override
    public void onNetStateChanged(BdNet net, BdNetTask task, BdNet.NetState state,
            int statecode) {

    }

    /**
     * 工作完成，把缓冲的数据交给监听器
     * @param net 网络
     * @param task task
     */
    @Override
    public void onNetTaskComplete(BdNet net, BdNetTask task) {
        // Stale tasks are ignored, so their completion cannot clear the current task's buffer.
        if (task.equals(mTask)) {
            byte[] cb = mBaos.toByteArray();
            // An empty body never reaches the listener.
            if (cb != null && cb.length > 0) {
                if (mListener != null) {
                    mListener.onSuggestionReceived(cb);
                }
            }

            try {
                mBaos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mBaos = null;
            // Clearing mTask stops a later start from calling stop on a finished task, and makes
            // any late callbacks for this task be ignored.
            mTask = null;
        }
    }

    /**
     * @param net 网络
     * @param task task
     */
    @Override
    public void onNetTaskStart(BdNet net, BdNetTask task) {
        // The buffer is created only for the current task.
        if (task.equals(mTask)) {
            mBaos = new ByteArrayOutputStream();
        }
    }

    /**
     * @param net 网络
     * @param task task
     */
    @Override
    public void onNetUploadComplete(BdNet net, BdNetTask task) {

    }

    /**
     * @param net 网络
     * @param task task
     * @param index index
     * @param count count
     */
    @Override
    public void onNetUploadData(BdNet net, BdNetTask task, int index, int count) {

    }

    /**
     * 设置监听器
     * @param listener
     */
    public void setSuggestionListener(ISuggestionListener listener) {
        mListener = listener;
    }

    /**
     * 开启请求
     * @param url
     */
    public void start(String url) {

        // Replacing mTask right after stopping the old task makes every later callback from the
        // old task fail the equals checks.
        if (mTask != null) {
            mTask.stop();
        }
        mTask = mNet.obtainTask(url);
        mTask.start();
    }
}
