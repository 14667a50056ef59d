/*
 * Task posted by JsUtilsFeature.shareWebText that reads content and url from a JSON string and
 * passes them on to the sailor client's onShareWebText.
 */
package com.baidu.browser.sailor.feature.jsapi;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.BdSailorPlatform;

import org.json.JSONException;
import org.json.JSONObject;

class ShareTextRunnable implements Runnable {
    ShareTextRunnable(JsUtilsFeature owner, String param) {
        this.owner = owner;
        this.shareContentJson = param;
    }

    @Override
    public void run() {
        String content = "";
        String url = "";
        // This is never filled in, so the host always receives an empty image name.
        String imageFileName = "";
        try {
            // On a parse failure or a missing key, values read so far are kept and the rest stay
            // empty. For example, {"content":"hi"} shares "hi" with an empty url, and the share
            // still happens.
            JSONObject shareParams = new JSONObject(shareContentJson);
            content = shareParams.getString("content");
            url = shareParams.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BdSailor.getInstance().getSailorClient().onShareWebText(
                BdSailorPlatform.getInstance().getAppContext(), content, url,
                imageFileName);
    }

    final JsUtilsFeature owner;
    final String shareContentJson;
}
