/*
 * Turns a JSON menu description into a ButtonMenu that holds an ordered list of MenuItem entries,
 * each either a leaf button or a group of sub-buttons. parseMenu is the only way the list is
 * filled, because addItem is private.
 */
package com.baidu.hi.entity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 公众号菜单栏的实体类
 */
public class ButtonMenu implements Serializable {
    private List<MenuItem> items = new LinkedList<MenuItem>();

    private void addItem(MenuItem item) {
        this.items.add(item);
    }

    public static ButtonMenu parseMenu(String json) {
        // Null, empty and the literal text "null" all give null rather than an empty menu.
        if (json == null || json.equals("null") || json.length() == 0) {
            return null;
        }

        JSONTokener jsonParser = new JSONTokener(json);
        try {
            JSONObject jsonObject = (JSONObject) jsonParser.nextValue();
            // The top-level value must be an object with a "button" array; a missing key throws
            // JSONException, which is caught below, so the whole menu comes back null.
            JSONArray jsonArray = jsonObject.getJSONArray("button");

            ButtonMenu menu = new ButtonMenu();
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                MenuItem item = new MenuItem();
                item.setName(jsonObject.getString("name"));
                // An entry with "sub_button" is a group: only its name is read, and any type or
                // key on it is ignored. Each sub-button needs both name and type.
                if (jsonObject.has("sub_button")) {
                    JSONArray array = jsonObject.getJSONArray("sub_button");
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject o = array.getJSONObject(j);
                        MenuItem subItem = new MenuItem();
                        subItem.setName(o.getString("name"));
                        subItem.setType(o.getString("type"));
                        // The value comes from "key" when present, otherwise from "url"; if
                        // neither exists, getString throws and the whole parse fails.
                        if(o.has("key")){
                            subItem.setValue(o.getString("key"));
                        }else{
                            subItem.setValue(o.getString("url"));
                        }
                        item.addSubButton(subItem);
                    }
                } else {
                    // A leaf entry follows the same rules: type is required, and the value comes
                    // from key, falling back to url.
                    item.setType(jsonObject.getString("type"));
                    if(jsonObject.has("key")){
                        item.setValue(jsonObject.getString("key"));
                    }else{
                        item.setValue(jsonObject.getString("url"));
                    }
                }
                menu.addItem(item);
            }

            return menu;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<MenuItem> getItems() {
        return items;
    }
}
