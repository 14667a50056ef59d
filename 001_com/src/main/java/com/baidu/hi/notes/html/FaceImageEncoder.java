/*
 * Turns a JSON array of face ids into a JSON array of {faceId, data} objects whose data is the
 * face image as a base64 PNG data URI. faceDrawablesToJson picks an id table by the id's first
 * letter and loads the drawable at the same index of the parallel drawable array. drawableToBase64
 * then renders it through drawableToByteArray onto a bitmap, compresses it to PNG and
 * base64-encodes the bytes. Empty or unknown ids are dropped, so the result can be shorter than
 * the input but keeps its order.
 */
package com.baidu.hi.notes.html;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.hi.HiApplication;
import com.baidu.hi.crypto.Base64Util;
import com.baidu.hi.face.FaceResources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * @ClassName 表情转码器
 * 负责将JSONArray形式的表情信息转化成JSONArray的表情详细信息
 */
public class FaceImageEncoder {

    /**
     * 将表情信息JSONArray转化成带转义的表情信息JSONArray
     * @param faceImageJArray 一般JSONArray信息
     * @return 转码后的JSONArray,如[{"faceId":"007","data":"data:image/png;base64,..."}]
     */
    public static JSONArray faceDrawablesToJson(JSONArray faceImageJArray) {
        JSONArray jArray = new JSONArray();
        int size = faceImageJArray.size();
        Drawable d = null;
        for (int i = 0; i < size; i++) {
            // Reset on every pass so an id that matches no table entry is not written with the
            // previous id's image.
            d = null;
            JSONObject jsonObject;
            String faceId = faceImageJArray.getString(i);
            if(TextUtils.isEmpty(faceId)){
                continue;
            }
            // A hit at index k loads the drawable at index k of the matching array, e.g. a "b" id
            // found at index 2 loads NEW_FACE_DRAWABLES[2].
            if (faceId.startsWith("o")) {
                //o开头的表情
                int unnamedFaceIndex = Arrays.asList(FaceResources.O_FACE_IDS).indexOf(faceId);
                if (unnamedFaceIndex != -1) {
                    d = HiApplication.context.getResources().getDrawable(FaceResources.O_FACE_DRAWABLES[unnamedFaceIndex]);
                }
            } else if (faceId.startsWith("b")) {
                //新表情包
                int newFaceIndex = Arrays.asList(FaceResources.NEW_FACE_IDS).indexOf(faceId);
                if (newFaceIndex != -1) {
                    d = HiApplication.context.getResources().getDrawable(FaceResources.NEW_FACE_DRAWABLES[newFaceIndex]);
                }
            } else {
                int classicFaceIndex = Arrays.asList(FaceResources.CLASSIC_FACE_IDS).indexOf(faceId);
                if (classicFaceIndex != -1) {
                    d = HiApplication.context.getResources().getDrawable(FaceResources.CLASSIC_FACE_DRAWABLES[classicFaceIndex]);
                }
            }
            if (null == d) {
                continue;
            } else {
                String imgData = drawableToBase64(d);
                jsonObject = new JSONObject();
                jsonObject.put("faceId", faceId);
                jsonObject.put("data", "data:image/png;base64," + imgData);
                jArray.add(jsonObject);
            }
        }
        return jArray;
    }

    /**
     * 将表情Drawable信息转为base64字符串
     * @param d 表情Drawable
     * @return base64字符串，d为null时返回" "
     */
    private static String drawableToBase64(final Drawable d) {
        if (null == d) {
            return " ";
        }
        // Rendering and encoding run under the class lock, so concurrent callers convert one
        // drawable at a time.
        synchronized (FaceImageEncoder.class) {
            return Base64Util.encode(drawableToByteArray(d));
        }
    }

    /**
     * 将表情Drawable信息转为PNG格式的byte[]
     * @param d 表情Drawable
     * @return PNG数据
     */
    private static byte[] drawableToByteArray(final Drawable d) {
        // The bitmap takes the drawable's intrinsic size, so the drawable must report a positive
        // width and height; createBitmap rejects sizes of zero or less.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
                d.getIntrinsicHeight(), d.getOpacity() != PixelFormat.OPAQUE
                        ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set before draw because a drawable paints into its bounds; matching the
        // bitmap makes the image fill it exactly.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        d.draw(canvas);
        // Initial capacity is the uncompressed size at 4 bytes per pixel, e.g. 48 x 48 gives 9216
        // bytes, so the buffer rarely has to grow.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(
                bitmap.getWidth() * bitmap.getHeight() * 4);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] rawImage = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return rawImage;
    }
}
