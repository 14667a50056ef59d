/*
 * Holds the extra data of a like red packet: whether it is a like packet, whether the user may
 * like again, the like count and the list of amounts. Every setter is private, so fields can be
 * filled only through parse. After parsing, the object is read only through its getters. toString
 * reports the flags and count for logging.
 */
package com.baidu.hi.luckymoney.channel.model;

import com.baidu.hi.luckymoney.channel.response.BaseResponse;

import org.json.JSONObject;

/**
 * 点赞红包的额外数据
 */
public class LikeExtension {

    // 是否是赞语红包
    private boolean likeActive;
    // 用户是否还可以继续点赞
    private boolean likeMore;
    // 点赞数量
    private int likeCount;
    // 拆包金额列表
    private int[] likeMoneys;
    // 是否是赞语红包
    public boolean isLikeActive() {
        return likeActive;
    }

    private void setLikeActive(final boolean aLikeActive) {
        likeActive = aLikeActive;
    }

    // 点赞数量
    public int getLikeCount() {
        return likeCount;
    }

    private void setLikeCount(final int aLikeCount) {
        likeCount = aLikeCount;
    }

    // 拆包金额列表
    public int[] getLikeMoneys() {
        return likeMoneys;
    }

    private void setLikeMoneys(final int[] aLikeMoneys) {
        likeMoneys = aLikeMoneys;
    }

    /**
     * Reads each value through the response's typed helpers, so a missing or malformed key is
     * handled however BaseResponse handles it. All four fields are set before the object is
     * returned.
     */
    public static LikeExtension parse(final JSONObject result, final BaseResponse response) {
        final LikeExtension extension = new LikeExtension();
        extension.setLikeActive(response.getBoolean(result,"like_active"));
        extension.setLikeMore(response.getBoolean(result,"like_more"));
        extension.setLikeCount(response.getInt(result,"like_count"));
        extension.setLikeMoneys(response.getIntArray(result,"like_moneys"));
        return extension;
    }

    @Override
    public String toString() {
        // The amount array is left out of the string, so logs show only the two flags and the
        // count.
        return "LuckyMoneyOpenLikeExtension{" +
                "likeActive=" + likeActive +
                ", likeMore=" + likeMore +
                ", likeCount=" + likeCount +
                '}';
    }

    /**
     * Reflects the like_more value read in parse.
     */
    public boolean isLikeMore() {
        return likeMore;
    }

    private void setLikeMore(final boolean aLikeMore) {
        likeMore = aLikeMore;
    }
}
