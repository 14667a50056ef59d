/*
 * Links the page's picture calls to the PicUploadManager singleton and to the
 * PreviewWebImageDetails screen. pickPics and takePic set an upload listener that replies through
 * the caller's helper, first with "success" when uploading starts and then with the results.
 * addUploadStatusListener, startUpload and getUploadStatus each read a list of lids from the data.
 * show builds URL arrays and opens the preview. The upload and status listeners are held by the
 * single shared manager, so a later pickPics or takePic call sets its own listener on that
 * manager.
 */
package com.baidu.hi.webapp.core.webview.module.appnative;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.activities.album.PreviewWebImageDetails;
import com.baidu.hi.entity.json.PicJsMethodParamsEntity;
import com.baidu.hi.jsbridge.module.JBMap;
import com.baidu.hi.jsbridge.module.JSBridgeMethod;
import com.baidu.hi.logic.PicUploadListener;
import com.baidu.hi.logic.PicUploadManager;
import com.baidu.hi.logic.PicUploadRsult;
import com.baidu.hi.utils.ActionLogUtil;
import com.baidu.hi.webapp.core.webview.presenters.PicsFastJson;
import com.baidu.hi.webapp.utils.BridgeCallHelper;
import com.baidu.hi.webapp.utils.HiModule;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片.
 */
public class NativePicModule extends HiModule {

    private static final String TAG = "NativePicModule";

    /**
     * 上传状态监听接口.
     */
    public static final String LISTENER_UPLOAD_STATUS = "LISTENER_UPLOAD_STATUS";

    /**
     * 选择图片后的上传等监听任务.
     */
    public static final String LISTENER_PICK_PIC = "LISTENER_PICK_PIC";

    /**
     * 拍照后的上传等监听任务.
     */
    public static final String LISTENER_TAKE_PIC = "LISTENER_TAKE_PIC";

    @JSBridgeMethod
    public void pickPics(final JBMap jbMap) {

        final BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        // Only logs the action and sets the listener. Nothing here opens a picker, so replies come
        // only when the manager calls the listener.
        ActionLogUtil.logPickPics();

        PicUploadManager.getInstance().setUploadListener(new PicUploadListener() {

            @Override
            public void onUploadStart() {
                // The first reply tells the page that uploading has begun and the second, from
                // onUploadSuccess, carries the results, so one call gets two success replies.
                bridgeCallHelper.success(new Object[] {"success"});
            }

            @Override
            public void onUploadSuccess(ArrayList<PicUploadRsult> list) {

                Map<String, Object> data = new HashMap<String, Object>();
                // Results go under "data", e.g. two uploaded pictures give {data: [result1,
                // result2]}.
                data.put("data", list);

                bridgeCallHelper.success(new Object[] {data});
            }
        });
    }

    @JSBridgeMethod
    public void takePic(final JBMap jbMap) {

        final BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        // Same listener as in pickPics, except that here the action is logged after the listener
        // is set.
        PicUploadManager.getInstance().setUploadListener(new PicUploadListener() {

            @Override
            public void onUploadStart() {
                bridgeCallHelper.success(new Object[] {"success"});
            }

            @Override
            public void onUploadSuccess(ArrayList<PicUploadRsult> list) {

                Map<String, Object> data = new HashMap<String, Object>();
                data.put("data", list);

                bridgeCallHelper.success(new Object[] {data});
            }
        });

        ActionLogUtil.logTakePic();
    }

    @JSBridgeMethod
    public void addUploadStatusListener(final JBMap jbMap) {

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        String dataString = bridgeCallHelper.getDataString();
        PicJsMethodParamsEntity picJsMethodParamsEntity = JSON.parseObject(dataString, PicJsMethodParamsEntity.class);
        // The lids must be present and non-empty. The helper is registered as the status listener
        // before the manager starts listening, so updates have a receiver from the start.
        if (picJsMethodParamsEntity != null && picJsMethodParamsEntity.getLids() != null && !picJsMethodParamsEntity.getLids().isEmpty()) {

            registerJsFunction(LISTENER_UPLOAD_STATUS, bridgeCallHelper);

            PicUploadManager.getInstance().listenUploadStatus(picJsMethodParamsEntity.getLids());

            bridgeCallHelper.success(new Object[] {"success"});
        } else {

            bridgeCallHelper.fail(new Object[] {"lids must not empty"});
        }

    }

