/*
 * Declares callbacks only: nothing here keeps state or checks order, so a listener sees each task
 * pass through start, response, data and end only as its caller reports them. One net may drive
 * several tasks through the same listener, and the task argument tells them apart.
 */
package com.baidu.browser.net;

/**
 * Told of the course of the requests of a {@link BdNet}, on the thread that runs them: the task
 * starts, its answer's code and headers come, then its data in pieces, then it completes or fails.
 */
public interface INetListener {

    void onNetTaskStart(BdNet net, BdNetTask task);

    void onNetStateChanged(BdNet net, BdNetTask task, BdNet.NetState state, int progress);

    void onNetUploadData(BdNet net, BdNetTask task, int sent, int total);

    void onNetUploadComplete(BdNet net, BdNetTask task);

    void onNetResponseCode(BdNet net, BdNetTask task, int responseCode);

    /** The server sends the task elsewhere; @return whether to follow */
    boolean onNetRedirect(BdNet net, BdNetTask task, int responseCode);

    void onNetReceiveHeaders(BdNet net, BdNetTask task);

    void onNetReceiveData(BdNet net, BdNetTask task, byte[] data, int length);

    void onNetTaskComplete(BdNet net, BdNetTask task);

    void onNetDownloadError(BdNet net, BdNetTask task, BdNet.NetError error, int responseCode);

    /** No task of the net is running any more. */
    void onNetDownloadComplete(BdNet net);
}
