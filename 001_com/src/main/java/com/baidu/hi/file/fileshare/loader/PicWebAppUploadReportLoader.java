/*
 * Builds the POST to app/file/taskreport that reports on an upload task, sending agent_id,
 * task_id, fid and fmd5 as JSON. Like the task-create loader, it signs baseUrl plus relativeUrl
 * into a hisign header before building the body.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.common.Constant;
import com.baidu.hi.http.HiSignUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PicWebAppUploadReportLoader extends FileShareLoader {

    private final long agentId;
    private final long taskId;
    private final String fid;
    private final String fmd5;

    public PicWebAppUploadReportLoader(final long agentId, final long taskId, String fid, String fmd5) {
        this.agentId = agentId;
        this.taskId = taskId;
        this.fid = fid;
        this.fmd5 = fmd5;
        this.relativeUrl = "app/file/taskreport";
        this.baseUrl = Constant.APP_BASE_URL;
        setMethod(FSHARE_METHOD_TYPE.POST);
        // The signature is built from the URL alone, not the body, so it is computed once here.
        String url = this.baseUrl + this.relativeUrl;
        String hisign = HiSignUtil.buildHiSign(url);
        addParam("hisign", hisign);
        buildParams();
    }

    /**
     * Returns true once params holds the body, false after a caught JSONException.
     */
    public boolean buildParams() {
        boolean flag = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agent_id", this.agentId);
            jsonObject.put("task_id", this.taskId);
            jsonObject.put("fid", this.fid);
            jsonObject.put("fmd5", this.fmd5);

            setParams(jsonObject.toString());
            flag = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return flag;
    }

    @Override
    public String getApiName() {
        return "PicWebAppUploadReportLo";
    }
}
