/*
 * Builds the request body that appends entities to a server list. The constructor sets the list
 * type and local flag held by UserListCommand and registers the command as list_append;
 * buildContent later turns those values and every entity into one list element.
 */
package com.baidu.hi.cloud.command.request;

import com.baidu.hi.cloud.entity.CloudEntity;
import com.baidu.hi.crypto.CryptoUtil;

import java.util.List;

/**
 * Description:列表APPEND命令
 */
public class ListAppendCommand extends UserListCommand {

    /**
     * Stored without copying, so getItems returns the caller's own list.
     */
    private final List<CloudEntity> items;

    /**
     * Create a new command.
     * @param listType 　列表类型
     * @param localFlag 　本地FLAG
     * @param items 　新增信息列表
     */
    public ListAppendCommand(String listType, String localFlag, List<CloudEntity> items) {
        super("list_append");

        this.listType = listType;
        this.localFlag = localFlag;
        this.items = items;
    }

    public static String getTypeKey() {
        return "user:list_append";
    }

    @Override
    protected String buildContent() {
        StringBuilder sb = new StringBuilder();

        sb.append("<list ");
        sb.append("list_type=\"").append(listType);
        sb.append("\" local_flag=\"").append(localFlag);
        sb.append("\" >");

        // An empty list still yields the opening and closing list tags with no items; a null list
        // throws NullPointerException.
        for (CloudEntity item : items) {
            sb.append("<item ");
            sb.append("unique_id=\"").append(item.getUniqueId());
            // Only data is base64-encoded from UTF-8; unique_id and insert_pos are written as
            // their plain string forms.
            sb.append("\" data=\"").append(CryptoUtil.base64EncodeUtf8(item.getData()));
            sb.append("\" insert_pos=\"").append(item.getPosition());
            sb.append("\" />");
        }

        sb.append(" </list>");

        return sb.toString();
    }

    /**
     * 获取返回items
     * @return 返回items
     */
    public List<CloudEntity> getItems() {
        return items;
    }
}
