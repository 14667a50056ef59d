/*
 * Reads images and videos from the device's external media store through a ContentResolver and
 * turns each row into Photo or Album objects. One lazily created instance holds the storage root
 * and hashes of four folder paths, which initPaths computes only when external storage is mounted.
 * findRecentPhoto recomputes those hashes if they are all still zero; otherwise it passes them to
 * queryLatestPhoto to find the newest image in those folders. The photo and video list methods
 * each run one query sorted by _id descending and read columns by position from the matching
 * projection array. Some also filter rows in Java, and all swallow exceptions, returning whatever
 * was collected.
 */
package com.baidu.hi.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video;

import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.Album;
import com.baidu.hi.entity.Photo;
import com.baidu.hi.qr.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MediaLibrary { 
    /*
     * It should be the order of projection that matters. DON'T modify 
     * the order of whose rule.
     */
    private static final String[] bucketProjection = {
            Images.ImageColumns.BUCKET_ID, Images.ImageColumns.DATE_ADDED,
            "COUNT(*)", Images.ImageColumns.BUCKET_DISPLAY_NAME,
            Images.ImageColumns.MINI_THUMB_MAGIC, BaseColumns._ID };
    /**
     * Index 0 is the row id, 1 the file path and 2 the date taken, matching the
     * getLong(0)/getString(1)/getString(2) reads below.
     */
    private static final String[] imageProjection = { Images.ImageColumns._ID,
        Images.ImageColumns.DATA, Images.ImageColumns.DATE_TAKEN };
    /**
     * Index 0 id, 1 MIME type, 2 file path, 3 duration; every video reader depends on this order.
     */
    private static final String[] videoProjection = { Video.VideoColumns._ID,
            Video.VideoColumns.MIME_TYPE,   Video.VideoColumns.DATA,
            Video.VideoColumns.DURATION };
    private static MediaLibrary instance;
    /**
     * Stays 0 and "" when external storage was not mounted the last time initPaths ran.
     */
    public int storagePathLength = 0;
    public String storagePath = "";
    /**
     * Each of these hashes is compared with the media store's BUCKET_ID, so it is the hashCode of
     * the lowercased folder path; 0 means not yet computed.
     */
    private int cameraDirHash = 0;
    private int pictureScreenshotHash = 0;
    private int dcimScreenshotHash = 0;
    private int constantPathHash = 0;

    private MediaLibrary() {
        initPaths();
    }

    /**
     * Returns the newest image (highest _id) whose bucket matches any of the four given hashes, or
     * null if there is no match or the query fails.
     */
    private Photo queryLatestPhoto(Context context, int cameraHash,
            int screenShotHash, int constantPathHash, int screenShotHash2) {
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        // The four values fill the four "?" placeholders of the OR selection in the same order.
        String[] parames = { Integer.toString(cameraHash),
                Integer.toString(screenShotHash),
                Integer.toString(constantPathHash) ,Integer.toString(screenShotHash2)};
        String sortOrder = ImageColumns._ID + " DESC";
        String where =  Images.ImageColumns.BUCKET_ID + " =? or " +
                        Images.ImageColumns.BUCKET_ID + " =? or " +
                        Images.ImageColumns.BUCKET_ID + " =? or " + 
                        Images.ImageColumns.BUCKET_ID + " =?" ;
        Photo latest = null;
        // try-with-resources closes the cursor; only the first row is read because the sort puts
        // the newest image first.
        try (Cursor cursor = cr.query(uri, imageProjection, where, parames,
                sortOrder)) {
            if (cursor != null && cursor.moveToFirst()) {
                latest = new Photo();
                latest.photoId = cursor.getLong(0);
                latest.photoPath = cursor.getString(1);
                latest.dateToken = cursor.getString(2);
            }
        }
        catch (Exception e) {}

        return latest;
    }

    /**
     * Synchronized so concurrent first calls create only one instance; the path hashes are fixed
     * from whatever storage state existed at that moment.
     */
    public static synchronized MediaLibrary getInstance() {
        if (instance == null) {
            instance = new MediaLibrary();
        }
        return instance;
    }

    /**
     * Does nothing when storage is not mounted, which leaves all hashes 0 so that hasPathHashes
     * reports false and findRecentPhoto tries again later.
     */
    private void initPaths() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            storagePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
            storagePathLength = storagePath.length();
            // Lowercasing with the default locale before hashCode yields the value the media store
            // uses as the bucket id of that folder.
            cameraDirHash =
                    (Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            + "/Camera").toLowerCase(Locale.getDefault())
                            .hashCode();
            pictureScreenshotHash =
                    (Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                            + "/Screenshots").toLowerCase(Locale.getDefault())
                            .hashCode();
            dcimScreenshotHash =
                    (Environment
                            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                            + "/Screenshots").toLowerCase(Locale.getDefault())
                            .hashCode();
            // Drops the last character of the constant before hashing, so if it ends with a
            // separator the hash matches the folder path without it.
            constantPathHash = Constant.IMAGE_FOLDER_PATH.substring(0, Constant.IMAGE_FOLDER_PATH.length() - 1)
                    .toLowerCase(Locale.getDefault()).hashCode();
        }
    }

    /**
     * Returns false only when all four hashes are 0; a single nonzero hash is enough to allow the
     * query.
     */
    private boolean hasPathHashes() {
        if (cameraDirHash == 0 && pictureScreenshotHash == 0
                && constantPathHash == 0 && dcimScreenshotHash == 0) {
            return false;
        }
        return true;
    }

    /**
     * Scans every external image, newest first, and keeps those whose path starts with the prefix.
     * An empty prefix keeps all of them.
     */
    public List<Photo> listImagesByPrefix(Context context, String prefix) {
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        String sortOrder = ImageColumns._ID + " DESC";
        List<Photo> photoList = new ArrayList<>();
        try (Cursor cursor = cr.query(uri, imageProjection, null, null, sortOrder)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Thread.interrupted also clears the flag; the loop stops and returns the
                    // photos gathered so far.
                    if (Thread.interrupted()) {
                        break;
                    }
                    Photo mediaData = new Photo();
                    mediaData.photoId = cursor.getLong(0);
                    mediaData.photoPath = cursor.getString(1);
                    // A row with a null path throws here. The catch below swallows it and ends the
                    // scan with the list built up to that row.
                    if (mediaData.photoPath.startsWith(prefix)) {
                        photoList.add(mediaData);
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {}

        return photoList;
    }

    /**
     * Get Video By Prefix he means which folder we want to access, e.g., /sdcard/data/
     * @param context
     * @param videoPrefix
     * @return
     */
    public List<Photo> listVideosByPrefix(Context context, String videoPrefix) {
        Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        String sortOrder = ImageColumns._ID + " DESC";
        List<Photo> videoList = new ArrayList<>();
        // Sorting by ImageColumns._ID works for videos because the column is named "_id" in both
        // tables.
        try (Cursor cursor = cr.query(uri, videoProjection, null, null, sortOrder))  {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Photo video = new Photo();
                    video.photoId = cursor.getLong(0);
                    video.type = cursor.getString(1);
                    video.photoPath = cursor.getString(2);
                    video.photoDuration = cursor.getLong(3);
                    video.isVideo = true;
                    // Plain string prefix test: "/sdcard/data" also matches
                    // "/sdcard/database/x.mp4", so pass a trailing separator to limit the result
                    // to one folder.
                    if (video.photoPath.startsWith(videoPrefix)) {
                        videoList.add(video);
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {}

        return videoList;
    }

    /**
     * list all the mp4 video resources from the phone
     *
     * @param context
     *            Context
     * @return a list of Photo objects
     */
    public final List<Photo> listMp4Videos(Context context) {
        Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        String sortOrder = ImageColumns._ID + " DESC";
        List<Photo> videoList = new ArrayList<>();
        // Same query as listAllVideos; the MIME type and path filters are applied in Java, per
        // row.
        try (Cursor cursor = cr.query(uri, videoProjection, null, null, sortOrder))  {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Photo video = new Photo();
                    video.photoId = cursor.getLong(0);
                    video.type = cursor.getString(1);
                    video.photoPath = cursor.getString(2);
                    video.photoDuration = cursor.getLong(3);
                    video.isVideo = true;
                    // only mp4 files outside the excluded video folder
                    if (!video.photoPath.startsWith(Constant.EXCLUDED_VIDEO_PATH) && video.type.equals("video/mp4")) {
                        videoList.add(video);
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {}

        return videoList;
    }

    /**
     * List All the video resources on the phone.
     *
     * @param context
     *         Context for ContentResolver
     * @return A List of Videos.
     */
    public List<Photo> listAllVideos(Context context) {
        Uri uri = Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        String sortOrder = ImageColumns._ID + " DESC";
        List<Photo> videoList = new ArrayList<>();
        // Unlike the other video lists, this one adds every row with no path or type filter.
        try (Cursor cursor = cr.query(uri, videoProjection, null, null, sortOrder)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Photo video = new Photo();
                    video.photoId = cursor.getLong(0);
                    video.type = cursor.getString(1);
                    video.photoPath = cursor.getString(2);
                    video.photoDuration = cursor.getLong(3);
                    video.isVideo = true;
                    videoList.add(video);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {}
        return videoList;
    }

    /**
     * Filters in SQL by bucket id and, like listImagesByPrefix, stops early on thread
     * interruption. Only id and path are filled; dateToken is left unset.
     */
    public final List<Photo> listImagesInBucket(Context context, long bucketId) {
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        // The bucket id is passed as a string argument to the "=?" placeholder.
        String [] param = {bucketId + ""};
        String sortOrder = ImageColumns._ID + " DESC";
        String selection = Images.ImageColumns.BUCKET_ID + " =? ";
        List<Photo> photoList = new ArrayList<>();
        try (Cursor cursor = cr.query(uri, imageProjection, selection, param, sortOrder)) {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    if (Thread.interrupted()) {
                        break;
                    }
                    Photo mediaData = new Photo();
                    mediaData.photoId = cursor.getLong(0);
                    mediaData.photoPath = cursor.getString(1);
                    photoList.add(mediaData);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {}
        return photoList;
    }

    /**
     * Returns the newest image from the camera, screenshot or app folders only if it has not
     * already been handled for this source and was taken within the last minute; otherwise it
     * returns null.
     */
    public final Photo findRecentPhoto(
            final Context context, boolean fromClipboard) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // no path hashes yet: compute them again
            if (!hasPathHashes()) {
                // This call only computes the hashes; the method then falls through to return
                // null, so the lookup happens on the next call.
                initPaths();
            }
            else {
                Photo photo = queryLatestPhoto(context, cameraDirHash,
                        pictureScreenshotHash, constantPathHash, dcimScreenshotHash);
                // dateToken holds DATE_TAKEN, read as a string; it is parsed as milliseconds since
                // the epoch.
                if (photo != null && photo.dateToken != null) {
                    long lastPhotoTenSeconds = Long.parseLong(photo.dateToken);
                    if (fromClipboard) {
                        long clipboardTime =
                                PreferenceUtil.getClipboardImageTime();
                        // A stored clipboard time at or after the photo's time means this photo
                        // has already been handled for the clipboard.
                        if (clipboardTime >= lastPhotoTenSeconds) {
                            LogUtil.I("COPYIMAGE",
                                    "ClipBoard has new stuff " + clipboardTime);
                            return null;
                        }
                    }
                    else {
                        long timestamp =
                                PreferenceUtil.getPopupImageTime();
                        // Same check for the pop-up path, using its own stored time, so the two
                        // sources are tracked independently.
                        if (timestamp >= lastPhotoTenSeconds) {
                            LogUtil.I("COPYIMAGE",
                                    "It was pop-upped once. " + timestamp);
                            return null;
                        }
                    }
                    // With a 60000 ms limit: a photo taken at now minus 45000 gives a gap of 45000
                    // and is returned, while one at now minus 90000 gives 90000 and is dropped.
                    long nowMills = System.currentTimeMillis();
                    long limit = 60000L;
                    long gap = nowMills - lastPhotoTenSeconds;
                    LogUtil.I("ImageCacheUtil", "Time NowTime:" + Long.toString(nowMills));
                    LogUtil.I("ImageCacheUtil", "Time Token:" + photo.dateToken);
                    LogUtil.I("ImageCacheUtil", "Time Gap:" + Long.toString(gap));
                    if (limit >= gap) {
                        return photo;
                    }
                }
            }
        }
        return null;
    }

    /**
     * List all albums from db
     *
     * @param context
     *            Context
     * @return a list of Album objects
     */
    public final List<Album> listAlbums(Context context, int choice) {
        // Selection for the all-videos album: mp4 files only, excluding paths that start with the
        // excluded folder, the same filter listMp4Videos applies in Java.
        String where =
            Images.Media.DATA + " NOT LIKE '" + Constant.EXCLUDED_VIDEO_PATH + "%'" +
            " AND " + Video.VideoColumns.MIME_TYPE + " = 'video/mp4'";
        Uri uri = Images.Media.EXTERNAL_CONTENT_URI;
        Uri videoUri = Video.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = context.getContentResolver();
        List<Album> albumList = new ArrayList<>();

        // 1000: also list the "all videos" album
        if (choice == 1000) {
            // Descending _id order makes the first row the newest matching video, which becomes
            // the album thumbnail.
            try (Cursor videoCursor = cr.query(videoUri, videoProjection, where, 
                    null, Images.ImageColumns._ID + " DESC")) {
                Album all = null;
                if (videoCursor != null && videoCursor.moveToFirst()) {
                    all =  new Album();
                    all.bucketId = 0L; // it indicates that all videos album
                    // getCount gives the number of matching videos, so the album's count needs no
                    // iteration.
                    all.count = videoCursor.getCount();

                    all.displayName = context.getResources().getString(
                        R.string.folder_all_video);

                    all.thumbnailId = videoCursor.getLong(0); // thumbnail id
                    all.isVideo = true;
                    albumList.add(all);
                }
            }
            catch (Exception e) {
                // If the video query fails, the image buckets are skipped too and an empty list is
                // returned.
                return albumList;
            }
        }

        // The provider wraps the selection in parentheses, so the ")" closes that group and "GROUP
        // BY (bucket_id" is completed by the provider's closing parenthesis. The query then yields
        // one row per non-zero bucket, with COUNT(*) as its image count.
        try (Cursor cursor = cr.query(uri, bucketProjection, "bucket_id!=0) GROUP BY (bucket_id ",
                null, "_id")) {
            // Rows come back in ascending _id order and are walked from the last to the first, so
            // buckets with higher _id values come first in the list, after the optional video
            // album.
            if (cursor != null && cursor.moveToLast()) {
                do {
                    Album location = new Album();
                    location.bucketId = cursor.getLong(0);
                    location.dateAdded = cursor.getLong(1);
                    location.count = cursor.getInt(2);
                    location.displayName = cursor.getString(3);
                    location.miniThumbMagic = cursor.getLong(4);
                    location.thumbnailId = cursor.getLong(5); // thumbnail id
                    albumList.add(location);
                } while (cursor.moveToPrevious());
            }
        }
        catch (Exception e) {}
        return albumList;
    }
}
