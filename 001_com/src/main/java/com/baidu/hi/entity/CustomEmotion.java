/*
 * Describes one sticker or emoticon: its database and package identity, cloud metadata, and flags
 * that the pickers and search screen use to show it. Only four values travel to the cloud. toJson
 * writes fid, type, official and size as a JSON object, fromJson reads the same keys back, and
 * getCloudData and setCloudData are thin wrappers over that pair. All other fields change only
 * through their setters or direct assignment.
 */
package com.baidu.hi.entity;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class CustomEmotion {

    private int id;
    private int packageId;
    private String name;
    private String type;
    private String md5;
    private int official;
    public String url;

    private long cid;
    private int sequence;
    private int status;
    private long size;
    private String fid;

    public boolean isEmoji; // 判断是否是emoji表情
    public boolean isRemote; // 判断是是否是远程图片
    public boolean isGif;   // 判断是否是gif图，用户控制是否显示gif标签
    public boolean isCface; // 是否是自定义表情
    public boolean isCommon; // 是否可直接按名称使用
    public boolean isDownloadExpression; // 是否来自下载的表情包
    private int priority; // 表情优先级
    public Integer rank;    //表情搜索排名位置
    public boolean isNew; // 是否是最新的表情
    public Drawable icon; // 用于搜索界面的显示
    public int displayType = 0; // 显示类型，搜索界面使用
    public String localPath; // 表情本地路径

    private int order;

    /** Values of the sticker pickers: a picked or checked sticker, its built-in image, animation. */
    public boolean isSelected;
    public boolean checked;
    public int defaultResId;
    public boolean isAnimated;

    /** Position in the user's own list of stickers. */
    private int sortIndex;
    /** How the sticker goes to the cloud: 0 in a batch upload of local stickers, -1 added by the user. */
    private int syncMode;

    public int getPriority() {
        return priority;
    }

    /**
     * Builds a fresh fastjson object on each call; for example, fid "f1", official 1 and size 2048
     * appear as "fid":"f1", "official":1 and "size":2048.
     */
    public String toJson() {
        final JSONObject jObject = new JSONObject();
        jObject.put("fid", fid);
        jObject.put("type", type);
        jObject.put("official", official);
        jObject.put("size", size);
        return jObject.toString();
    }

    /**
     * The five flags set here already default to false in Java; isCommon, isSelected and the other
     * flags also start false, and displayType starts at 0.
     */
    public CustomEmotion() {
        isEmoji = false;
        isRemote = false;
        isGif = false;
        isCface = false;
        isNew = false;
    }

    public int getPackageId() {
        return packageId;
    }

    public int getOfficial() {
        return official;
    }

    public void setRank(final Integer rank) {
        this.rank = rank;
    }

    public void setPriority(final int priority) {
        this.priority = priority;
    }

    public void setPackageId(final int packageId) {
        this.packageId = packageId;
    }

    public void setOfficial(final int official) {
        this.official = official;
    }

    public void setSortIndex(final int sortIndex) {
        this.sortIndex = sortIndex;
    }

    /** The sticker's data as the cloud list keeps it: the keys toJson writes. */
    public String getCloudData() {
        // Reflects the fields as they are at call time, since the JSON is rebuilt on every call.
        return toJson();
    }

    public void setCloudData(final String cloudData) {
        // Behaves exactly like fromJson: an empty string changes nothing, and a parsed object
        // overwrites fid and type even when those keys are missing.
        fromJson(cloudData);
    }

    public void setSyncMode(final int syncMode) {
        this.syncMode = syncMode;
    }

    public void setSequence(final int sequence) {
        this.sequence = sequence;
    }

    /**
     * fid and type take whatever getString returns, which is null for a missing key, while
     * official and size change only when their text is non-empty. Numbers written by toJson come
     * back through getString as text, so 1 arrives as "1" and is then parsed with Integer.valueOf,
     * or with Long.valueOf for size.
     */
    public void fromJson(final String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject j = JSON.parseObject(json);
            fid = j.getString("fid");
            type = j.getString("type");
            String ret = j.getString("official");
            if (!TextUtils.isEmpty(ret)) {
                official = Integer.valueOf(ret);
            }
            ret = j.getString("size");
            if (TextUtils.isEmpty(ret)) {
                // An empty size ends the method early and leaves size at its previous value; fid,
                // type and official are already set by then.
                return;
            }
            size = Long.valueOf(ret);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public long getCid() {
        return cid;
    }

    public String getFid() {
        return fid;
    }

    public int getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int getSequence() {
        return sequence;
    }

    public long getSize() {
        return size;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public void setCid(final long cid) {
        this.cid = cid;
    }

    public void setFid(final String fid) {
        this.fid = fid;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public void setMd5(final String md5) {
        this.md5 = md5;
    }

    /**
     * The gif flag as the expression XML ("o") and the message types give it: 1 is a gif.
     */
    public void setGifFlag(final int gifFlag) {
        // Only 1 sets isGif; 0, 2 or any other value clears it.
        this.isGif = gifFlag == 1;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setOrder(final int order) {
        this.order = order;
    }

    public void setSize(final long size) {
        this.size = size;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public void setType(final String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "ExpressContent[_id=" + id
                + ", packageID=" + packageId
                + ", name=" + name
                + ", type=" + type
                + ", md5=" + md5
                + ", official=" + official
                + ", order=" + order
                + ", cid=" + cid
                + ", size=" + size
                + ", status=" + status
                + ", sequence=" + sequence
                + ", fid=" + fid
                + "]";
    }
}
