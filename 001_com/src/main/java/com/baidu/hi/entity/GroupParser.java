/*
 * Turns one JSON object describing a group into a Group. It reads the id, the URL-encoded name and
 * description, the head image, the access scheme, the member count, the full flag and the tags.
 * Each key is read only when isNull reports it present and non-null, so an absent key leaves its
 * field at the default. The exception is head, which is set to "" whenever group_img is unusable.
 */
package com.baidu.hi.entity;

import com.baidu.hi.utils.StringUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GroupParser 小组解析器.
 */
public class GroupParser {

    private Group group;
    private int memberNum;  // 群成员个数
    private int groupFull;
    private String groupTags;

    /**
     * 构造方法.
     */
    GroupParser(JSONObject json) {

        // A null object leaves group null, so getGroup then returns null.
        if (json != null) {
            try {

                group = new Group();
                if (!json.isNull("group_id")) {
                    group.gid = json.getLong("group_id");
                }

                if (!json.isNull("group_name")) {
                    try {
                        // Decodes %-escapes as UTF-8 and turns + into a space, so Team%20A+B
                        // becomes Team A B. The catch covers only an unsupported charset name.
                        group.groupName = URLDecoder.decode(json.getString("group_name"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        group.groupName = "";
                    }
                }

                if (!json.isNull("group_des")) {
                    try {
                        group.desc = URLDecoder.decode(json.getString("group_des"), "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        group.desc = "";
                    }
                }

                if (!json.isNull("group_img")) {
                    String headPath = json.getString("group_img");
                    if (StringUtils2.isNotEmpty(headPath)) {
                        String[] paths = headPath.split(";");
                        // group_img must split on ';' into exactly two parts, and the first part
                        // must differ from the constant compared here. For abc;jpg the head
                        // becomes abc.jpg; any other shape gives "".
                        if (paths.length == 2 && !paths[0].equals("00000000000000000000000000000000")) {
                            group.head = paths[0] + "." + paths[1];
                        } else {
                            group.head = "";
                        }
                    } else {
                        group.head = "";
                    }

                } else {
                    group.head = "";
                }
                if (!json.isNull("group_access")) {
                    group.scheme = json.getInt("group_access");
                }

                if (!json.isNull("group_size")) {
                    memberNum = json.getInt("group_size");
                }

                if (!json.isNull("group_is_full")) {
                    groupFull = json.getInt("group_is_full");
                }

                if (!json.isNull("group_tags")) {
                    groupTags = json.getString("group_tags");
                }

            } catch (JSONException e) {
                // A JSON error stops reading; fields filled before it stay set, and the rest keep
                // their defaults.
                e.printStackTrace();
            }
        }
    }

    public Group getGroup() {
        return group;
    }

}
