package com.baidu.hi.callback;

import java.util.List;

/**
 * <pre>
 * 列表加载回调接口
 * </pre>
 */
public interface ListProvider {
    /**
     * 加载列表
     * @param tag 参数信息
     * @return 列表信息
     */
    List<?> queryList(String tag);
}
