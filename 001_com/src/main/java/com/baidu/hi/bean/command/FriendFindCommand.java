/*
 * Sends a friend lookup purely through request parameters. The account and its type are added as
 * params at construction, and buildContent returns null, so there is no XML body.
 */
package com.baidu.hi.bean.command;

/**
 * 查找好友
 *
 */
public class FriendFindCommand extends FriendCommand {
    private String account;
    private int type;

    /**
     * 构造函数
     * @param account 查找的帐号
     * @param type 查找的帐号类型
     */
    public FriendFindCommand(final String account, final int type) {
        super("find", "1.0");
        this.account = account;
        this.type = type;
        addParam("account", account);
        addParam("type", String.valueOf(type));
    }

    @Override
    protected String buildContent() {
        return null;
    }

    public static String getCommandName() {
        return "friend:find";
    }
}
