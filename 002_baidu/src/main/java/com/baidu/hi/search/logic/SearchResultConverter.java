/*
 * Turns search JSON items into display entities and turns <em>-marked text into colored spans.
 * convertCorpusUsers and convertGroupResults copy fields one to one and join array fields into
 * single strings. highlightEmTags and highlightEmTagsStripped drop the markers and color the text
 * that was between them with highlightColor. The stripped variant also runs each piece through
 * Html.fromHtml before measuring.
 */
package com.baidu.hi.search.logic;

import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.baidu.hi.search.entity.StaffSearchItem;
import com.baidu.hi.search.entity.SearchGorupTopicResult;
import com.baidu.hi.search.entity.json.CorpuserItemsJsonEntity;
import com.baidu.hi.search.entity.json.GroupItemsJsonEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索实体转换器
 */

public class SearchResultConverter {
    /**
     * 搜索关键词高亮的颜色
     */
    private static final int highlightColor = Color.parseColor("#007aff");

    /**
     * 转换公司用户列表
     *
     * @param searchResults 搜索返回的JSON原始数据列表
     * @return 搜索实体列表
     */
    public static List<StaffSearchItem> convertCorpusUsers(List<CorpuserItemsJsonEntity> searchResults) {
        // Stays null for null or empty input, unlike convertGroupResults, which returns an empty
        // list.
        List<StaffSearchItem> searchEntities = null;
        if (searchResults != null && searchResults.size() > 0) {
            searchEntities = new ArrayList<>();
            for (CorpuserItemsJsonEntity searchResult : searchResults) {
                // Null items are skipped, so the output can be shorter than the input.
                if (searchResult != null) {
                    StaffSearchItem searchData = new StaffSearchItem();
                    String[] phones = searchResult.getCompleteTelNumber();
                    StringBuilder builder = new StringBuilder();
                    // Non-empty numbers are joined with '-', and the trailing separator is cut off
                    // below: [010, 1234, empty] gives 010-1234.
                    if (phones != null && phones.length > 0) {
                        for (String phone : phones) {
                            if (!TextUtils.isEmpty(phone)) {
                                builder.append(phone).append("-");
                            }
                        }
                    }
                    // When no number is non-empty, the phone is left unset rather than set to an
                    // empty string.
                    if (builder.length() > 0) {
                        searchData.setPhone(builder.substring(0, builder.length() - 1));
                    }
                    searchData.setCorpId(searchResult.getCorpId());
                    String[] depts = searchResult.getDept();
                    // A new builder for departments, which are joined by single spaces and trimmed
                    // the same way.
                    builder = new StringBuilder();
                    if (depts != null && depts.length > 0) {
                        for (String dept : depts) {
                            if (!TextUtils.isEmpty(dept)) {
                                builder.append(dept).append(" ");
                            }

                        }
                    }
                    if (builder.length() > 0) {
                        searchData.setDepartment(builder.substring(0, builder.length() - 1));
                    }
                    searchData.setEmail(searchResult.getEmail());
                    searchData.setUid(searchResult.getImuid());
                    searchData.setMobile(searchResult.getMobile());
                    searchData.setUserName(searchResult.getName());
                    searchData.setAvatarUrl(searchResult.getPicurl());
                    searchData.setName(searchResult.getRealname());
                    searchData.setSeatNumber(searchResult.getSeatNumber());
                    searchEntities.add(searchData);
                }
            }
        }
        return searchEntities;
    }

    /**
     * 转换群组搜索列表.
     *
     * @param searchResults 原始数据列表
     * @return 转换好的列表
     */
    public static List<SearchGorupTopicResult> convertGroupResults(List<GroupItemsJsonEntity> searchResults) {
        // Always returns a list, which is empty for null or empty input.
        List<SearchGorupTopicResult> dataList = new ArrayList<>();
        if (searchResults != null && !searchResults.isEmpty()) {
            for (GroupItemsJsonEntity searchResult : searchResults) {
                SearchGorupTopicResult searchData = new SearchGorupTopicResult();
                searchData.setGid(searchResult.getGid());
                searchData.setName(searchResult.getName());
                searchData.setPicUrl(searchResult.getPicurl());
                searchData.setPicMd5(searchResult.getPicmd5());
                if (searchResult.getMemberName() != null && !searchResult.getMemberName().isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    // Member names are joined with commas; the list is cast through a raw List to
                    // read its elements as strings.
                    for (String memberName : (List<String>) (List) searchResult.getMemberName()) {
                        builder.append(memberName).append(",");
                    }
                    // Removes the final comma: [Ann, Bo] gives Ann,Bo.
                    builder.deleteCharAt(builder.lastIndexOf(","));
                    searchData.setMemberNames(builder.toString());
                }
                searchData.setMatchLevel(searchResult.getMatchLevel());
                dataList.add(searchData);
            }
        }
        return dataList;
    }

