/*
 * Contract for starting uploads or downloads for a batch of CloudFileTask objects.
 */
package com.baidu.hi.cloud.transfer;

import com.baidu.hi.cloud.entity.CloudFileTask;

import java.util.List;

// 上传下载的接口
public interface CloudTransferService {

    public void upload(List<CloudFileTask> obj);

    public void download(List<CloudFileTask> obj);

}
