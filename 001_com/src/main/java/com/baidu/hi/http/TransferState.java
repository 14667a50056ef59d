package com.baidu.hi.http;

import com.baidu.hi.group.bean.GroupAppFileEntity;

/**
 * Reports either a state result or an error for a group file entity.
 */
public interface TransferState {

    /**
     * @param fileEntity 文件信息
     * @param state      状态
     */
    void onResult(GroupAppFileEntity fileEntity, int state);

    /**
     * @param fileEntity 文件信息
     */
    void onError(GroupAppFileEntity fileEntity);

}
