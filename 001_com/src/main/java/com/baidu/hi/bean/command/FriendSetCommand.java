/*
 * Builds a friend set request that updates a contact's moniker. It extends BaseCommand directly,
 * so the uid parameter comes from the caller and not from the current account.
 */
package com.baidu.hi.bean.command;

import com.baidu.hi.entity.Contact;
import com.baidu.hi.utils.StringUtil;

public class FriendSetCommand extends BaseCommand {
    private final long uid;
    private final Contact friends;

    public FriendSetCommand(long uid, Contact friend) {
        super("friend", "set", "1.0");
        this.uid = uid;
        this.friends = friend;
        this.addParams();
    }

    public static String getCommandKey() {
        return "friend:set";
    }

    private void addParams() {
        addParam("uid", String.valueOf(uid));
    }

    @Override
    protected String buildContent() {
        StringBuilder builder = new StringBuilder();
        builder.append("<friend_set><friend ");
        // A null contact or an imId of 0 writes no attributes, giving <friend_set><friend
        // /></friend_set>. imId 42 with an empty moniker gives imid="42" monicker="".
        if (friends != null && friends.imId != 0) {
            builder.append("imid=\"").append(friends.imId).append("\" ");
            if (friends.moniker != null && !friends.moniker.isEmpty()) {
                builder.append("monicker=\"").append(StringUtil.escapeXml(friends.moniker)).append("\" ");
            } else {
                builder.append("monicker=\"\" ");
            }
        }
        builder.append("/></friend_set>");
        return builder.toString();
    }
}
