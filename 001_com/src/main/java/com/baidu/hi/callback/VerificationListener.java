package com.baidu.hi.callback;

/**
 * <pre>
 * 验证码回调接口
 * </pre>
 */
public interface VerificationListener {

    /**
     *
     * 验证结果回调
     * @param errMsg 错误信息
     * @param isVerifyFailure 失败类型
     */
    @SuppressWarnings("SameParameterValue")
    void onVerification(String errMsg, int isVerifyFailure);
}
