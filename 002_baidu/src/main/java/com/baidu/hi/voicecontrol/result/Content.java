/*
 * Holds one parsed recognition result as a JsonRes and a list of item strings; the items can only
 * be set and printed, not read back.
 */
package com.baidu.hi.voicecontrol.result;

import java.util.List;

public class Content {


    private JsonRes jsonRes;
    private List<String> items;

    public void setJsonRes(JsonRes jsonRes) {
        this.jsonRes = jsonRes;
    }

    public JsonRes getJsonRes() {
        return jsonRes;
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    @Override
    public String toString() {
        return "Content [item=" + items + ", jsonRes=" + jsonRes + "]";
    }


}
