/*
 * Lists the image formats, each tied to a fixed integer code that getValue returns.
 */
package com.baidu.hi.image;

/*
 * 图片格式类型
 *
 */
public enum ImageFormatType {

    IMAGE_FORMAT_UNKNOWN(0), /* 未知格式 */
    IMAGE_FORMAT_JPG(1),     /* JPG格式 */
    IMAGE_FORMAT_GIF(2),     /* GIF格式 */
    IMAGE_FORMAT_PNG(3),     /* PNG格式 */
    IMAGE_FORMAT_WEBPY(4);   /* WEBPY格式 */

    private final int value;

    private ImageFormatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
