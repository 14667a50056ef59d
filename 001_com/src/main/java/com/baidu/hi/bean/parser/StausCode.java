/*
 * Maps the numeric status codes of responses to named constants, grouped by hundreds: 2xx results,
 * 4xx client and group errors, 5xx server errors and 6xx audio/video errors. valueOf(int) does a
 * linear scan over values(), and getValue returns the number. This int overload sits beside the
 * enum's built-in valueOf(String), which looks constants up by name and throws for unknown names.
 */
package com.baidu.hi.bean.parser;

/**
 * 协议返回的状态码（响应头 "code:" 的值）
 */
public enum StausCode {
    // 无法识别的状态码解析为此
    IM_UNKNOWN(0),

    // 成功
    SUCCESS(200),
    // 还有更多数据，需要继续拉取
    HAS_MORE(210),
    // 部分成功
    ADD_PART_SUCCESS(211),
    // 本地数据已是最新
    LOCAL_SYNC(212),
    // 用户不存在
    NO_USER(213),
    // 已发出加好友请求
    ADD_FRIEND(214),
    // 已发出加群请求
    ADD_GROUP(215),
    // 对方已是好友
    FRIEND_ALREADY_BE_MY_FRIEND(216),
    // 对方不在黑名单中
    FRIEND_NOT_BLACKED(217),
    // 被添加成员不在企业中
    ADD_MEMBER_NOT_ON_CORP(218),

    // 协议错误
    PROTOCOL_ERROR(400),
    // 需要验证码
    NEED_VERIFY_CODE(401),
    // 验证码错误
    VCODE_ERROR(402),
    // 验证码超时
    VCODE_TIME_OUT(403),
    // 密码错误
    PASSWORD_ERROR(404),
    // 被对方加入黑名单
    BLACKED_BY_FRIEND(405),
    // 全部添加失败
    ADD_ALL_FAIL(406),
    // 版本未发布
    VERSION_NOT_RELEASED(407),
    // 客户端冲突
    CLIENT_CONFILTER(408),
    // 不能登录
    CANNT_LOGIN(409),
    // 群不存在
    GROUP_NOTEXIST(410),
    // 群人数超过上限
    GROUP_OVNUM(411),
    // 群被封禁
    GROUP_BLOCKED(412),
    // 群操作对象错误
    GROUP_BADOBJ(413),
    // 群重复操作
    GROUP_REPEATOP(414),
    // 群操作错误
    GROUP_ERROR(415),

    // 服务器错误
    SERVER_ERROR(500),
    // 服务器超时
    SERVER_TIMEOUT(501),
    // 服务器限制失败次数，客户端不再重试
    SERVER_FAIL_LIMIT(502),

    // 音视频：全部失败
    VO_RESULT_ALL_FAIL(600),
    // 音视频：逻辑处理失败
    VO_RESULT_LOGIC_PRO_FAIL(601),
    // 音视频：语音服务器失败
    VO_RESULT_VOCOSERVER_FAIL(602),
    // 音视频：连接语音服务器失败
    VO_RESULT_CONNECT_VOICE_SERVER(603),
    // 音视频：访问redis失败
    VO_RESULT_ACCESS_REDIS(604),
    // 音视频：禁止创建
    VO_RESULT_FORBIDDEN_CREATE(605),
    // 音视频：禁止加入
    VO_RESULT_FORBIDDEN_JOIN(606),
    // 音视频：超过人数上限
    VO_RESULT_EXCEED_MEMBER(607),
    // 音视频：会议正在进行
    VO_RESULT_MEETING_ON(608),
    // 音视频：会议已结束
    VO_RESULT_MEETING_RELEASE(609),
    // 音视频：没有邀请
    VO_RESULT_NO_INVITATION(610),
    // 音视频：没有电话号码
    VO_RESULT_NO_PHONE_NUMBER(611),
    // 音视频：号码错误
    VO_RESULT_NUMBER_ERROR(612),
    // 音视频：号码禁止拨打
    VO_RESULT_NUMBER_FORBIDDEN_DAIL(613),
    // 音视频：禁止拨打国际号码
    VO_RESULT_NUMBER_FORBIDDEN_INTERNATIONAL(614);

    /**
     * Every value declared here is unique, so the scan finds at most one match; a duplicate value
     * would make the first declared constant win.
     */
    private final int value;

    StausCode(int value) {
        this.value = value;
    }

    /**
     * Codes that are not in this list map to IM_UNKNOWN instead of null.
     */
    public static StausCode valueOf(int value) {
        // Example: 211 returns ADD_PART_SUCCESS, 299 matches nothing and falls through to
        // IM_UNKNOWN, and 0 reaches IM_UNKNOWN through its own entry.
        for (StausCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return IM_UNKNOWN;
    }

    /**
     * Returns the declared number, so valueOf(x.getValue()) gives x back for every constant.
     */
    public int getValue() {
        return value;
    }
}