    /**
     * 高亮前后半截的em标签
     *
     * @param originText 原始文本
     * @return em标签高亮的文字
     */
    public static SpannableStringBuilder highlightEmTags(String originText) {
        // Null or empty text gives an empty builder with no spans.
        if (originText == null || originText.length() == 0) {
            return new SpannableStringBuilder("");
        }
        List<String> splits = new ArrayList<>();
        // Splitting on </em> and then on <em> leaves plain and marked pieces alternating, with
        // plain pieces at even indexes and marked ones at odd indexes; a leading <em> yields an
        // empty first piece, which keeps this order.
        String[] outerSplits = originText.split("</em>");
        for (String outerSplit : outerSplits) {
            Collections.addAll(splits, outerSplit.split("<em>"));
        }
        int len = splits.size();
        List<int[]> highlightRanges = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // Each pass appends a plain piece and then the marked one after it, records its range and
        // skips over it: ab<em>cd</em>ef gives pieces [ab, cd, ef], text abcdef and range [2, 4).
        for (int i = 0; i < len; ++i) {
            builder.append(splits.get(i));
            if (i + 1 < len) {
                int from = builder.length();
                builder.append(splits.get(i + 1));
                int to = builder.length();
                highlightRanges.add(new int[]{from, to});
                ++i;
            }
        }
        SpannableStringBuilder result = new SpannableStringBuilder(builder.toString());
        for (int i = 0; i < highlightRanges.size(); ++i) {
            int[] ranges = highlightRanges.get(i);
            // With SPAN_EXCLUSIVE_INCLUSIVE, text later inserted at a span's end takes the color,
            // but text inserted at its start does not.
            result.setSpan(new ForegroundColorSpan(highlightColor), ranges[0], ranges[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return result;
    }

    /**
     * 高亮前后半截的em标签. 去除 HTML 标签部分
     *
     * @param originText 原始文本
     * @return em标签高亮的文字
     */
    public static SpannableStringBuilder highlightEmTagsStripped(String originText) {
        // Null or empty text gives an empty builder with no spans.
        if (originText == null || originText.length() == 0) {
            return new SpannableStringBuilder("");
        }
        //去除 html 标签，但是会去掉 a 标签信息
        List<String> splits = new ArrayList<>();
        String[] outerSplits = originText.split("</em>");
        for (String str : outerSplits) {
            String[] innerSplits = str.split("<em>");
            for (String innerSplit : innerSplits) {
                // Html.fromHtml runs on each piece after the em split, so other tags and entities
                // are removed before lengths are measured and the ranges match the displayed text.
                Spanned span = Html.fromHtml(innerSplit);
                splits.add(span.toString());
            }
        }

        int len = splits.size();
        List<int[]> highlightRanges = new ArrayList<>();
        StringBuilder builder = new StringBuilder();
        // Uses the same pairing as highlightEmTags, applied to the stripped pieces.
        for (int i = 0; i < len; ++i) {
            builder.append(splits.get(i));
            if (i + 1 < len) {
                int from = builder.length();
                builder.append(splits.get(i + 1));
                int to = builder.length();
                highlightRanges.add(new int[]{from, to});
                ++i;
            }
        }
        SpannableStringBuilder result = new SpannableStringBuilder(builder.toString());
        for (int i = 0; i < highlightRanges.size(); ++i) {
            int[] ranges = highlightRanges.get(i);
            // Each recorded range gets its own ForegroundColorSpan in highlightColor, with the
            // same end-inclusive behavior.
            result.setSpan(new ForegroundColorSpan(highlightColor), ranges[0], ranges[1], Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        return result;
    }
}
