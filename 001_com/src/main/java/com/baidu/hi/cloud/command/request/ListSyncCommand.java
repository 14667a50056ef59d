/*
 * Builds the request that asks the server to sync one list from a given local timestamp, under the
 * command name list_sync.
 */
package com.baidu.hi.cloud.command.request;

/**
 * Description:列表SYNC命令
  */
public class ListSyncCommand extends UserListCommand {

    /**
     * Create a new command.
     * @param listType 列表类型
     * @param timestamp 本地时间戳
     */
    public ListSyncCommand(String listType,  String timestamp) {
        super("list_sync");

        this.listType = listType;
        this.timestamp = timestamp;
    }

    public static String getTypeKey() {
        return "user:list_sync";
    }

    @Override
    protected String buildContent() {
        StringBuilder sb = new StringBuilder();

        // A single self-closing list element; no local flag is sent, and the timestamp goes out as
        // local_timestamp.
        sb.append("<list ");
        sb.append("list_type=\"")
          .append(listType)
          .append("\" local_timestamp=\"")
          .append(timestamp)
          .append("\" />");

        return sb.toString();
    }
}
