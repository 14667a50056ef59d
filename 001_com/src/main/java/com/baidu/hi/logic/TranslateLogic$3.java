/*
 * Adapts an HTTP translation reply to a TranslateCallback, forwarding the request type and item
 * index unchanged so the callback can place the text. An HTTP failure becomes onError with the
 * status code and no exception.
 */
package com.baidu.hi.logic;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.http.MessageListener;

class TranslateLogic$3 implements MessageListener {
    final TranslateLogic logic;
    final TranslateCallback callback;
    final int itemIndex;
    final int requestType;

    TranslateLogic$3(TranslateLogic translateLogic, TranslateCallback translateCallback, int requestType, int itemIndex) {
        this.logic = translateLogic;
        this.callback = translateCallback;
        this.requestType = requestType;
        this.itemIndex = itemIndex;
    }

    @Override
    public void fail(int http, String url) {
        this.callback.onError(http, null);
    }

    @Override
    public void receive(String msg) {
        // Takes the dst of the first trans_result entry. A missing array or an empty one is
        // reported through onError.
        JSONArray results = JSON.parseObject(msg).getJSONArray("trans_result");
        if (results == null || results.isEmpty()) {
            this.callback.onError(-1, null);
            return;
        }
        // Only the first entry is read and any later ones are ignored; a missing dst is passed on
        // as null.
        String dst = ((JSONObject) results.get(0)).getString("dst");
        this.callback.onTranslated(this.requestType, this.itemIndex, dst);
    }
}
