/*
 * Builds a security verify request entirely from parameters: uid, lid and type, plus uid2 and
 * friend when their conditions hold. buildContent returns null, so no body is sent. The verify
 * type is public so callers can tell which check a command was for.
 */
package com.baidu.hi.bean.command;

/**
 * 这个类是用于 验证朋友请求同意、拒绝之前的验证信息
 *
 */
public class VerifyCommand extends BaseCommand {
    private final long uid;
    private final String lid;
    private final long friend;
    public final VerifyCodeType verifyType;
    private final long uid2;


    /**
     * VerifyCommand
     *
     * @param type     验证类型
     * @param uid      uid
     * @param lid      lid
     * @param friend   friend
     * @param enquired uid2
     */
    public VerifyCommand(final VerifyCodeType type, final long uid,
                         final String lid, final long friend, final long enquired) {
        super("security", "verify", "2.0");
        this.uid = uid;
        this.lid = lid;
        this.friend = friend;
        uid2 = enquired;
        verifyType = type;
        // uid2 is added only when the enquired id is non-zero, and it is added before the other
        // parameters.
        if (uid2 != 0) {
            addParam("uid2", String.valueOf(enquired));
        }
        addParams();
    }

    protected String buildContent() {
        return null;
    }


    private void addParams() {
        addParam("uid", String.valueOf(uid));
        addParam("lid", lid);
        // friend is sent only for VerifyCodeAddFriend. Other types omit it even when a friend id
        // was passed.
        switch (verifyType) {
            case VerifyCodeAddFriend:
                addParam("friend", String.valueOf(friend));
                break;

            default:
                break;
        }
        // type is the numeric code from getValue, converted to text by string concatenation.
        addParam("type", verifyType.getValue() + "");
    }

    public static String getCommandName() {
        return "security:verify";
    }


    /**
     * Lists the stored ids and type for logging; lid appears as-is, including null.
     */
    @Override
    public String toString() {
        return "VerifyCommand [uid=" + uid + ", lid=" + lid + ", friend="
                + friend + ", uid2=" + uid2 + ", type=" + verifyType + "]";
    }


}
