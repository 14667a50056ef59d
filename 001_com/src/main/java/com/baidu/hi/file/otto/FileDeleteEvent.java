package com.baidu.hi.file.otto;

import com.baidu.hi.BaseEvent;

/**
 *
 * @ClassName: FileDeleteEvent
 * @Description: 删除文件后通知结果
 *
 */
public class FileDeleteEvent extends BaseEvent {

    /** 删除成功时返回的错误码(为0) */
    public static final int DELETE_SUCCESS_CODE = 0;

    /** 删除操作是否成功的错误码 等于0为成功 */
    public int code;

    /** 文件唯一标识 */
    public String fid;
}
