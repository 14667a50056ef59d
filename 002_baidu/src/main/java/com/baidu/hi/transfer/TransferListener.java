package com.baidu.hi.transfer;

import com.baidu.hi.video.download.TransactionCluster;

/**
 * Told by a video transfer step that its cluster of steps may go on with the next one.
 */
public interface TransferListener {

    void proceed(TransactionCluster cluster);
}
