package com.baidu.hi.common.sender;

import com.baidu.hi.entity.ChatMessage2;

import java.util.List;

/**
 * 消息过滤器.
 */

public interface MessageFilter {

    /**
     * 过滤数据
     *
     * @param datas 待过滤的消息
     * @return 过滤后的消息
     */
    List<ChatMessage2> filter(List<ChatMessage2> datas);

    void clear();

    void destroy();

    /**
     * DuplicateFilter builds its maps here, so call it before filter.
     */
    void init();
}
