/*
 * Parses a JSON array of form field descriptions into a FormConfig whose fields are MenuItem
 * objects, kept in array order. setFields and addField keep the field list non-null, and size
 * reports 0 if it is null anyway.
 */
package com.baidu.hi.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 公众号菜单表单的实体类
 */
public class FormConfig implements Serializable {
    private List<MenuItem> fields = new ArrayList<MenuItem>();

    private void addField(MenuItem item) {
        if (fields == null) {
            fields = new ArrayList<MenuItem>();
        }
        this.fields.add(item);
    }

    public static FormConfig parseForm(String json) {
        // Null, empty and the literal "null" give null, not an empty form.
        if (json == null || json.equals("null") || json.length() == 0) {
            return null;
        }

        JSONTokener jsonParser = new JSONTokener(json);
        try {
            // Unlike in ButtonMenu, the top level here is a bare array of field objects.
            JSONArray jsonArray = (JSONArray) jsonParser.nextValue();

            FormConfig formConfig = new FormConfig();
            JSONObject jsonObject;
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                MenuItem item = new MenuItem();
                // Every field needs a name and a type; a missing one throws JSONException, and the
                // whole form comes back null.
                item.setName(jsonObject.getString("name"));
                item.setType(jsonObject.getString("type"));
                // The type picks which key supplies the value: button uses url, text uses value,
                // checkbox uses key and app uses android-scheme. Any other type keeps a null value
                // but is still added.
                if ("button".equals(item.getType())) {
                    item.setValue(jsonObject.getString("url"));
                } else if ("text".equals(item.getType())) {
                    item.setValue(jsonObject.getString("value"));
                } else if ("checkbox".equals(item.getType())) {
                    item.setValue(jsonObject.getString("key"));
                    // checked is optional; without it the item keeps its default of false.
                    if (jsonObject.has("checked")) {
                        item.setChecked(jsonObject.getBoolean("checked"));
                    }
                } else if ("app".equals(item.getType())) {
                    item.setValue(jsonObject.getString("android-scheme"));
                }

                formConfig.addField(item);
            }

            return formConfig;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public List<MenuItem> getFields() {
        return fields;
    }

    public void setFields(List<MenuItem> fields) {
        this.fields = fields;
        if (null == this.fields) {
            this.fields = new ArrayList<MenuItem>();
        }
    }

    public int size() {
        if (null == fields) {
            return 0;
        }
        return fields.size();
    }
}
