/*
 * Parses one paged JSON response about groups, made of an error code, a result array whose
 * elements each become a GroupParser, and a page object with total pages, total items, page size
 * and returned count. All the work happens in the constructor, and the getters only return what it
 * stored. Missing keys get defaults: errCode "no", result "" and each count 0.
 */
package com.baidu.hi.entity;

import com.baidu.hi.utils.LogUtil;
import com.baidu.hi.utils.StringUtils2;
import com.baidu.hi.utils.ToastUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通揣群返回的结果集
 *
 */
public class PagedResult {

    //错误编号
    private String errCode;

    //结果
    private String result;

    //分页信息
    private JSONObject pageInfo;

    //总条数
    private int totalNum;

    //共页数
    private int totalPage;

    //每页条数
    private int maxNum;

    //返回的结果数目
    private int retNum;

    // 分页解析的返回结果
    private List<GroupParser> items;

    public PagedResult(String source) {
        // When StringUtils2.isNull accepts the source, the defaults are set and parsing is
        // skipped, so items stays null and the counts stay 0.
        if (StringUtils2.isNull(source)) {
            errCode = "no";
            result = "";
            return;
        }

        try {
            final JSONObject jObject = new JSONObject(source);
            if (!jObject.isNull("errcode")) {
                errCode = jObject.getString("errcode");
            } else {
                errCode = "no";
            }

            if (!jObject.isNull("result")) {
                result = jObject.getString("result");
                // The result value is kept as a string and then parsed as a JSON array, so it must
                // read as array text.
                final JSONArray jArray = new JSONArray(result);
                // items is created only for a non-empty array, so getItems returns null both for
                // an empty array and for a missing result key.
                if (jArray.length() > 0) {
                    items = new ArrayList<GroupParser>();
                    for (int i = 0; i < jArray.length(); i++) {
                            GroupParser groupParser  =  new GroupParser(jArray.getJSONObject(i));
                            items.add(groupParser);
                    }
                }
            } else {
                result = "";
            }

            if (!jObject.isNull("page")) {
                pageInfo = jObject.getJSONObject("page");
                // Each of the four page numbers falls back to 0 when its key is missing or null;
                // for example, {"intTotalPage":3} gives totalPage 3 and the other three 0.
                if (pageInfo.isNull("intTotalPage")) {
                    totalPage = 0;
                } else {
                    totalPage = pageInfo.getInt("intTotalPage");
                }

                if (pageInfo.isNull("intTotalNum")) {
                    totalNum = 0;
                } else {
                    totalNum = pageInfo.getInt("intTotalNum");
                }

                if (pageInfo.isNull("intMaxNum")) {
                    maxNum = 0;
                } else {
                    maxNum = pageInfo.getInt("intMaxNum");
                }

                if (pageInfo.isNull("intRetNum")) {
                    retNum = 0;
                } else {
                    retNum = pageInfo.getInt("intRetNum");
                }
            } else {
                totalNum = 0;
                totalPage = 0;
                maxNum = 0;
                retNum = 0;
            }
        } catch (JSONException e) {
            // On a JSON error, fields already set keep their values, and fields not yet reached
            // keep Java defaults. For errCode and result that default is null rather than "no" or
            // "".
            LogUtil.e("", "", e);
        }
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public int getRetNum() {
        return retNum;
    }

    public List<GroupParser> getItems() {
        return items;
    }

    @Override
    public String toString() {
        // Passes the bytes of errCode and result to ToastUtil.merge and prints the returned array
        // with Arrays.toString, so the output is a bracketed list of elements rather than the text
        // itself.
        return Arrays.toString(ToastUtil.merge(
                errCode.getBytes()
               , result.getBytes()));
    }
}
