/*
 * Holds one image-protocol packet: a header plus whichever request or response body the chosen
 * constructor set, and in some cases a file. getBytes serializes requests only. It picks
 * encodeBodyV3 when header.version is 3 and encodeBody otherwise, and each switches on
 * header.serviceType to append the matching request body after the header bytes. The constructor
 * used must have set the request that the service type needs, because that field is dereferenced
 * without a null check. Service types not listed give null.
 */
package com.baidu.hi.image;

import com.baidu.hi.utils.FileUtil3;
import com.baidu.hi.utils.ToastUtil;

import java.io.File;

/**
 * 图片协议实体
 */
class ImagePacket
{
    /**
     * Final, and read by every encode path for both the version and the service type.
     */
    public final ImagePacketHeader header;
    public ImageInfoRequest rqstImageInfo;
    public ImageInfoResponse respImageInfo;
    private ThumbnailInfoRequest rqstThumbInfo;
    public ThumbnailInfoResponse respThumbInfo;
    private ImageAuthRequest rqstImageAuth;
    public ImageAuthResponse respImageAuth;
    /**
     * Read only by the pre-version-3 upload path, which loads the whole file into the request's
     * padding.
     */
    public File file;

    public ImagePacket(ImagePacketHeader header, ImageAuthResponse respImageAuth)
    {
        this.header = header;
        this.respImageAuth = respImageAuth;
    }

    public ImagePacket(ImagePacketHeader header, ImageInfoResponse respImageInfo, File file)
    {
        this.header = header;
        this.respImageInfo = respImageInfo;
        this.file = file;
    }

    public ImagePacket(ImagePacketHeader header, ThumbnailInfoResponse respThumbnailInfo, File file)
    {
        this.header = header;
        respThumbInfo = respThumbnailInfo;
        this.file = file;
    }


    public ImagePacket(ImagePacketHeader header, ImageAuthRequest imageAuthRequest)
    {
        this.header = header;
        rqstImageAuth = imageAuthRequest;
    }

    public ImagePacket(ImagePacketHeader header, ImageInfoRequest imageInfoRequest)
    {
        this.header = header;
        rqstImageInfo = imageInfoRequest;
    }

    public ImagePacket(ImagePacketHeader header, ImageInfoRequest imageInfoRequest, File file)
    {
        this.header = header;
        rqstImageInfo = imageInfoRequest;
        this.file = file;
    }

    public ImagePacket(ImagePacketHeader header, ThumbnailInfoRequest thumbnailInfoRequest)
    {
        this.header = header;
        this.rqstThumbInfo = thumbnailInfoRequest;
    }

    /**
     * Used for every header version except 3; each case returns the header bytes followed by one
     * body.
     */
    private byte[] encodeBody(){
        switch (header.serviceType){
            // 登录请求\下载原始图片请求\上传原始图片请求
            case 2:
            case 3:
            case 4:
                // Service types 2 to 4 need the ImageAuthRequest constructor; the auth body is
                // encoded with the header's version passed through.
                return ToastUtil.concat(header.getBytes(), rqstImageAuth.getBytes(header.version));
            // 更新图片上传数据请求
            case 32:
            case 33:
            case 34:
                // Types 32 to 34 send only the request's encoded header, with no file content.
                return ToastUtil.concat(header.getBytes(), rqstImageInfo.encodeHeader());
                // 图片上传请求
            case 35:
            // Types 35 to 37 read the file into padding on every call, so file must be set, and
            // the whole file is held in memory before being joined to the header.
            case 36:
            case 37:
                // 填充padding字段
                rqstImageInfo.padding = FileUtil3.readFile(file);
                // 封装header和body
                return ToastUtil.concat(header.getBytes(), rqstImageInfo.getBytes());
            // 图片下载请求
            case 39:
            case 40:
                return ToastUtil.concat(header.getBytes(), rqstImageInfo.getBytes());
            // 下载缩略图请求 / 缩略图上传更新请求
            case 47:
            case 49:
                // Thumbnail types 47 and 49 need the ThumbnailInfoRequest constructor, encoded
                // with the header's version.
                return ToastUtil.concat(header.getBytes(), rqstThumbInfo.getBytes(header.version));
            default:
                break;
        }
        return null;
    }

    /**
     * Differs from encodeBody in three ways. Uploads (35 to 37) call encodeBody(false) and do not
     * read file here. Downloads (39, 40) call encodeBody(true). Type 50 adds a session body via
     * encodeSession.
     */
    private byte[] encodeBodyV3(){
        switch (header.serviceType){
            // 登录请求\下载原始图片请求\上传原始图片请求
            case 2:
            case 3:
            case 4:
                return ToastUtil.concat(header.getBytes(), rqstImageAuth.getBytes(header.version));
            // 更新图片上传数据请求
            case 32:
            case 33:
            case 34:
                return ToastUtil.concat(header.getBytes(), rqstImageInfo.encodeHeader());
                // 图片上传请求
            case 35:
            case 36:
            case 37:
                // 封装header和body <拥有二进制>
                return ToastUtil.concat(header.getBytes(), rqstImageInfo.encodeBody(false));

                // 图片下载请求
            case 39:
            case 40:
                return ToastUtil.concat(header.getBytes(), rqstImageInfo.encodeBody(true));

            // 下载缩略图请求 / 缩略图上传更新请求
            case 47:
            case 49:
                return ToastUtil.concat(header.getBytes(), rqstThumbInfo.getBytes(header.version));

            case 50:
                return ToastUtil.concat(header.getBytes(), rqstImageInfo.encodeSession());
            default:
                break;
        }
        return null;
    }

    /**
     * Only version 3 takes the V3 path; any other value, including the default, uses the older
     * layout.
     */
    public byte[] getBytes()
    {
        if(header.version == 3){
            return encodeBodyV3();
        }else{
            return encodeBody();
        }
    }

    /**
     * Lists only the bodies that are non-null, in a fixed order after the header.
     */
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("ImagePacket [header=").append(header);
        if (rqstImageInfo != null)
        {
            builder.append(", rqstImageInfo=").append(rqstImageInfo.toString());
        }
        if (respImageInfo != null)
        {
            builder.append(", respImageInfo=").append(respImageInfo.toString());
        }
        if (rqstThumbInfo != null)
        {
            builder.append(", rqstThumbInfo=").append(rqstThumbInfo.toString());
        }
        if (respThumbInfo != null)
        {
            builder.append(", respThumbInfo=").append(respThumbInfo.toString());
        }
        if (rqstImageAuth != null)
        {
            builder.append(", rqstImageAuth=").append(rqstImageAuth.toString());
        }
        if (respImageAuth != null)
        {
            builder.append(", respImageAuth=").append(respImageAuth.toString()).append("]");
        }
        return builder.toString();
    }

}
