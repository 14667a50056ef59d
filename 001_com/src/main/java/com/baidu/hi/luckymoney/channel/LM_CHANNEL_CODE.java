/*
 * Maps each numeric channel code to a constant that carries the number and a Chinese description.
 * parse turns a server number into a constant, and getName supplies the text passed to callbacks,
 * as reportError does. The server codes fall into bands of ten by kind: general and try-open codes
 * up to 14, open codes in the 20s, like codes in the 30s, account codes in the 50s, request and
 * server codes from 60, order codes in the 80s and others from 90. The local codes are negative.
 */
package com.baidu.hi.luckymoney.channel;

/**
 * 红包通道返回码。RESULT_* 是服务器在 status.code 里返回的码，LOCAL_* 是客户端自己产生的码（负数，
 * 不会与服务器的码相撞）。
 */
public enum LM_CHANNEL_CODE {
    /**
     * Only 0 means success; every other constant is a failure.
     */
    RESULT_SUCCESS(0, "成功"),
    RESULT_HI_SERVER_ERROR(1, "Hi服务器错误"),
    RESULT_WALLET_SERVER_ERROR(2, "钱包服务器错误"),
    RESULT_CLIENT_AUTH_FAIL(3, "客户端认证失败"),
    RESULT_CLIENT_TRUE_NAME_AUTH_FAIL(4, "实名认证失败"),
    RESULT_CLIENT_TRUE_NAME_AUTH_NOT_EXIST(5, "未实名认证"),
    RESULT_CLIENT_TRUE_NAME_AUTH_ERROR(6, "实名认证查询错误"),
    RESULT_CLIENT_NO_LOGIN(7, "未登录"),
    RESULT_CLIENT_PARSE_ERROR(8, "解析错误"),
    RESULT_CLIENT_SYSTEM_ERROR(9, "客户端系统错误"),
    RESULT_TRY_OPEN_NOT_EXIST(10, "红包不存在"),
    /**
     * Several constants share a description (11, 21 and 93 all read 红包已过期), so the text cannot be
     * mapped back to one code; compare codes with getCode instead.
     */
    RESULT_TRY_OPEN_EXPIRED(11, "红包已过期"),
    RESULT_TRY_OPEN_NO_MORE(12, "红包已领完"),
    RESULT_TRY_OPEN_DUPLICATED(13, "已领过该红包"),
    RESULT_TRY_OPEN_NOT_ALLOW(14, "无权领取该红包"),
    RESULT_OPEN_DUPLICATED(20, "重复拆红包"),
    RESULT_OPEN_OVERDUE(21, "红包已过期"),
    RESULT_OPEN_EMPTY(22, "红包已领完"),
    RESULT_OPEN_KQ_REQUIRED(23, "需要开通快捷支付"),
    RESULT_OPEN_PSD_FAILED(24, "支付密码错误"),
    RESULT_OPEN_USER_FORBIDDEN(25, "用户被禁止领取"),
    RESULT_OPEN_TRUE_NAME_AUTH_FAIL(26, "实名认证失败"),
    RESULT_OPEN_TRUE_NAME_AUTH_NOT_EXIST(27, "未实名认证"),
    RESULT_OPEN_TRUE_NAME_AUTH_ERROR(28, "实名认证查询错误"),
    RESULT_LIKE_NOT_EXIST(30, "点赞红包不存在"),
    RESULT_LIKE_EXPIRED(31, "点赞红包已过期"),
    RESULT_LIKE_NO_MORE(32, "点赞红包已领完"),
    RESULT_LIKE_DUPLICATED(33, "重复点赞"),
    RESULT_LIKE_NO_LOGIN(34, "未登录"),
    RESULT_LIKE_NO_PERMISSION(35, "无权点赞"),
    RESULT_LIKE_ERROR_REQUEST_PARAM(36, "请求参数错误"),
    RESULT_LIKE_SYSTEM_ERROR(37, "点赞系统错误"),
    RESULT_LIKE_TRUE_NAME_AUTH_FAIL(38, "实名认证失败"),
    RESULT_LIKE_TRUE_NAME_AUTH_NOT_EXIST(39, "未实名认证"),
    RESULT_LIKE_TRUE_NAME_AUTH_ERROR(40, "实名认证查询错误"),
    RESULT_ACCOUNT_FREEZE(50, "账户被冻结"),
    RESULT_ACCOUNT_QUERY_ERROR(51, "账户查询错误"),
    RESULT_ACCOUNT_UNSAFE(52, "账户不安全"),
    RESULT_ACCOUNT_BALANCE_ERROR(53, "账户余额错误"),
    RESULT_AUTH_E(54, "认证错误"),
    RESULT_BLACK_LIMIT(55, "黑名单限制"),
    RESULT_NO_BAIDUID(56, "缺少百度账号"),
    RESULT_REQUEST_ERROR(60, "请求错误"),
    RESULT_NETWORK_ERROR(61, "网络错误"),
    RESULT_CALL_SYSTEM_ERROR(62, "调用系统错误"),
    RESULT_PAY_SERVER_ERROR(63, "支付服务器错误"),
    RESULT_SERVER_RETURN_NULL(64, "服务器返回为空"),
    RESULT_RESPONSE_NULL(65, "响应为空"),
    RESULT_JSON_ERROR(66, "JSON格式错误"),
    RESULT_PARSER_EMPTY(67, "解析结果为空"),
    RESULT_SYSTEM_ERROR(68, "系统错误"),
    RESULT_SERVER_SYSTEM_ERROR(69, "服务器系统错误"),
    RESULT_LUCKYMONEY_SYSTEM_ERROR(70, "红包系统错误"),
    RESULT_SERVER_BUSY(71, "服务器繁忙"),
    /**
     * Codes 72 to 75 carry no RESULT_ prefix but are positive like the server codes, and parse
     * returns them for those numbers.
     */
    SERVER_ERROR(72, "服务器错误"),
    KEY_WORDS_LIMIT(73, "祝福语含敏感词"),
    HASH_LIMIT(74, "请求过于频繁"),
    NETWORK_ERROR(75, "网络错误"),
    ORDER_PAYED(80, "订单已支付"),
    ORDER_FAILED(81, "订单创建失败"),
    ORDER_CREATE_TIMEOUT(82, "订单创建超时"),
    ERROR_SYSTEM(90, "系统错误"),
    ERROR_PARSER_UNKNOWN(91, "未知解析错误"),
    ERROR_TIMEOUT(92, "请求超时"),
    ERROR_TIME_EXPIRED(93, "红包已过期"),
    ERROR_GET_FINISH(94, "红包已领完"),
    ERROR_RETURN_FINISH(95, "红包已退回"),
    ERROR_FORBIDDEN(96, "禁止领取"),
    ERROR_NOTIFICATION_CLOSED(97, "通知已关闭"),
    ERROR_CHANCE_RUN_OUT(98, "机会已用完"),
    ERROR_NO_OPEN_AUTH(99, "无权结束"),
    ERROR_SIGN_FINISH(100, "签名已结束"),
    ERROR_SIGN_FAIL(101, "签名失败"),
    /**
     * This is the value parse falls back to; it is negative but carries no LOCAL_ prefix.
     */
    SERVER_UNKNOWN_ERROR(-1, "未知错误"),
    LOCAL_NETWORK_ERROR(-2, "网络错误"),
    LOCAL_SEND_TIMEOUT(-3, "请求超时"),
    LOCAL_CANCELLED(-4, "请求已取消"),
    /**
     * This is the code AbstractChannelTransaction reports when a transaction is dropped or throws.
     */
    LOCAL_EXCEPTION_ERROR(-5, "处理异常"),
    LOCAL_WALLET_CANCELLED(-6, "钱包支付已取消"),
    LOCAL_WALLET_ERROR(-7, "钱包支付失败"),
    LOCAL_WALLET_LOGIN_ERROR(-8, "钱包登录失败"),
    LOCAL_UNKNOWN_ERROR(-9, "本地未知错误"),
    LOCAL_PARAMETERS_ERROR(-10, "参数错误");

    private final int code;
    private final String name;

    LM_CHANNEL_CODE(final int code, final String name) {
        this.code = code;
        this.name = name;
    }

    /**
     * A code no entry holds gives SERVER_UNKNOWN_ERROR, so an unknown reply is never a success.
     */
    public static LM_CHANNEL_CODE parse(final int code) {
        // A linear scan over about 80 constants. The codes are unique, so the order of the scan
        // does not change the result.
        for (final LM_CHANNEL_CODE entry : LM_CHANNEL_CODE.values()) {
            if (entry.code == code) {
                return entry;
            }
        }
        return SERVER_UNKNOWN_ERROR;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the Chinese description; reportError passes it as the error message.
     */
    public String getName() {
        return name;
    }
}