    @JSBridgeMethod
    public void removeUploadStatusListener() {
        // Takes no bridge map, so the page gets no reply.
        PicUploadManager.getInstance().removeUploadStatusListener();
    }

    @JSBridgeMethod
    public void startUpload(JBMap jbMap) {

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        String dataString = bridgeCallHelper.getDataString();
        PicJsMethodParamsEntity picJsMethodParamsEntity = JSON.parseObject(dataString, PicJsMethodParamsEntity.class);

        // Same lids check as in addUploadStatusListener, with the same failure message.
        if (picJsMethodParamsEntity == null || picJsMethodParamsEntity.getLids() == null || picJsMethodParamsEntity.getLids().size() == 0) {

            bridgeCallHelper.fail(new Object[] {"lids must not empty"});

            return;
        }

        PicUploadManager.getInstance().startUpload(picJsMethodParamsEntity.getLids());

        bridgeCallHelper.success();
    }

    @JSBridgeMethod
    public void getUploadStatus(JBMap jbMap) {

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        String dataString = bridgeCallHelper.getDataString();
        PicJsMethodParamsEntity picJsMethodParamsEntity = JSON.parseObject(dataString, PicJsMethodParamsEntity.class);

        if (picJsMethodParamsEntity == null || picJsMethodParamsEntity.getLids() == null || picJsMethodParamsEntity.getLids().size() == 0) {
            bridgeCallHelper.fail(new Object[] {"lids must not empty"});
            return;
        }

        try {
            // The statuses come back as an org.json array and are sent to the page as its JSON
            // text; a JSONException becomes the failure message.
            JSONArray jsonArray = PicUploadManager.getInstance().getUploadStatus(picJsMethodParamsEntity.getLids());
            bridgeCallHelper.success(new Object[] {jsonArray.toString()});
        } catch (JSONException e) {
            bridgeCallHelper.fail(new Object[] {e.getMessage()});
        }

    }

    @JSBridgeMethod
    public void show(final JBMap jbMap) {

        BridgeCallHelper bridgeCallHelper = new BridgeCallHelper(jbMap);

        try {

            String dataString = bridgeCallHelper.getDataString();

            PicsFastJson picsFastJson = JSON.parseObject(dataString, PicsFastJson.class);
            if (picsFastJson == null) {
                bridgeCallHelper.fail();
                return;
            }

            // When files are given, their URLs are used in order. The first file without a URL
            // drops them all and uses the urls field instead, e.g. files [a, null] give the urls
            // field rather than a partly filled array.
            if (picsFastJson.getFiles() != null) {
                String[] urls = new String[picsFastJson.getFiles().size()];
                for (int i = 0; i < picsFastJson.getFiles().size(); i++) {
                    if (picsFastJson.getFiles().get(i).getUrl() == null) {
                        urls = picsFastJson.getUrls();
                        break;
                    }
                    urls[i] = picsFastJson.getFiles().get(i).getUrl();
                }
                gotoShowPhotoActivity(getContext(), picsFastJson.getThumbs(), urls, picsFastJson.getPosition());
            } else {
                gotoShowPhotoActivity(getContext(), picsFastJson.getThumbs(), picsFastJson.getUrls(), picsFastJson.getPosition());
            }

            // Success is sent even when gotoShowPhotoActivity returns without opening the preview.
            bridgeCallHelper.success();
        } catch (Exception e) {

            bridgeCallHelper.fail(new Object[] {e.getMessage()});
        }
    }

    @Override
    public String[] getMultiModule() {
        return new String[] {"appnative", "pic"};
    }

    private static void gotoShowPhotoActivity(Context context, String[] thumbUrls, String[] originalUrls, int position) {

        // Without a context or URL array, or with a position past the last URL, nothing opens,
        // e.g. position 3 with three URLs.
        if (context == null || originalUrls == null || position >= originalUrls.length) {
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putStringArray("key_image_thumbs", thumbUrls);
        bundle.putStringArray("key_image_url", originalUrls);
        // The position is stored in the bundle under "position" and as a separate extra under
        // "key_image_position", so it can be read under either key.
        bundle.putInt("position", position);
        intent.putExtra("key_image_position", position);
        intent.putExtras(bundle);
        // Marks the preview as opened from a web view.
        intent.putExtra("start_activity_from", "start_activity_from_webview");

        intent.setClass(context, PreviewWebImageDetails.class);
        context.startActivity(intent);
    }
}
