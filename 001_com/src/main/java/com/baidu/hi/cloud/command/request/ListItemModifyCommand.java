/*
 * Builds the request body that modifies existing list entries: each entity is sent by cid together
 * with its new data, under the command name list_item_modify.
 */
package com.baidu.hi.cloud.command.request;

import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.crypto.CryptoUtil;

import java.util.List;

/**
 * Description:列表MODIFY命令
 */
public class ListItemModifyCommand extends UserListCommand {

    /**
     * Held by reference and exposed unchanged through getItems.
     */
    private final List<CloudEntity> items;

    /**
     * Create a new command.
     *
     * @param listType  列表类型
     * @param localFlag 本地Flag
     * @param items 请求信息
     */
    public ListItemModifyCommand(String listType, String localFlag, List<CloudEntity> items) {
        super("list_item_modify");

        this.listType = listType;
        this.localFlag = localFlag;
        this.items = items;
    }

    public static String getTypeKey() {
        return "user:list_item_modify";
    }

    @Override
    protected String buildContent() {
        StringBuilder sb = new StringBuilder();

        sb.append("<list ");
        sb.append("list_type=\"").append(listType);
        sb.append("\" local_flag=\"").append(localFlag);
        sb.append("\" >");

        for (CloudEntity item : items) {
            sb.append("<item ");
            // Unlike append, entries are addressed by cid rather than unique_id, and no insert
            // position is sent.
            sb.append("id=\"").append(item.getCid());
            // Only data is base64-encoded from UTF-8; the cid is appended as its plain string
            // form.
            sb.append("\" data=\"").append(CryptoUtil.base64EncodeUtf8(item.getData()));
            sb.append("\" />");
        }

        sb.append(" </list>");

        return sb.toString();
    }

    /**
     * 返回请求信息
     * @return 返回请求信息
     */
    public List<CloudEntity> getItems() {
        return items;
    }
}
