/*
 * Opens, names and classifies files received in chat. openShareFile picks a viewer plugin package
 * by file type and registers the file with DocumentLogic. It then opens the file directly, builds
 * a system intent through getOpenIntent and startIntentSafely, or lets DocumentLogic check the
 * plugin first. Every intent builder wraps the path in a FileProvider content Uri under
 * fileProviderAuthority and grants read permission. Path helpers strip directories with baseName,
 * then makeUniquePath adds a "(n)" suffix until no file exists at the path.
 */
package com.baidu.hi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.hi.HiApplication;
import com.baidu.hi.common.Constant;
import com.baidu.hi.common.PreferenceUtil;
import com.baidu.hi.entity.ChatMessage2;
import com.baidu.hi.entity.CloudFile;
import com.baidu.hi.file.fileshare.FShareFile;
import com.baidu.hi.logic.DocumentLogic;
import com.baidu.hi.qr.R;

import java.io.File;
import java.util.Locale;

/**
 * 打开文件 工具类
 */
public class FileOpenUtil {

    /**
     * getFileType checks these arrays in the order doc, image, audio, video and matches ignoring
     * case, so the upper-case video entries still match "mpeg". A repeated entry such as "wps" has
     * no effect.
     */
    public static final String[] docExtensions = new String[] {"wps", "doc", "docx",
        "ppt", "pptx", "xls", "xlsx", "vsd", "pot", "pps", "rtf", "wps", "et", "dps",
        "pdf", "txt", "epub", "xlt", "xltx", "potx", "dot", "dotx", "ppsx",
        "ods", "ots", "odt", "odm", "csv" };

    public static final String[] imageExtensions = new String[] { "jpg", "jpeg", "bmp", "gif", "png", "cur", "svg",
        "svgz", "tif", "tiff", "ico", "jpe" };

    public static final String[] audioExtensions = new String[] {"m4a", "oga", "mp3", "wav", "ogg", "wma",
        "ra", "ape", "midi", "amr" };

    public static final String[] videoExtensions = new String[] {"MPEG", "ASF", "mp4", "avi", "wmv",
            "flv", "mkv", "mov", "rmvb" };

    /**
     * Built once when the class loads, from the application context's package name, so
     * HiApplication.context must be set before this class is first used. Every FileProvider call
     * below passes this authority.
     */
    private static final String fileProviderAuthority =
                                        HiApplication.context.getPackageName() + ".fileprovider";

    //打开文件
    public static boolean openShareFile(final Context context, final String localPath,
                                        final String name,
                                        final String fileType,
                                        final FShareFile shareFile,
                                        final ChatMessage2 newMessage){
        // The default plugin package is kept for the office types and for any unknown type; the
        // switch overrides it only for pdf, txt and jpg/jpeg/png.
        String packageName = "com.baidu.hi.office";   //第三方应该包
        Intent intent = null;
        // Lower-casing with Locale.US makes "PDF" select the same package as "pdf"; a null
        // fileType throws here.
        switch (fileType.toLowerCase(Locale.US)) {
            case "ppt":
            case "pptx":
            case "doc":
            case "docx":
            case "xls":
            case "xlsx":
                break;

            case "pdf":
                packageName = "com.baidu.hi.pdfviewer";
                break;
            case "txt":
                packageName = "com.baidu.hi.txtreader";
                break;
            case "jpg":
            case "jpeg":
            case "png":
                packageName = "com.baidu.hi.largeimageviewer";
                break;
            default:
                break;
        }
        int index = localPath.lastIndexOf(".");
        // Without a dot in the local path there is no extension to strip, so the method returns
        // before DocumentLogic is touched.
        if(index == -1){
            return false;
        }

        FShareFile fsFile = shareFile;

        // Removes the local path's extension from the display name: localPath "/d/report.pdf" with
        // name "report.pdf" gives "report". replace drops every occurrence, not only the trailing
        // one.
        String fileName = name.replace(localPath.substring(index), "");

        // The parameters are stored before any of the three branches below, since openDocument and
        // checkPluginAndOpen act on the DocumentLogic singleton's stored state.
        DocumentLogic.getInstance(context).setParams(packageName, fileName, localPath, newMessage, fsFile);

        int HAD_PATH = 0;
        int NO_APP_STORE = 1002;

        // A stored plugin state of 0 opens through DocumentLogic at once. A stored 1002 bypasses
        // the plugin and hands the file to an installed app. Any other or missing state lets
        // DocumentLogic check the plugin and open.
        if(PreferenceUtil.getPluginState(packageName) == HAD_PATH) {
            DocumentLogic.getInstance(context).openDocument();
        } else if(PreferenceUtil.hasPluginState(packageName)
                && NO_APP_STORE == PreferenceUtil.getPluginState(packageName)) {
            // getOpenIntent returns null for unsupported suffixes; startIntentSafely then shows
            // the unknown-type toast instead of starting anything.
            intent = getOpenIntent(context, localPath);
            startIntentSafely(context, intent);
        } else{
            DocumentLogic.getInstance(context).checkPluginAndOpen();
        }

        // Returns true once a branch has run, whether or not startIntentSafely found an app.
        return true;
    }

