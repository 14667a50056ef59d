/*
 * Compresses images on local storage into size-limited JPEGs, WebP thumbnails and optional
 * full-size copies, and reports each outcome as an int code where 1 means success and any other
 * value names the failing step. compressFile handles the main image: it copies a small GIF
 * unchanged, otherwise lets compressToSizeLimit choose target dimensions and a KB budget, then
 * renames the output after its MD5. compressAndNotify, compressWithThumb and compressWithFullImage
 * chain compressFile with compressToWebp for the thumbnail and, for a full-size copy, with
 * copyFileByPath or compressJpegToSize depending on the source size. Writes go through ensureFile
 * and the copy helpers, which check free space via checkStorageSpace, and showError turns codes
 * into toasts. The class holds no fields, so steps share state only through CompressResult objects
 * and files on disk.
 */
package com.baidu.hi.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;
import android.text.TextUtils;

import com.baidu.hi.common.Constant;
import com.baidu.hi.qr.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCompressor {

    /**
     * Receives the final code together with the result object; the clearCached methods always pass
     * null as the result, so implementations must not rely on it there.
     */
    public interface CompressCallback {
        public void onResult(int resultCode, CompressResult compressResult);
    }

    /**
     * Runs every step synchronously and then calls callback, which must be non-null because it is
     * invoked on both success and failure; fileSize is the caller's size of the source in bytes
     * and only chooses how the full-size copy is made.
     */
    public static void compressAndNotify(boolean isNeedHDcopy,
                                         long fileSize,
                                         boolean showFileErrorToast,
                                         String sourcePath,
                                         String destName,
                                         CompressCallback callback) {
        // The main image goes to IMAGE_PATH with EXIF rotation applied to the pixels
        // (ignoreExifRotation false), and on success its md5 field holds the final file name, a
        // hash plus extension.
        CompressResult finalResult = compressFile(sourcePath,
                Constant.IMAGE_PATH,
                destName,
                1048576L,
                Bitmap.Config.ARGB_8888,
                false,
                true,
                false);
        if (finalResult.result == 1) {
            // The name is saved because compressToWebp returns a fresh result whose md5 is never
            // set when renameByMd5 is false, so it is restored once the thumbnail succeeds.
            String compressedName = finalResult.md5;
            // The thumbnail is built from the already compressed file, kept in memory (keepBitmap
            // true) and written under the same name in SQ_PATH; from here on finalResult describes
            // the thumbnail, apart from the restored md5 and the full-size fields.
            finalResult = compressToWebp(Constant.IMAGE_PATH + finalResult.md5,
                    Constant.SQ_PATH + finalResult.md5,
                    ImageLoader.getInstance().getThumbnailSize(),
                    Bitmap.Config.RGB_565,
                    ImageLoader.getInstance().getThumbnailQuality(),
                    true,
                    false,
                    null,
                    true);
            if (finalResult.result == 1) {
                finalResult.md5 = compressedName;
                if (isNeedHDcopy) {
                    // Sources of 8388608 bytes or more are re-encoded to at most 2500 px and
                    // 8388608 bytes starting at quality 100; smaller ones are copied byte for
                    // byte.
                    if (fileSize >= 8388608L) {
                        CompressResult tempResult = compressJpegToSize(sourcePath, Constant.XLAGER_PATH, destName, 2500, 8388608L,
                                Bitmap.Config.RGB_565, 100, false, true, true);
                        if (tempResult.result == 1) {
                            // The full-size fields come from the re-encoded file: its hash-based
                            // name and its length in bytes.
                            finalResult.isFullImage = true;
                            finalResult.xlargeMd5 = tempResult.md5;
                            finalResult.xlargeSize = tempResult.size;
                        } else {
                            // The failure code replaces the success code, but the main image and
                            // thumbnail already written stay on disk.
                            finalResult.result = tempResult.result;
                            finalResult.isFullImage = false;
                        }

                    } else {
                        // The plain copy keeps destName as its file name and the caller's fileSize
                        // as its size, since no hash is computed on this path.
                        finalResult.result = copyFileByPath(sourcePath, Constant.XLAGER_PATH + destName);
                        finalResult.isFullImage = true;
                        finalResult.xlargeMd5 = destName;
                        finalResult.xlargeSize = fileSize;
                    }
                }

            }
        }

        // A toast is shown only on failure and only when asked for; the callback still follows in
        // both cases.
        if (finalResult.result != 1 && showFileErrorToast) {
            showError(finalResult.result);
        }
        callback.onResult(finalResult.result, finalResult);
    }

    /**
     * 写入数据流
     *
     * @param is       源数据流
     * @param destFile 目标的路径
     * @return 处理结果
     */
    public static int writeStreamToFile(final FileInputStream is, final String destFile) {
        // A null stream gives 229, which showError reports as a missing source; the free-space
        // check runs before the destination file is created.
        if (is == null) {
            return 229;
        } else {
            try {
                // The stream's available() count stands in for the number of bytes still to be
                // written.
                int checkResult = checkStorageSpace((long) is.available());
                if (checkResult != 1) {
                    return checkResult;
                }
            } catch (IOException e) {
                return 227;
            }
        }

        // ensureFile creates missing parent directories and an empty file; a null return means the
        // target could not be prepared.
        File dest = ensureFile(destFile);
        if (dest == null) {
            return 227;
        }

        InputStream input = null;
        OutputStream output = null;
        try {
            input = new BufferedInputStream(is);
            output = new BufferedOutputStream(new FileOutputStream(dest));
            // Data moves in 256-byte chunks until read returns -1 at end of stream.
            byte[] bytes = new byte[256];
            for (int n = 0; (n = input.read(bytes)) != -1; ) {
                output.write(bytes, 0, n);
            }
            output.flush();

        } catch (IOException e) {
            return 227;

        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException closeException) {
                return 227;
            }
        }

        return 1;
    }

    /**
     * 计算缩放后的Bitmap
     */
    private static int saveScaledJpeg(String sourcePath, String outPath, int thumnailSize,
                                      Bitmap.Config config, int quality) {
        // Decodes with a coarse inSampleSize, stretches the result to an exact thumnailSize
        // square, ignores EXIF rotation and writes a JPEG; returns 1, 229 when the output file
        // cannot be opened, or 227 otherwise.
        Bitmap orig_bmp = null;
        Bitmap scaledBitmap = null;
        OutputStream outputStream = null;
        int result = 1;

        // Both paths must be non-empty, the source a regular file and the size positive, or 227 is
        // returned with nothing written.
        if (!StringUtils2.isNull(sourcePath) && !StringUtils2.isNull(outPath) && new File(sourcePath).isFile() && thumnailSize > 0) {
            int orig_wh_max = thumnailSize;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
            // sample size can be chosen first.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);
            int dstOriginWidth = options.outWidth;
            int dstOriginHeight = options.outHeight;
            int size = Math.max(dstOriginWidth, dstOriginHeight);

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // The sample factor is the long side divided by the target and rounded to the nearest
            // integer: 2000 px at 320 gives (2000 + 160) / 320 = 6, while 300 px gives 1 because
            // 300 / 320 is 0.
            int scale = size / orig_wh_max < 1 ? 1 : (size + orig_wh_max / 2) / orig_wh_max;
            options.inSampleSize = scale;
            orig_bmp = BitmapFactory.decodeFile(sourcePath, options);
            if (orig_bmp == null) {
                return 227;
            }
            // Both output sides equal thumnailSize, so a non-square source is stretched rather
            // than cropped.
            scaledBitmap = Bitmap.createScaledBitmap(orig_bmp, thumnailSize, thumnailSize, true);
            File outFile = new File(outPath);
            try {
                // The output path is opened directly, without ensureFile, so its directory must
                // already exist.
                outputStream = new FileOutputStream(outFile);
            } catch (FileNotFoundException e) {
                return 229;
            }

            // The return value of compress is not checked; success is judged only by flush and
            // close.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            try {
                outputStream.flush();
                outputStream.close();
                result = 1;
            } catch (IOException e) {
                result = 227;
            } finally {
                // Both bitmaps are recycled here whether or not closing succeeded.
                recycleBitmap(orig_bmp);
                recycleBitmap(scaledBitmap);
            }
        } else {
            result = 227;
        }

        return result;
    }

    /**
     * 通用压缩方法。要点如下：
     * 1、根据长短边比和长边长度计算目标宽高和目标大小（KB），目标大小不超过原文件大小和maxOutByteSize；
     * 2、先用Option.inSampleSize采样解码，再用bitmap.compress逐步降低质量，直到不超过目标大小或质量降到10。
     */
    private static CompressResult compressToSizeLimit(final File file, String compressPath, final String thumbName, final long maxOutByteSize, CompressResult result,
                                                      Bitmap.Config config, boolean keepBitmap, boolean ignoreExifRotation) {
        // Mutates and returns the result object it was given: it fills image size, byte size and,
        // when keepBitmap is set, the bitmap, and sets 234 on any failure while leaving result
        // untouched on success, so callers preset it to 1.
        int scale = 1;
        int thumbW;
        int thumbH;
        double size;
        String filePath = file.getAbsolutePath();
        // The angle is read before decoding because it is used either to rotate the pixels or,
        // when rotation is ignored, to write the orientation back into the saved file.
        int angle = readExifRotation(filePath);
        // size starts as the source length in whole KB; the integer division happens before the
        // value is widened to double.
        size = file.length() / 1024;
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = true;
        option.inSampleSize = 1;
        BitmapFactory.decodeFile(filePath, option);
        int oldWidth = option.outWidth;
        int oldHeight = option.outHeight;
        // Odd sides are rounded up to even, so 1001x750 is treated as 1002x750.
        thumbW = oldWidth % 2 == 1 ? oldWidth + 1 : oldWidth;
        thumbH = oldHeight % 2 == 1 ? oldHeight + 1 : oldHeight;
        // Only the short-to-long ratio and the long side decide the branch below, so portrait and
        // landscape images of the same shape get the same budget.
        int shortSide = thumbW > thumbH ? thumbH : thumbW;
        int longSide = thumbW > thumbH ? thumbW : thumbH;

        // 计算target size
        double aspectRatio = ((double) shortSide / longSide);
        // This branch covers ratios above 0.5625 (9/16) up to square.
        if (aspectRatio <= 1 && aspectRatio > 0.5625) {// 长宽比 1~9/16之间
            // Below 1664 px the dimensions stay, and only a file over 150 KB gets a smaller
            // budget: 1200x1600 gives 1920000 / 2768896 * 150, about 104 KB, with a floor of 60.
            if (longSide < 1664) {
                if (size > 150) {
                    size = shortSide * longSide / Math.pow(1664, 2) * 150;
                    size = size >= 60 ? size : 60;
                }
            } else if (longSide < 4990) {
                // Here both sides are halved: 3000x4000 becomes 1500x2000 with a budget of 3000000
                // / 6225025 * 300, about 145 KB.
                thumbW = thumbW / 2;
                thumbH = thumbH / 2;
                size = thumbW * thumbH / Math.pow(2495, 2) * 300;
                size = size >= 60 ? size : 60;
            } else if (longSide < 10240) {
                thumbW = thumbW / 4;
                thumbH = thumbH / 4;

                size = thumbW * thumbH / Math.pow(2560, 2) * 300;
                size = size >= 100 ? size : 100;
            } else {
                // Beyond that the divisor is longSide / 1280: 8000x12800 becomes 800x1280 and its
                // budget of about 47 KB rises to the 100 KB floor.
                int max = longSide / 1280 == 0 ? 1 : longSide / 1280;
                thumbW = thumbW / max;
                thumbH = thumbH / max;

                size = thumbW * thumbH / Math.pow(2560, 2) * 300;
                size = size >= 100 ? size : 100;
            }

        } else if (aspectRatio <= 0.5625 && aspectRatio > 0.5) {
            int max = longSide / 1280 == 0 ? 1 : longSide / 1280;
            // When this test fails, max is at least 1 because a zero quotient is replaced by 1, so
            // the divisions never divide by zero.
            if (longSide < 1280 && size < 200) {
                size = file.length() / 1024;
            } else {
                thumbW = thumbW / max;
                thumbH = thumbH / max;
                size = thumbW * thumbH / (1440.0 * 2560) * 400;
                size = size >= 100 ? size : 100;
            }
        } else {
            // For long, thin images, the allowed long side grows as the ratio drops. For example,
            // 1000x3000 gives aspectRatio ≈ 0.333 and a limit of 1280/0.333 ≈ 3840, so max =
            // ceil(3000/3840) = 1 and the size is unchanged.
            int max = (int) Math.ceil(longSide / (1280 / aspectRatio));
            // This branch receives ratios of 0.5 and below, so dividing 1280 by aspectRatio stays
            // finite for any decoded image with non-zero sides.
            thumbW = thumbW / max;
            thumbH = thumbH / max;
            // The budget scales with the area relative to a (1280 / ratio) by 1280 frame times 500
            // KB: 1000x3000 gives 3000000 / 4915200 * 500, about 305 KB.
            size = thumbW * thumbH / (1280 / aspectRatio * 1280) * 500;
            size = size >= 100 ? size : 100;
        }

        // The budget is then capped twice, first by the source's own KB size so compression never
        // aims larger than the input, then by maxOutByteSize.
        if (size > file.length() / 1024) {
            size = file.length() / 1024;
        }
        if (size > maxOutByteSize) {
            size = maxOutByteSize;
        }

        // A power-of-two factor is doubled while both halved sides, divided by it, still exceed
        // the target.
        if (oldHeight > thumbH || oldWidth > thumbW) {
            int halfHeight = oldHeight / 2;
            int halfWidth = oldWidth / 2;
            // For example a 6000x4000 source with a 1500x1000 target yields scale 2, because 3000
            // / 2 is not above 1500.
            while ((halfHeight / scale) > thumbH && (halfWidth / scale) > thumbW) {
                scale *= 2;
            }
        }

        // The power-of-two value is only a default and is replaced below whenever either side
        // needs shrinking.
        option.inSampleSize = scale;
        // These ratios use the undecoded, unrounded sizes: 3000x4000 against 1500x2000 gives
        // ceil(4000 / 2000) = 2 and ceil(3000 / 1500) = 2, so inSampleSize becomes 2.
        int scaleH = (int) Math.ceil(((float) option.outHeight / thumbH));
        int scaleW = (int) Math.ceil(((float) option.outWidth / thumbW));
        // The larger of the two ratios is taken so that neither decoded side stays above its
        // target.
        if (scaleH > 1 || scaleW > 1) {
            if (scaleH > scaleW) {
                option.inSampleSize = scaleH;
            } else {
                option.inSampleSize = scaleW;
            }
        }

        option.inJustDecodeBounds = false;
        option.inPreferredConfig = config;
        // A null bitmap from this full decode yields 234 before anything is written.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, option);
        if (bitmap == null) {
            result.result = 234;
            return result;
        }

        LogUtil.d("FileManager", "[luban_measure_size]" + "oldW = " + oldWidth +
                "; oldH = " + oldHeight +
                "; targetW = " + thumbW
                + "; targetH" + " = " + thumbH
                + "; target size = " + size
                + "; inSampleSize = " + option.inSampleSize + ";");
        Bitmap resultBitmap = null;
        // Rotation by 90 or 270 swaps width and height in the new bitmap; when rotation is ignored
        // the decoded bitmap is used as is and the angle goes into EXIF later.
        if (!ignoreExifRotation) {
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } else {
            resultBitmap = bitmap;
        }

        if (resultBitmap == null) {
            result.result = 234;
            return result;
        }
        // The reported size is that of the bitmap actually encoded, after any rotation.
        result.image_width = resultBitmap.getWidth();
        result.image_height = resultBitmap.getHeight();

        // Encoding starts at quality 80 and drops by 10, so at most eight attempts are made (80
        // down to 10); c counts them.
        int quality = 80;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        boolean compressSuccess = resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        int c = 1;
        // The loop stops when the output fits the KB budget, quality reaches 10 or compress fails:
        // with a 104 KB budget and outputs of 180, 130 and 100 KB it ends at quality 60 after
        // three rounds.
        while (compressSuccess && baos.size() / 1024 > size && quality > 10) {
            c++;
            quality = quality - 10;
            baos.reset();
            compressSuccess = resultBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }

        // result.size is in bytes, unlike the KB budget used above.
        result.size = baos.size();
        LogUtil.d("FileManager", "[luban_after " + (c) + " rounds of compression]"
                + "resultW = " + resultBitmap.getWidth() + "; resultH = " + resultBitmap.getHeight()
                + ""
                + "; result size = " + (baos.size() / 1024)
                + "; quality = " + quality + ";");
        if (!compressSuccess) {
            result.result = 234;
            recycleBitmap(resultBitmap);
            return result;
        }

        // With keepBitmap the caller owns the bitmap and must recycle it; otherwise it is released
        // before the bytes are written.
        if (!keepBitmap) {
            recycleBitmap(resultBitmap);
        } else {
            result.bitmap = resultBitmap;
        }

        FileOutputStream fos = null;
        try {
            // The path is a plain concatenation, so compressPath must end with a separator; an
            // open or write failure is caught below and gives 234.
            fos = new FileOutputStream(compressPath + thumbName);
            fos.write(baos.toByteArray());

        } catch (IOException e) {
            e.printStackTrace();
            // Any bitmap handed to the result is recycled when writing fails, so callers must not
            // draw it after a 234.
            recycleBitmap(result.bitmap);
            result.result = 234;
        } finally {
            try {
                baos.close();
                if (fos != null) {
                    fos.flush();
                    fos.close();
                    // The orientation tag is written only after the file is closed, and only when
                    // the pixels were left unrotated.
                    if (ignoreExifRotation) {
                        ImageUtil.setExifOrientation(compressPath + thumbName, angle);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                recycleBitmap(result.bitmap);
                result.result = 234;
            }
        }

        return result;
    }

    /**
     * 压缩图片
     *
     * @param sourcePath 原始路径
     * @param targetPath 目标路径
     * @param thumnailSize 目标长/宽
     * @param config 图片配置
     * @param quality 压缩质量
     * @param keepBitmap 是否保留bitmap
     * @param renameByMd5 是否使用图片的md5作为图片名称
     * @param parentName 父目录路径
     * @param ignoreExifRotation 是否忽略rotation
     * @return 压缩结果
     */
    public static CompressResult compressToWebp(String sourcePath, String targetPath, int thumnailSize,
                                                Bitmap.Config config, int quality, boolean keepBitmap, boolean renameByMd5,
                                                String parentName, boolean ignoreExifRotation) {
        // Empty paths, a source that exists but is not a regular file, a null config or a
        // non-positive size give 229; a source that does not exist passes this check and fails at
        // decoding with 230.
        CompressResult compressResult = new CompressResult();
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath) || (new File(sourcePath).exists() && !new File(sourcePath).isFile())
                || config == null || thumnailSize <= 0) {
            compressResult.result = 229;
            return compressResult;
        }

        // The decoded info supplies both the bitmap and the source dimensions used when rotation
        // is ignored.
        BitmapInfo info = ImageUtil.decodeBitmapInfo(sourcePath, thumnailSize, config);
        if (info == null || info.bitmap == null) {
            compressResult.result = 230;
            return compressResult;
        }

        // Rotation here goes through ImageUtil, not this class's readExifRotation.
        int angle = ImageUtil.readExifRotation(sourcePath);
        if (!ignoreExifRotation) {
            info.bitmap = ImageUtil.rotateBitmap(info.bitmap, angle);
            // Dimensions are taken from the rotated bitmap, with 0 when rotation produced no
            // bitmap.
            compressResult.image_width = info.bitmap == null ? 0 : info.bitmap.getWidth();
            compressResult.image_height = info.bitmap == null ? 0 : info.bitmap.getHeight();

        } else {
            compressResult.image_height = info.image_height;
            compressResult.image_width = info.image_width;
        }

        // A null from ensureFile makes the FileOutputStream constructor throw
        // NullPointerException, which is why that exception is caught alongside
        // FileNotFoundException and mapped to 227.
        File dest = ensureFile(targetPath);
        OutputStream outputStream;
        try {
            // An existing file at targetPath is truncated when the stream opens.
            outputStream = new FileOutputStream(dest);
        } catch (FileNotFoundException | NullPointerException e) {
            e.printStackTrace();
            compressResult.result = 227;
            recycleBitmap(info.bitmap);
            return compressResult;
        }
        // A failed WEBP encode gives 231 and releases the bitmap.
        boolean compressSuccess = info.bitmap.compress(Bitmap.CompressFormat.WEBP, quality, outputStream);
        if (!compressSuccess) {
            compressResult.result = 231;
            recycleBitmap(info.bitmap);
            return compressResult;
        }
        try {
            outputStream.flush();
            outputStream.close();
            // As in the JPEG paths, EXIF orientation is written only after closing and only when
            // pixels were not rotated.
            if (ignoreExifRotation) {
                ImageUtil.setExifOrientation(targetPath, angle);
            }
        } catch (IOException e) {
            e.printStackTrace();
            compressResult.result = 227;
            return compressResult;
        } finally {
            // The bitmap survives this block only when the caller asked to keep it and no failure
            // code has been stored.
            if (!keepBitmap || compressResult.result != 1) {
                recycleBitmap(info.bitmap);
            }
        }

        // Without renaming, path is the target itself and md5 stays unset, which is why callers
        // restore their own md5 afterwards.
        if (!renameByMd5) {
            compressResult.path = targetPath;

        } else {
            // The hash is taken from the written file, and a missing hash gives 227 with the
            // temporary file left in place.
            String tempMd5Str = FileHelper.getFileMd5(targetPath);
            if (StringUtils2.isNull(tempMd5Str)) {
                recycleBitmap(info.bitmap);
                compressResult.result = 227;
                return compressResult;
            }
            compressResult.md5 = tempMd5Str;
            // The suffix is always ".jpg" here even though the content is WEBP.
            compressResult.md5 += ".jpg";

            compressResult.path = parentName + compressResult.md5;

            // parentName is prepended as is, so it must be a directory path ending with a
            // separator.
            compressResult.result = copyFileByPath(targetPath, compressResult.path);
            // The temporary file is deleted even when the copy failed, and a failed delete turns
            // the result into 227.
            if (!dest.delete()) {
                compressResult.result = 227;
            }
            if (compressResult.result != 1) {
                recycleBitmap(info.bitmap);
                return compressResult;
            }
        }

        // The returned bitmap is only usable when keepBitmap was true; in every other case it has
        // already been recycled.
        compressResult.bitmap = info.bitmap;
        compressResult.result = 1;
        return compressResult;
    }

    /**
     * 压缩图片
     *
     * @param sourcePath 原始路径
     * @param targetPath 目标路径
     * @return 压缩结果
     */
    private static CompressResult compressJpegToSize(String sourcePath, String targetPath, String md5String, int widthAndHeight,
                                                     long targetSize, Bitmap.Config config, int quality, boolean isNeedBitmap,
                                                     boolean needMD5Name, boolean ignoreExifRotation) {
        // The result starts at 1 so later steps only overwrite it on failure; codes are 229 for
        // bad input, 235 for decoding, 236 for encoding, 227 for writing and 232 for hashing.
        CompressResult compressResult = new CompressResult();
        compressResult.result = 1;
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath) || TextUtils.isEmpty(md5String)) {
            compressResult.result = 229;
            return compressResult;
        }

        File file = new File(sourcePath);
        if (!file.exists() || !file.isFile()) {
            compressResult.result = 229;
            return compressResult;
        }

        String typeStr = FileTypeUtil.getFileType(file);
        // A GIF smaller than targetSize is copied unchanged under md5String, the caller's name
        // rather than a computed hash; larger GIFs are re-encoded as JPEG.
        if ("gif".equalsIgnoreCase(typeStr)) {
            if (file.length() < targetSize) {
                compressResult.md5 = md5String;
                compressResult.result = copyFileByPath(sourcePath, targetPath + compressResult.md5);
                return compressResult;
            }
        }

        // The orientation is read from the source before decoding, so it can still be applied or
        // restored after re-encoding.
        int angle = ImageUtil.readExifRotation(sourcePath);
        // The bitmap is decoded with its size bounded by widthAndHeight, 2500 for both callers in
        // this class.
        Bitmap bitmap = ImageUtil.decodeScaledBitmap(sourcePath, widthAndHeight, config);

        // A recycled bitmap is treated like a failed decode and gives 235.
        if (bitmap == null || bitmap.isRecycled()) {
            compressResult.result = 235;
            if (bitmap != null) {
                recycleBitmap(bitmap);
            }
            return compressResult;
        }

        Bitmap resultBitmap = null;
        if (!ignoreExifRotation) {
            resultBitmap = ImageUtil.rotateBitmap(bitmap, angle);

        } else {
            resultBitmap = bitmap;
        }

        boolean compressSuccess;
        Bitmap.CompressFormat format;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        format = Bitmap.CompressFormat.JPEG;
        int maxQuality = quality;
        // Encoding starts at the given quality, so callers passing 100 get 100, 90, 80 and so on.
        compressSuccess = resultBitmap.compress(format, maxQuality, baos);

        // Unlike compressToSizeLimit, the limit here is in bytes and the loop has no quality floor
        // of its own.
        while (compressSuccess && baos.size() > targetSize) {
            baos.reset();
            maxQuality -= 10;
            compressSuccess = resultBitmap.compress(format, maxQuality, baos);
        }
        if (!compressSuccess) {
            compressResult.result = 236;
            recycleBitmap(bitmap);
            return compressResult;
        }

        // isNeedBitmap decides whether the caller receives the bitmap or it is released now.
        if (!isNeedBitmap) {
            recycleBitmap(resultBitmap);
        } else {
            compressResult.bitmap = resultBitmap;
        }
        compressResult.size = baos.size();

        // The first file is named md5String and later replaced by the hash-named copy when
        // needMD5Name is set.
        File dest = new File(targetPath + md5String);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dest);
            fos.write(baos.toByteArray());

        } catch (IOException e) {
            e.printStackTrace();
            recycleBitmap(compressResult.bitmap);
            compressResult.result = 227;
        } finally {
            try {
                baos.close();
                if (fos != null) {
                    fos.flush();
                    fos.close();
                    if (ignoreExifRotation) {
                        ImageUtil.setExifOrientation(targetPath + md5String, angle);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                recycleBitmap(compressResult.bitmap);
                compressResult.result = 227;
            }
        }

        // Only a write failure stops here; the encode failure already returned above.
        if (compressResult.result == 227) {
            return compressResult;
        }

        // Without hash naming the file keeps the caller's md5String name.
        if (!needMD5Name) {
            compressResult.result = 1;
            return compressResult;
        }

        // The hash is computed from the JPEG just written, not from the source.
        String tmpMd5Str = FileHelper.getFileMd5(targetPath + md5String);
        if (StringUtils2.isNull(tmpMd5Str)) {
            recycleBitmap(compressResult.bitmap);
            compressResult.result = 232;
            return compressResult;
        } else {
            compressResult.md5 = tmpMd5Str;
        }

        // The extension comes from the detected source type, so a re-encoded GIF keeps ".gif", and
        // ".jpg" is used when no type was detected.
        compressResult.md5 += (typeStr != null ? "." + typeStr : ".jpg");
        compressResult.result = copyFileByPath(targetPath + md5String, targetPath + compressResult.md5);
        // The temporary file is deleted only after a successful copy. A failed delete gives 233.
        if (compressResult.result != 1) {
            recycleBitmap(compressResult.bitmap);
        } else if (!dest.delete()) {
            recycleBitmap(compressResult.bitmap);
            compressResult.result = 233;
        }

        return compressResult;
    }

    /**
     * 压缩文件。gif且小于targetSize时直接复制，否则按大小限制压缩，可选用md5重命名
     */
    public static CompressResult compressFile(String sourcePath, String targetPath, String md5String, long targetSize,
                                              Bitmap.Config config, boolean keepBitmap, boolean needMD5, boolean ignoreExifRotation) {
        // The result starts at 1 and is mutated by compressToSizeLimit, which returns the same
        // object; codes are 229 for bad input, 234 for compression, 232 for hashing and 233 for
        // the final delete.
        CompressResult compressResult = new CompressResult();
        compressResult.result = 1;
        if (TextUtils.isEmpty(sourcePath) || TextUtils.isEmpty(targetPath) || TextUtils.isEmpty(md5String)) {
            compressResult.result = 229;
            return compressResult;
        }

        File file = new File(sourcePath);
        if (!file.exists() || !file.isFile()) {
            compressResult.result = 229;
            return compressResult;
        }

        String typeStr = FileTypeUtil.getFileType(file);
        // For GIFs under targetSize the caller's name is returned as md5 and no hashing or
        // renaming happens.
        if ("gif".equalsIgnoreCase(typeStr)) {
            if (file.length() < targetSize) {
                compressResult.md5 = md5String;
                compressResult.result = copyFileByPath(sourcePath, targetPath + compressResult.md5);
                return compressResult;
            }
        }

        // The compressed file is first written as targetPath + md5String, so targetPath must end
        // with a separator.
        compressResult = compressToSizeLimit(file, targetPath, md5String, targetSize, compressResult, config, keepBitmap, ignoreExifRotation);
        // 234 is the only failure code compressToSizeLimit sets, so every other value here means
        // the temporary file was written.
        if (compressResult.result == 234) {
            return compressResult;
        }

        // Without needMD5 the temporary name is the final one.
        if (!needMD5) {
            compressResult.result = 1;
            return compressResult;
        }

        // A missing hash gives 232 and releases any kept bitmap, leaving the temporary file in
        // place.
        String tmpMd5Str = FileHelper.getFileMd5(targetPath + md5String);
        if (StringUtils2.isNull(tmpMd5Str)) {
            recycleBitmap(compressResult.bitmap);
            compressResult.result = 232;
            return compressResult;
        } else {
            compressResult.md5 = tmpMd5Str;
        }

        // For example a JPEG source with hash abc becomes abc.jpg; a PNG source keeps a .png
        // suffix although the content is JPEG.
        compressResult.md5 += (typeStr != null ? "." + typeStr : ".jpg");
        // The md5-named copy is made first and the temporary file is then deleted. The temporary
        // file is kept and the copy's code returned when the copy fails.
        compressResult.result = copyFileByPath(targetPath + md5String, targetPath + compressResult.md5);

        // This is the temporary file written by compressToSizeLimit.
        File dest = new File(targetPath + md5String);
        if (compressResult.result != 1) {
            recycleBitmap(compressResult.bitmap);
        } else if (!dest.delete()) {
            recycleBitmap(compressResult.bitmap);
            compressResult.result = 233;
        }

        return compressResult;
    }

    /**
     * 压缩图片，需要时同时生成原图
     *
     * @param sourcePath   原图路径
     * @param destName     文件名
     * @param isNeedHDcopy 是否需要原图
     * @param fileSize     原图大小
     * @return 压缩结果
     */
    public static CompressResult compressWithFullImage(String sourcePath, String destName, boolean isNeedHDcopy, long fileSize) {
        // Performs the same main-image and full-size steps as compressAndNotify but without a
        // thumbnail, toast or callback, and returns the result directly.
        CompressResult compressResult = compressFile(sourcePath, Constant.IMAGE_PATH, destName, 1048576L,
                Bitmap.Config.ARGB_8888, false, true, false);
        if (compressResult.result == 1 && isNeedHDcopy) {
            // Below 8388608 bytes the source is copied under destName and its caller-given size is
            // recorded.
            if (fileSize < 8388608L) {
                compressResult.result = copyFileByPath(sourcePath, Constant.XLAGER_PATH + destName);
                compressResult.isFullImage = true;
                compressResult.xlargeMd5 = destName;
                compressResult.xlargeSize = fileSize;
                return compressResult;
            }
            // Larger sources are re-encoded to at most 2500 px and 8388608 bytes, starting at
            // quality 100.
            CompressResult fullResult = compressJpegToSize(sourcePath, Constant.XLAGER_PATH, destName, 2500, 8388608L,
                    Bitmap.Config.RGB_565, 100, false, true, true);
            // The failure code replaces the success code while the compressed main image stays on
            // disk.
            if (fullResult.result != 1) {
                LogUtil.e("FileManager", "MsgSender::compress xlager fail. " + fullResult.result);
                compressResult.result = fullResult.result;
                compressResult.isFullImage = false;
                return compressResult;
            }
            compressResult.isFullImage = true;
            compressResult.xlargeMd5 = fullResult.md5;
            compressResult.xlargeSize = fullResult.size;
        }
        return compressResult;
    }

    /**
     * 缩放缓存的图片并删除原文件
     *
     * @param showFileErrorToast 是否提示错误信息
     * @param fileName           文件名
     * @param callback           回调
     */
    public static void clearCachedImage(boolean showFileErrorToast, String fileName, CompressCallback callback) {
        // Downsamples and EXIF-rotates the cached file into THUMBNAIL_PATH under the same name,
        // then deletes the cached original; the callback always receives a null result.
        int finalResult = saveRotatedScaledJpeg(Constant.CACHED_IMAGE_PATH + fileName,
                Constant.THUMBNAIL_PATH + fileName,
                400,
                Bitmap.Config.ARGB_8888,
                100);
        // The cached original is deleted only after a successful save, and a failed delete reports
        // 227 although the new file exists.
        if (finalResult == 1) {
            File file = new File(Constant.CACHED_IMAGE_PATH + fileName);
            if (file.delete()) {
                finalResult = 1;
            } else {
                finalResult = 227;
            }
        }
        // Both branches call the callback; they differ only in the optional toast.
        if (finalResult != 1) {
            if (showFileErrorToast) {
                showError(finalResult);
            }
            callback.onResult(finalResult, null);
        } else {
            callback.onResult(finalResult, null);
        }
    }

    /**
     * 确保文件存在,不存在则新建
     *
     * @param file file
     * @return file，失败返回null
     */
    public static File ensureFile(String file) {
        // Returns the file when it was just created or already is a regular file, and null on
        // IOException; an existing file is not truncated here.
        boolean createSuccess = true;
        File f = new File(file);
        // The parent is taken from the path string, so a path without a directory part has no
        // parent to create.
        File parentFile = new File(f.getParent());

        try {
            if (!parentFile.exists()) {
                if (parentFile.mkdirs()) {
                    createSuccess = f.createNewFile();
                }
            } else if (!f.exists()) {
                createSuccess = f.createNewFile();
            }
            // createNewFile returns false when the file already exists, so the isFile check
            // accepts an existing regular file.
            return createSuccess || f.isFile() ? f : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 为图片创建缩略图
     *
     * @param file        图片路径
     * @param newFileName 名字
     */
    public static CompressResult createThumbnail(String file, String newFileName) {
        // Builds the normal thumbnail with pixels rotated by EXIF (ignoreExifRotation false) and
        // keeps its bitmap for the caller.
        CompressResult decodeResult = compressToWebp(file, Constant.SQ_PATH + newFileName, ImageLoader.getInstance().getThumbnailSize(), Bitmap.Config.RGB_565,
                ImageLoader.getInstance().getThumbnailQuality(), true, false, null, false);
        // md5 is set to the given name because compressToWebp leaves it unset when not renaming.
        decodeResult.md5 = newFileName;
        // showError does nothing for 1, so calling it unconditionally only has an effect on
        // failure.
        showError(decodeResult.result);
        // The tiny version is made from the thumbnail just written, at 180 px and quality 10, and
        // runs even if that thumbnail failed, in which case it reports its own code.
        CompressResult tinyResult = compressToWebp(Constant.SQ_PATH + newFileName, Constant.SQ_TINY_PATH + newFileName, 180, Bitmap.Config.RGB_565,
                10, false, false, null, false);
        // path is only set on success, so the result check comes before the file is opened.
        if (tinyResult != null && tinyResult.result == 1 && new File(tinyResult.path).exists()) {
            long size = new File(tinyResult.path).length();
            // A tiny file over 3072 bytes is deleted and not kept.
            if (size > 3072L) {
                LogUtil.e("FileManager", "MsgSender::createTinyThumbImageFile is fail. ");
                FileHelper.deleteFile(tinyResult.path);
            }
        }
        return decodeResult;
    }

    /**
     * 把bitmap存储为png图片
     *
     * @param bitmap 图片数据
     * @param file   图片路径
     */
    public static int saveBitmapAsPng(Bitmap bitmap, String file) {
        // Writes a lossless PNG; the return of compress is ignored, and the bitmap is not
        // recycled, so it stays owned by the caller.
        File dest = ensureFile(file);
        if (dest == null) {
            return 227;
        }
        OutputStream outputStream;
        try {
            outputStream = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            return 227;
        }
        // PNG is lossless, so the quality value has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            return 227;
        }
        return 1;
    }

    /**
     * 计算缩放后的Bitmap
     */
    private static int saveRotatedScaledJpeg(String sourcePath, String outPath, int thumnailSize,
                                             Bitmap.Config config, int quality) {
        // Downsamples with inSampleSize only, rotates by EXIF orientation and writes a JPEG, so
        // the output keeps its aspect ratio and its long side is only near thumnailSize.
        Bitmap orig_bmp = null;
        Bitmap orig_bmpTmp = null;
        OutputStream outputStream = null;
        int result = 1;

        // Bad input gives 227; an output file that cannot be opened gives 229 after the bitmap is
        // released.
        if (!StringUtils2.isNull(sourcePath) && !StringUtils2.isNull(outPath) && new File(sourcePath).isFile() && thumnailSize > 0) {
            int orig_wh_max = thumnailSize;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(sourcePath, options);
            int dstOriginWidth = options.outWidth;
            int dstOriginHeight = options.outHeight;
            int size = Math.max(dstOriginWidth, dstOriginHeight);

            options.inJustDecodeBounds = false;
            options.inPreferredConfig = config;
            options.inPurgeable = true;
            options.inInputShareable = true;
            // For example a 4000 px long side with a target of 400 gives (4000 + 200) / 400 = 10
            // as the sample factor.
            int scale = size / orig_wh_max < 1 ? 1 : (size + orig_wh_max / 2) / orig_wh_max;
            options.inSampleSize = scale;
            orig_bmp = BitmapFactory.decodeFile(sourcePath, options);
            if (orig_bmp == null) {
                return 227;
            }

            // This uses this class's readExifRotation, which yields 0 for any orientation other
            // than the three rotations.
            int degree = readExifRotation(sourcePath);

            // The rotated copy replaces orig_bmp, so only that copy is recycled in the finally
            // block.
            if (degree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(degree);
                orig_bmpTmp = Bitmap.createBitmap(orig_bmp, 0, 0, orig_bmp.getWidth(), orig_bmp.getHeight(), matrix, true);
                orig_bmp = orig_bmpTmp;
            }

            File outFile = new File(outPath);
            try {
                outputStream = new FileOutputStream(outFile);
            } catch (FileNotFoundException e) {
                recycleBitmap(orig_bmp);
                return 229;
            }
            // The compress result is unchecked, as in saveScaledJpeg; success depends only on
            // flush and close.
            orig_bmp.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);

            try {
                outputStream.flush();
                outputStream.close();
                result = 1;
            } catch (IOException e) {
                result = 227;
            } finally {
                recycleBitmap(orig_bmp);
            }

        } else {
            result = 227;
        }

        return result;
    }

    /**
     * 缩放缓存的缩略图并删除原文件
     *
     * @param showFileErrorToast 是否提示错误信息
     * @param fileName           文件名
     * @param callback           回调
     */
    public static void clearCachedThumbnail(boolean showFileErrorToast, String fileName,
                                            CompressCallback callback) {
        // Works like clearCachedImage but uses saveScaledJpeg, so the cached thumbnail becomes a
        // 320 px square with no rotation applied.
        int finalResult = saveScaledJpeg(Constant.CACHED_THUMBNAIL_PATH + fileName,
                Constant.THUMBNAIL_PATH + fileName,
                320,
                Bitmap.Config.ARGB_8888,
                100);
        // The cached file is removed only after the new one was saved; a failed delete reports
        // 227.
        if (finalResult == 1) {
            File file = new File(Constant.CACHED_THUMBNAIL_PATH + fileName);
            if (file.delete()) {
                finalResult = 1;
            } else {
                finalResult = 227;
            }
        }
        if (finalResult != 1) {
            if (showFileErrorToast) {
                showError(finalResult);
            }
            callback.onResult(finalResult, null);
        } else {
            callback.onResult(finalResult, null);
        }
    }

    /**
     * 调用压缩接口， 并生成缩略图
     *
     * @param sourcePath 原图路径
     * @param newFileName 文件名
     */
    public static CompressResult compressWithThumb(String sourcePath, String newFileName) {
        // Performs the main-image and thumbnail steps of compressAndNotify without a full-size
        // copy or callback and always toasts on failure.
        CompressResult finalResult = ImageCompressor.compressFile(sourcePath, Constant.IMAGE_PATH, newFileName, 1048576L,
                Bitmap.Config.ARGB_8888, false, true, false);
        if (finalResult.result == 1) {
            // The hash name is restored below because the thumbnail result replaces finalResult
            // and carries no md5.
            String compressedName = finalResult.md5;
            finalResult = ImageCompressor.compressToWebp(Constant.IMAGE_PATH + finalResult.md5, Constant.SQ_PATH + finalResult.md5,
                    ImageLoader.getInstance().getThumbnailSize(),
                    Bitmap.Config.RGB_565,
                    ImageLoader.getInstance().getThumbnailQuality(),
                    true,
                    false,
                    null,
                    true);
            if (finalResult.result == 1) {
                finalResult.md5 = compressedName;
            }
        }

        // showError is not optional here, unlike in compressAndNotify.
        if (finalResult.result != 1) {
            ImageCompressor.showError(finalResult.result);
        }

        return finalResult;
    }

    /**
     * 复制文件
     *
     * @param sourcePath 原图路径
     * @param desPath    目标路径
     * @return 处理结果
     */
    public static int copyFileByPath(String sourcePath, String desPath) {
        // The destination is created by ensureFile before the source is checked, so a missing
        // source still leaves an empty destination file and returns 229.
        File source = new File(sourcePath);
        // A null from ensureFile gives 227 without touching the source.
        File dest = ensureFile(desPath);
        if (dest == null) {
            return 227;
        }
        return copy(source, dest);
    }

    /**
     * 复制文件
     *
     * @param source 原图路径
     * @param dest    目标路径
     * @return 处理结果
     */
    private static int copy(File source, File dest) {
        // Copies source to dest after checking that the source exists and that free space covers
        // its length; an existing dest is truncated when the output stream opens.
        InputStream input = null;
        OutputStream output = null;

        // A missing source gives 229, which showError reports as a missing source file.
        if (!source.exists()) {
            return 229;

        } else {
            // The source length in bytes is the space requested, so 225 or 226 is returned before
            // any byte is copied.
            int checkResult = checkStorageSpace(source.length());
            if (checkResult != 1) {
                return checkResult;
            }
        }

        try {
            input = new BufferedInputStream(new FileInputStream(source));
            output = new BufferedOutputStream(new FileOutputStream(dest));
            // The copy runs in 256-byte chunks until read returns -1.
            byte[] buf = new byte[256];
            int n;
            while ((n = input.read(buf)) != -1) {
                output.write(buf, 0, n);
            }
            output.flush();
        } catch (IOException e) {
            return 227;

        } finally {
            // A failure while closing returns 227 even after all bytes were written.
            try {
                if (output != null) {
                    output.close();
                }

                if (input != null) {
                    input.close();
                }

            } catch (IOException e) {
                return 227;
            }
        }
        return 1;
    }

    /**
     * bytes转换成file
     *
     * @param bytes file的bytes形式
     * @param dest  目标路径
     */
    public static int writeBytesToFile(byte[] bytes, String dest) {
        // Writes the whole array in one call with no free-space check; both a failed open and a
        // failed write give 227.
        File destFile = ensureFile(dest);
        if (destFile == null) {
            return 227;
        }

        OutputStream output;
        try {
            // Opening the stream truncates any existing content of the prepared file.
            output = new FileOutputStream(destFile);
        } catch (FileNotFoundException e) {
            return 227;
        }

        try {
            output.write(bytes);
            output.flush();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
            return 227;
        }
        return 1;
    }

    /**
     * 检查sdcard的状态和容量并返回相应的错误码
     *
     * @param needSize 需要的容量
     * @return 操作结果
     */
    private static int checkStorageSpace(long needSize) {
        // Returns 225 when storage is unavailable, 226 when the reported free size is below
        // needSize and 1 otherwise; callers in this class pass byte counts.
        if (!ToastUtil.isSdcardAvailable()) {
            return 225;

        } else if (ToastUtil.getSdcardAvailableSize() < needSize) {
            return 226;

        } else {
            return 1;
        }
    }

    /**
     * 获取EXIF方向
     *
     * @param filepath 压缩文件的路径
     * @return 旋转角度
     */
    private static int readExifRotation(String filepath) {
        // Maps the EXIF orientation tag to 0, 90, 180 or 270 degrees; mirrored orientations,
        // unknown values and read failures all yield 0.
        int rotateDegree = 0;

        try {
            ExifInterface exifInterface = new ExifInterface(filepath);
            int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // ORIENTATION_ROTATE_90, for example, gives 90, which the callers pass to
            // Matrix.postRotate.
            switch (ori) {
                case ExifInterface.ORIENTATION_NORMAL:
                    rotateDegree = 0;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateDegree = 270;
                    break;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return rotateDegree;
    }

    /**
     * 回收bitmap
     *
     * @param bitmap 要回收的bitmap
     */
    public static void recycleBitmap(Bitmap bitmap) {
        // Null and already recycled bitmaps are skipped, so calling this twice on the same bitmap
        // is harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 根据错误码显示异常信息
     *
     * @param resultCode 错误码
     */
    private static void showError(int resultCode) {
        // Codes other than 1 are logged before the toast is chosen.
        if (resultCode != 1) {
            LogUtil.e("FileManager", "showError code:" + resultCode);
        }
        // 225, 226, 228 and 229 each get their own message, any other code except 1 gets the
        // generic file-operation message, and 1 shows nothing.
        switch (resultCode) {
            case 225:
                ToastUtil.showToast(R.string.no_sdcard);
                break;

            case 226:
                ToastUtil.showToast(R.string.sdcard_no_space);
                break;

            case 228: // 文件格式不支持
                ToastUtil.showToast(R.string.file_format_not_support);
                break;

            case 229:
                ToastUtil.showToast(R.string.source_file_not_existed);
                break;

            default:
                if (resultCode != 1) {
                    // 文件操作出错
                    ToastUtil.showToast(R.string.file_operation_error);
                }
                break;
        }
    }

}
