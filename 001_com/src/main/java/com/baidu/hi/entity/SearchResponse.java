package com.baidu.hi.entity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the group search by keyword (the group service's search.php, answered as json): the
 * status, the page and total counts and the groups found. A text that is not json gives an empty
 * page with status 0.
 */
public class SearchResponse {

    private int errCode;
    private int pageCount;
    private int totalCount;
    private final List<Item> items = new ArrayList<>();

    public SearchResponse(String response) {
        try {
            JSONObject json = JSONObject.parseObject(response);
            if (json == null) {
                return;
            }
            errCode = json.getIntValue("errcode");
            pageCount = json.getIntValue("pagecount");
            totalCount = json.getIntValue("totalcount");
            JSONArray list = json.getJSONArray("items");
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    items.add(new Item(list.getJSONObject(i)));
                }
            }
        } catch (JSONException e) {
            LogUtil.e("SearchResponse", "group search answer is not json: " + e.getMessage());
        }
    }

    public int getErrCode() {
        return errCode;
    }

    /** Number of groups on this page. */
    public int getPageCount() {
        return pageCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<Item> getItems() {
        return items;
    }

    /**
     * One hit; its group is null when the hit carries no group id.
     */
    public static class Item {
        private final Group group;

        Item(JSONObject json) {
            long gid = json == null ? 0 : json.getLongValue("gid");
            if (gid <= 0) {
                group = null;
                return;
            }
            group = new Group();
            group.gid = gid;
            group.groupName = json.getString("name");
            group.desc = json.getString("desc");
            group.head = json.getString("picurl");
        }

        public Group getGroup() {
            return group;
        }
    }
}
