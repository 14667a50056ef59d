/*
 * Validates and builds the query:get_msg_list request, which asks for up to size messages of one
 * chat, starting from an optional message id, in either order. All checks run in the constructor,
 * so an invalid combination fails with IllegalArgumentException before any parameter is added.
 */
package com.baidu.hi.bean.command;

public class GetMsgListCommand extends BaseCommand {

    private int type;

    private long chatId;

    private Long startMid;

    private int orderType;

    private int size;

    public GetMsgListCommand(long uid, int type, Long chatId, Long startMid, int orderType, int size) {
        super("query", "get_msg_list", "1.1");

        if (type != 1 && type != 2) {
            throw new IllegalArgumentException("type { 1|2 }");
        }

        // Type 1 may pass a null chatId, which is stored as 0; only type 2 requires one.
        if (type == 2 && chatId == null) {
            throw new IllegalArgumentException("chatId cannot be empty");
        }

        if (orderType != 1 && orderType != 0) {
            throw new IllegalArgumentException("orderType { 0|1 }");
        }

        // Example: size 0 or 101 throws, while any size from 1 through 100 is accepted.
        if (size <= 0 || size > 100) {
            throw new IllegalArgumentException("0 < size <= 100");
        }

        // Negative start ids are rejected and zero passes. A null start id means no start_mid
        // attribute is written.
        if (startMid != null && startMid < 0) {
            throw new IllegalArgumentException("startMid > 0");
        }

        this.type = type;
        this.chatId = chatId == null ? 0 : chatId;
        this.startMid = startMid;
        this.orderType = orderType;
        this.size = size;

        addParam("uid", String.valueOf(uid));
        addRouteParams();
    }

    public static String getCommandKey() {
        return "query:get_msg_list";
    }

    @Override
    protected String buildContent() {
        StringBuilder builder = new StringBuilder();
        builder.append("<get_msg_list type=\"")
                .append(type).append("\" ")
                .append("chat_id=\"")
                .append(chatId).append("\" ");
        if (startMid != null) {
            builder.append("start_mid=\"")
                    .append(startMid).append("\" ");
        }
        builder.append("order_type=\"")
                .append(orderType).append("\" ")
                .append("size=\"")
                .append(size).append("\" ")
                .append("/>");
        return builder.toString();
    }

}