    /**
     * 查看File，未找到适配的intent，尝试使用ACTION_VIEW。
     * @param context context。
     * @param filePath 文件路径。
     * @return  intent
     */
    public static Intent getViewIntent(Context context, String filePath) {
        Intent intent = new Intent();
        // Read permission lets the receiving app open the content Uri, and NEW_TASK allows
        // starting from a non-activity context.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = FileProvider.getUriForFile(context,
                fileProviderAuthority, new File(filePath));
        intent.setDataAndType(uri, "*/*");

        return intent;
    }

    private static Intent getApkIntent(Context context, String filePath) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);

        Uri uri = FileProvider.getUriForFile(context,
                fileProviderAuthority, new File(filePath));
        // The package-archive MIME type routes the Uri to the system package installer.
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        return intent;
    }

    private static Intent getVideoIntent(Context context, String filePath) {
        // Unlike the document builders, the video and audio intents add CLEAR_TOP instead of
        // NEW_TASK and carry two int extras set to 0.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);

        Uri uri = FileProvider.getUriForFile(context,
                fileProviderAuthority, new File(filePath));
        intent.setDataAndType(uri, "video/*");

        return intent;
    }

    //打开音频
    private static Intent getAudioIntent(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("oneshot", 0);
        intent.putExtra("configchange", 0);

        Uri uri = FileProvider.getUriForFile(context,
                fileProviderAuthority, new File(filePath));
        intent.setDataAndType(uri, "audio/*");

        return intent;
    }

    private static Intent getImageIntent(Context context, String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // CATEGORY_DEFAULT is added because activities must declare it to be matched by an
        // implicit ACTION_VIEW intent.
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = FileProvider.getUriForFile(context,
                fileProviderAuthority, new File(filePath));
        intent.setDataAndType(uri, "image/*");
        return intent;
    }

    private static Intent getPptIntent(Context context, String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = FileProvider.getUriForFile(context,
                fileProviderAuthority, new File(filePath));
        intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        return intent;
    }

  private static Intent getExcelIntent(Context context, String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = FileProvider.getUriForFile(context,
                fileProviderAuthority, new File(filePath));
        intent.setDataAndType(uri, "application/vnd.ms-excel");
        return intent;
    }

    private static Intent getWordIntent(Context context, String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = FileProvider.getUriForFile(context,
                fileProviderAuthority, new File(filePath));
        intent.setDataAndType(uri, "application/msword");
        return intent;
    }

    private static Intent getChmIntent(Context context, String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = FileProvider.getUriForFile(context,
                fileProviderAuthority, new File(filePath));
        intent.setDataAndType(uri, "application/x-chm");
        return intent;
    }

    private static Intent getPdfIntent(Context context, String filePath) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri uri = FileProvider.getUriForFile(context,
                fileProviderAuthority, new File(filePath));
        intent.setDataAndType(uri, "application/pdf");
        return intent;
    }

  //根据路径，用已安装的进行打开
    public static Intent getOpenIntent(Context context, String path) {
       // Returns null for a null path, a path without a dot, or a suffix outside ppt/pptx,
       // xls/xlsx, doc/docx, pdf, txt and jpg/jpeg/png. The match is case-sensitive, so "a.PDF"
       // also yields null.
       if(path == null) {
           return null;
       }
       String suffix = getFileExtension(path);
       if(suffix == null) {
           return null;
       }
       if(suffix.equals("ppt") || suffix.equals("pptx")) {
           return getPptIntent(context, path);
       } else if(suffix.equals("xls") || suffix.equals("xlsx")) {
           return getExcelIntent(context, path);
       } else if(suffix.equals("doc") || suffix.equals("docx")) {
           return getWordIntent(context, path);
       } else if(suffix.equals("pdf")) {
           return getPdfIntent(context, path);
       } else if(suffix.equals("txt")) {
           return getTextIntent(context, path, false);
       } else if(suffix.equals("jpg") || suffix.equals("jpeg") || suffix.equals("png")) {
           return getImageIntent(context, path);
       }

      return null;
  }

    /**
     * 获取文件传输的临时文件路径
     * @param type 文件的类型
     * @param fileName 文件名
     * @return 文件路径名称
     */
    public static String getTempFilePath(String type, String fileName) {
        // ensureDirectory runs on the type folder before the path is probed. baseName keeps only
        // the last segment and ".tmp" is appended to the whole name, so fileName "dir/photo.jpg"
        // becomes photo.jpg.tmp under FILE_ROOT_PATH + type; makeUniquePath then numbers it if
        // taken.
        HiApplication.ensureDirectory(Constant.FILE_ROOT_PATH + type + File.separator);

        String filePath = Constant.FILE_ROOT_PATH + type + File.separator
                + baseName(fileName) + ".tmp";
        return makeUniquePath(filePath);
    }

    /**
     * 获取打开文件Intent
     * @param filePath 文件路径
     * @param mimeType mime type
     * @param fileExt  文件后缀
     */
    public static Intent getIntentByMimeType(Context context, final String filePath,
                                             String mimeType, String fileExt) {
        // A missing file returns null before any Uri is built. fileExt is compared
        // case-sensitively and must not be null.
        if (!new File(filePath).exists()) {
            return null;
        }

        // These lists are independent of the public extension arrays. An extension not listed
        // here, such as "ogg", falls to the final branch and uses the caller's mimeType.
        if (fileExt.equals("m4a") || fileExt.equals("mp3")
                || fileExt.equals("wav") || fileExt.equals("xmf")
                || fileExt.equals("wma") || fileExt.equals("ra")
                || fileExt.equals("midi") || fileExt.equals("amr")) {
            return getAudioIntent(context, filePath);
        } else if (fileExt.equals("3gp") || fileExt.equals("avi")
                || fileExt.equals("wmv") || fileExt.equals("mp4")
                || fileExt.equals("flv") || fileExt.equals("rmvb")
                || fileExt.equals("mkv") || fileExt.equals("mov")) {
            return getVideoIntent(context, filePath);
        } else if (fileExt.equals("jpg") || fileExt.equals("gif")
                || fileExt.equals("png") || fileExt.equals("jpeg")
                || fileExt.equals("bmp") || fileExt.equals("cur")
                || fileExt.equals("svg") || fileExt.equals("svgz")
                || fileExt.equals("tif")) {
            return getImageIntent(context, filePath);
        } else if (fileExt.equals("apk")) {
            return getApkIntent(context, filePath);
        } else if (fileExt.equals("chm")) {
            return getChmIntent(context, filePath);
        } else if (fileExt.equals("txt")) {
            return getTextIntent(context, filePath, false);
        } else {
            LogUtil.d("CloudOpt", "CloudOpt::start opt process. ");

            // Unmatched extensions use the supplied mimeType verbatim, so it alone decides which
            // apps can resolve the intent.
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            Uri uri = FileProvider.getUriForFile(context,
                    fileProviderAuthority, new File(filePath));

            intent.setDataAndType(uri, mimeType);
            return intent;
        }
    }

    private static Intent getTextIntent(Context context, String filePath, boolean isUri) {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.DEFAULT");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With isUri true, filePath is parsed as a ready Uri string; with false, it is a
        // filesystem path wrapped through FileProvider. Both callers in this class pass false.
        if (isUri) {
          Uri uri = Uri.parse(filePath);
          intent.setDataAndType(uri, "text/plain");
        } else {
          Uri uri = FileProvider.getUriForFile(context,
                  fileProviderAuthority, new File(filePath));
          intent.setDataAndType(uri, "text/plain");
        }
        return intent;
    }

    /**
     * 根据文件ID 与 FileType 获取文件本地保存地址
     * @param entity 文件
     * @return 本地地址
     */
  public static String getLocalFilePath(CloudFile entity) {
    String localPath = "";
    // The extension is whatever follows the last dot of fileType, or the whole string when there
    // is no dot; a null fileType throws.
    String subType = entity.fileType.substring(entity.fileType.lastIndexOf(".") + 1);
    // 0: 文档, 1: 图片, 2: 音频, 3: 视频, -1: 其他
    int type = getFileType(subType);

    String rFileId = FileUtil3.formatFileName(entity.fileId);
    String fileName = baseName(entity.fileName);
    String fileType = baseName(entity.fileType);

    // getFileType only returns 0 to 3 or -1, so one branch always sets the path. The category
    // chooses only the folder; each branch joins the name, ".", the formatted id and the base of
    // fileType. For example, fileName "a" with fileType ".pdf" gives DOCUMENT_PATH + "a." + id +
    // ".pdf".
    if (type == 0) {
      localPath = Constant.DOCUMENT_PATH + fileName + "." + rFileId + fileType;
    } else if (type == 1) {
      localPath = Constant.IMAGE_PATH+ fileName + "." + rFileId + fileType;
    } else if (type == 2) {
      localPath = Constant.AUDIO_PATH + fileName + "." + rFileId + fileType;
    } else if (type == 3) {
      localPath = Constant.VIDEO_PATH + fileName + "." + rFileId + fileType;
    } else if (type == -1) {
      localPath = Constant.OTHER_PATH + fileName + "." + rFileId + fileType;
    }
    return localPath;
  }


    /**
     * 文件单位计算
     */
    public static String formatFileSize(long size) {
        // Thresholds are powers of 1024, and larger units print one decimal in the default locale:
        // 1536 gives "1.5K" and 3,145,728 gives "3.0M". 1024*1024*1024 is 1,073,741,824, which
        // still fits in an int.
        if (size < 1024) {
            return size + HiApplication.context.getString(R.string.bytes);
        } else if (size < 1024 * 1024) {
            double value = ((double) size) / 1024;
            return String.format(Locale.getDefault(), "%.1fK", value);
        } else if (size < 1024 * 1024 * 1024) {
            double value = ((double) size) / (1024 * 1024);
            return String.format(Locale.getDefault(), "%.1fM", value);
        } else {
            double value = ((double) size) / (1024 * 1024 * 1024);
            return String.format(Locale.getDefault(), "%.1fG", value);
        }
    }

    /**
     * 第三方预览打开方式
     * @param context context
     * @param intent 要启动的intent
     */
    public static boolean startIntentSafely(final Context context, Intent intent) {
        if (context == null) {
            return false;
        }

        // resolveActivity returns null when no installed app accepts the intent. Starting it
        // anyway would throw ActivityNotFoundException, so the user gets a toast and the method
        // returns false.
        if (null != intent && null != intent.resolveActivity(context.getPackageManager())) {
            context.startActivity(intent);
            return true;
        } else {
            // The toast is posted through runOnMainThread, so this method may be called from a
            // background thread.
            HiApplication.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.fshare_result_unknown_type, Toast.LENGTH_SHORT).show();
                }
            });
        }
        return false;
    }

   /**
     *
     * 获取文件保存的路径
     *
     * @param parent 父目录
     * @param filename   文件名
     * @param suffix 文件后缀
     * @return 文件保存的绝对路径
     */
  public static String getUniqueFilePath(String parent, String filename, String suffix) {
    // The lock is on FileOpenUtil.class, so concurrent calls to this method compute and probe
    // paths one at a time. The file itself is not created here.
    synchronized (FileOpenUtil.class) {
      // Both filename and suffix are cut to their last path segment: parent "doc", filename
      // "a/b/report" and suffix "pdf" give FILE_ROOT_PATH + "doc/report.pdf" before numbering.
      String filePath = Constant.FILE_ROOT_PATH + parent + File.separator + baseName(filename) + "." + baseName(suffix);
      return makeUniquePath(filePath);
    }
  }

  /**
   * @brief : 根据绝对路径，获取文件后缀。
   *
   * @param  filePath : 文件绝对路径。
   * @return : 文件后缀。
   */
  public static String getFileExtension(String filePath) {
    String fileExt = null;

    if (!TextUtils.isEmpty(filePath)) {
      // Everything after the last dot is returned, without the dot and in its original case.
      // "x.tar.gz" gives "gz", a trailing dot gives "", and a dot only in a folder name gives its
      // tail: "/a.b/file" gives "b/file".
      int lastIndexOf = filePath.lastIndexOf('.');
      if (lastIndexOf >= 0) {
        fileExt = filePath.substring(lastIndexOf + 1);
      }
    }

    return fileExt;
  }


    /**
     * 获取文件后缀名，根据后缀判断文件类型
     * @param fileExt 文件后缀
     * @return 文件类型 (0: 文档, 1: 图片, 2: 音频, 3: 视频, -1: 其他)
     */
  public static int getFileType(String fileExt) {
      // Null or empty input skips every loop and returns -1.
      if (!TextUtils.isEmpty(fileExt)) {
    fileExt = fileExt.replace("\\.", "");
    fileExt = fileExt.toLowerCase(Locale.US);
    // The first array that contains the extension decides the category, so an extension listed in
    // two arrays gets the earlier one.
    for (String ext : docExtensions) {
      if (ext.equalsIgnoreCase(fileExt)) {
        return 0;
      }
    }
    for (String ext : imageExtensions) {
      if (ext.equalsIgnoreCase(fileExt)) {
        return 1;
      }
    }
    for (String ext : audioExtensions) {
      if (ext.equalsIgnoreCase(fileExt)) {
        return 2;
      }
    }

    for (String ext : videoExtensions) {
      if (ext.equalsIgnoreCase(fileExt)) {
        return 3;
      }
    }
  }

  return -1;
  }

    // 去掉名称中的目录部分，只保留最后一级
    private static String baseName(String name) {
        // File.getName keeps only the text after the last separator, so "../x/y.txt" gives "y.txt"
        // and the result has no directory parts.
        return name == null ? null : new File(name).getName();
    }

    // 文件已存在时，在文件名后追加或递增 "(n)"，直到路径不存在
    private static String makeUniquePath(String filePath) {
        String path = filePath;
        // Loops until a free name is found; each pass rebuilds the path from the directory, name
        // and extension that FileUtil3 splits out.
        while (new File(path).exists()) {
            String fileName = FileUtil3.getNameWithoutExtension(path);
            String fileExt = FileUtil3.getExtension(path);
            String parent = FileUtil3.getDirectory(path);

            int startIndex = fileName.length();
            int number = 1;

            // A trailing numeric "(n)" becomes n+1: if "a.txt" is taken it tries "a(1).txt", then
            // "a(2).txt". Non-numeric bracket text fails to parse, is logged, and "(1)" is
            // appended after it, so "a(x).txt" becomes "a(x)(1).txt".
            int start = fileName.lastIndexOf("(");
            int end = fileName.lastIndexOf(")");
            if (start > -1 && end > start) {
                String s = fileName.substring(start + 1, end);
                try {
                    int lastNumber = Integer.parseInt(s);
                    number = lastNumber + 1;
                    startIndex = start;
                } catch (NumberFormatException e) {
                    LogUtil.e("OpenFileUtil", "renameLocalPath", e);
                }
            }

            fileName = fileName.substring(0, startIndex) + "(" + number + ")";

            if (!TextUtils.isEmpty(fileExt)) {
                path = parent + fileName + "." + fileExt;
            } else {
                path = parent + fileName;
            }
        }
        return path;
    }

    public static boolean isPreviewableType(String fileType) {
        // The comparison is case-sensitive, so callers must pass a lower-case extension. The list
        // matches the suffixes getOpenIntent can build an intent for.
        if ("ppt".equals(fileType) || "pptx".equals(fileType)
                || "doc".equals(fileType) || "docx".equals(fileType)
                || "xls".equals(fileType)|| "xlsx".equals(fileType)
                || "pdf".equals(fileType) || "txt".equals(fileType)
                || "jpg".equals(fileType) || "jpeg".equals(fileType)
                || "png".equals(fileType)) {
            return true;
        } else {
            return false;
        }
    }
}
