/*
 * Builds the user:query request for the current account's uid, with a fixed body that lists the
 * fields to fetch.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.common.AccountManager;

public class QueryUserCommand extends UserCommand{

    /**
     * Selects between the two fixed bodies; the no-argument constructor sets it to false.
     */
    private boolean simpleQuery;

    public QueryUserCommand(){
        super("query", "1.14");
        simpleQuery = false;
        addParam("uid", String.valueOf(AccountManager.getInstance().getCurrentUid()));
    }

    public QueryUserCommand(boolean simpleQuery){
        super("query", "1.14");
        addParam("uid", String.valueOf(AccountManager.getInstance().getCurrentUid()));
        this.simpleQuery = simpleQuery;
    }

    public static String getCommandName(){
        return "user:query";
    }

    @Override
    protected String buildContent() {
        if (simpleQuery){
            // Simple mode asks only for key; otherwise the full semicolon-separated profile field
            // list is sent.
            return "<query fields=\"key\" />";
        } else {
            return "<query fields=\"baiduid;personal_comment;birthday;email;head;name;nickname;phone;sex;friendly_level;tmsg_policy\" />";
        }

    }
}
