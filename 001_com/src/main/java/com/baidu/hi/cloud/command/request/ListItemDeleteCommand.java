/*
 * Builds the request body that deletes list entries, naming each entity only by its cid; the flow
 * mirrors the append command, with list_item_delete as the command name.
 */
package com.baidu.hi.cloud.command.request;

import com.baidu.hi.cloud.entity.CloudEntity;

import java.util.List;

/**
 * Description:列表DELETE命令
 */
public class ListItemDeleteCommand extends UserListCommand {

    private final List<CloudEntity> items;

    /**
     *
     * @param listType
     *            　类型
     * @param localFlag 　本地flag
     * @param items 　请求信息
     */
    public ListItemDeleteCommand(String listType, String localFlag, List<CloudEntity> items) {
        super("list_item_delete");

        this.listType = listType;
        this.localFlag = localFlag;
        this.items = items;
    }

    public static String getTypeKey() {
        return "user:list_item_delete";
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
            // For list type 1, flag f and one entity with cid 5 the result is <list list_type="1"
            // local_flag="f" ><item id="5" /> </list>; an empty list leaves just the two list
            // tags.
            sb.append("id=\"").append(item.getCid());
            sb.append("\" />");
        }

        sb.append(" </list>");

        return sb.toString();
    }

    /**
     * 获取请求信息
     * @return 请求信息
     */
    public List<CloudEntity> getItems() {
        return items;
    }
}
