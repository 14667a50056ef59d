package com.baidu.hi.cloud.list;

import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.net2.CommandListener;

import java.util.List;

/**
 * 协议请求接口
 */

public interface CloudListOperations {

    /**
     * 列表重排请求
     *
     * @param listId
     * @param seqData
     */
    int sendListSeqModify(final String listId, String seqData);

    /**
     * 添加操作
     *
     * @param listId
     * @param list
     * @param handler
     * @param timeout
     */
    int sendListAppend(final String listId, List<CloudEntity> list, CommandListener handler, long timeout);

    /**
     * 修改操作
     *
     * @param listId
     * @param list
     * @param handler
     * @param timeout
     */
    int sendListItemModify(final String listId, List<CloudEntity> list, CommandListener handler, long timeout);

    /**
     * 删除操作
     *
     * @param listId
     * @param list
     * @param handler
     * @param timeout
     */
    int sendListItemDelete(final String listId, List<CloudEntity> list, CommandListener handler, long timeout);

    /**
     * 同步操作
     *
     * @param listId
     */
    int sendListSync(String listId);

    /**
     * Same as sendListAppend but with no handler or timeout; returns -1 when the list is null or
     * empty.
     */
    int sendListAppendNoCallback(String listId, List<CloudEntity> list);

    /**
     * Same as sendListItemDelete but with no handler or timeout; returns -1 when the list is null
     * or empty.
     */
    int sendListItemDeleteNoCallback(String listId, List<CloudEntity> list);
    /**
     * 协议返回监听器
     *
     * @param listId
     * @param listener
     */
    void addListener(String listId, CloudListListener listener);
}
