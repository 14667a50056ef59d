/*
 * Builds the POST to app/file/taskcreate that creates an image upload task for an app agent.
 * Unlike the group loaders it uses Constant.APP_BASE_URL and sends a hisign header computed from
 * the full URL. For that reason baseUrl and relativeUrl must be set before the signature is built.
 */
package com.baidu.hi.file.fileshare.loader;

import com.baidu.hi.common.Constant;
import com.baidu.hi.http.HiSignUtil;
import com.baidu.hi.utils.FileUtil3;

import org.json.JSONException;
import org.json.JSONObject;

public class PicWebAppUploadLoader extends FileShareLoader {

    private final String fileName;
    private final long agentId;
    private final long fileSize;
    private final String fmd5;
    private final String httpMd5;

    public PicWebAppUploadLoader(final String fileName, final long agentId,
            final long fileSize, final String fmd5, final String httpMd5) {
        this.relativeUrl = "app/file/taskcreate";
        this.baseUrl = Constant.APP_BASE_URL;
        this.fileName = fileName;
        this.agentId = agentId;
        this.fileSize = fileSize;
        this.fmd5 = fmd5;
        this.httpMd5 = httpMd5;

        setMethod(FSHARE_METHOD_TYPE.POST);
        // Reordering these lines would sign a URL built from fields that are not yet set.
        String url = baseUrl + relativeUrl;
        String hisign = HiSignUtil.buildHiSign(url);
        addParam("hisign",hisign);

        buildParams();
    }

    /**
     * fname passes through FileUtil3.formatFileName, and ftype is always "IMAGE". fmd5 and httpMd5
     * go out as fmd5 and bfmd5. Returns false after a caught JSONException.
     */
    public boolean buildParams() {
        boolean flag = false;
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("agent_id", agentId);
            jsonObject.put("fname", FileUtil3.formatFileName(fileName));
            jsonObject.put("fsize", fileSize);
            jsonObject.put("ftype", "IMAGE");
            jsonObject.put("fmd5", fmd5);
            jsonObject.put("bfmd5", httpMd5);
            setParams(jsonObject.toString());
            flag = true;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flag;
    }

    @Override
    public String getApiName() {
        return "PicWebAppUploadLoader";
    }

}
