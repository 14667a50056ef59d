/*
 * Holds one participant of a call record: an IM user, a service-number entry, or an external SMS
 * or call contact. The constructor used fixes the type for good. Only the user constructors set
 * imid and account; the other two leave imid at 0 and account null. Name, phone and type are final
 * once built.
 */
package com.baidu.hi.voice.record.list;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.baidu.hi.entity.Friend;

public class Member {

    /**
     * These four values are the only ones the IntDef lint check accepts for the type field and the
     * typed constructor.
     */
    @IntDef({MemberType.USER, MemberType.FAKE_SERVICE, MemberType.SMS_EXTERNAL, MemberType.CALL_EXTERNAL})
    public @interface MemberType {
        int USER = 0;
        int FAKE_SERVICE = 1;
        int SMS_EXTERNAL = 2;
        int CALL_EXTERNAL = 3;
    }

    /**
     * imid
     */
    private long imid;

    /**
     * 用户名称
     */
    private final String name;

    /**
     * 头像唯一标识
     */
    private String account;

    /**
     * 用户电话号码
     */
    private final String phone;

    private @MemberType
    final int type;

    public Member(final long imid, final String account, final String name, final String phone) {
        this.type = MemberType.USER;
        this.imid = imid;
        this.account = account;
        this.name = name;
        this.phone = phone;
    }

    public Member(@NonNull Friend friend) {
        this.type = MemberType.USER;
        this.imid = friend.getImid();
        this.account = friend.headMd5;
        this.name = friend.getSummary();
        this.phone = friend.getPhone();
    }

    /**
     * Service entries carry no imid, which stays 0, and no avatar account, which stays null.
     */
    public Member(String name, String phone) {
        this.type = MemberType.FAKE_SERVICE;
        this.name = name;
        this.phone = phone;
    }

    /**
     * The caller chooses the type, normally one of the two external kinds; imid and account stay
     * unset, as in the service constructor.
     */
    public Member(String name, String smsPhone, @MemberType int type) {
        this.type = type;
        this.name = name;
        this.phone = smsPhone;
    }

    public String getAccount() {
        return account;
    }

    /**
     * USER and FAKE_SERVICE both give false; only the two external kinds count.
     */
    public boolean isExternal() {
        return type == MemberType.SMS_EXTERNAL || type == MemberType.CALL_EXTERNAL;
    }

    public long getImid() {
        return imid;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    @MemberType
    public int getType() {
        return type;
    }
}
