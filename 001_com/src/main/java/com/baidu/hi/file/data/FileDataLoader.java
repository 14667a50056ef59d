/*
 * Loads file and photo listings for a file chooser without blocking the caller. Each public load
 * method submits a Runnable to TaskExecutor, and that task gathers a list from the file system,
 * from MediaLibrary or from a fixed set of virtual roots. The task then posts the list in a
 * FileDataRetEvent through HiApplication, so results arrive as events rather than return values.
 * The event's path field echoes the request (a path or folder id) or holds a fixed marker ("*",
 * "virtual_album", "0"). scanDirectory is the synchronous directory walk behind loadFileList.
 */
package com.baidu.hi.file.data;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.baidu.hi.HiApplication;
import com.baidu.hi.email.R;
import com.baidu.hi.file.bos.FILE_TYPE;
import com.baidu.hi.file.bos.FileTypeHelper;
import com.baidu.hi.file.util.FileEntry;
import com.baidu.hi.file.util.FileEntryComparator;
import com.baidu.hi.file.otto.FileDataRetEvent;
import com.baidu.hi.file.view.FileSendChooser;
import com.baidu.hi.utils.FileInfoUtil;
import com.baidu.hi.utils.MediaLibrary;
import com.baidu.hi.utils.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 加载文件数据，文件加载提供不同层级的数据加载
 */
public class FileDataLoader {

	/**
	 * 跟据文件路径加载文件数据
	 */
	public void loadFileList(final String path, final FILE_TYPE fileType) {
		// The scan runs on the executor thread, and its result reaches callers only through the
		// posted event, which carries the requested path and filter back with the list.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				List<FileEntry> list = scanDirectory(path, fileType);
				FileDataRetEvent event = new FileDataRetEvent();
				event.path = path;
				event.loadType = 102;
				event.fileList = list;
				event.fileType = fileType;
				HiApplication.getInstance().postEvent(event);
			}
		};
		TaskExecutor.getInstance().submit(r);
	}
	
	/**
	 * 加载虚拟根路径：已下载、手机相册、手机存储、sd卡（仅在已挂载时）
	 */
	public void loadVirtualRoots(final Context context) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				List<FileEntry> list = new ArrayList<FileEntry>();
				// Each entry pairs a path key with a localized label and an icon; the download,
				// album and memory entries are always listed, in that order.
				FileEntry downloadFileEntry = new FileEntry(FileSendChooser.PATH_VIRTUAL_DOWNLOAD, context.getResources().getString(R.string.file_send_choose_downloaded), com.baidu.hi.push.R.drawable.file_icon_download);
				FileEntry psAlbum = new FileEntry("virtual_album", context.getResources().getString(R.string.file_send_choose_local_album), com.baidu.hi.push.R.drawable.file_icon_album);
				FileEntry psMemory = new FileEntry(FileSendChooser.PATH_VIRTUAL_MEMORY, context.getResources().getString(R.string.file_send_choose_memory), com.baidu.hi.push.R.drawable.file_icon_memory);
				FileEntry psSd = new FileEntry(FileSendChooser.PATH_VIRTUAL_SD, context.getResources().getString(R.string.file_send_choose_sd_card), com.baidu.hi.push.R.drawable.file_icon_sd);
				list.add(downloadFileEntry);
				list.add(psAlbum);
				list.add(psMemory);
				// The SD entry is added only if external storage is mounted when this task runs,
				// so the list has three or four entries.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					list.add(psSd);
				}
				FileDataRetEvent event = new FileDataRetEvent();
				event.path = "*";
				event.fileList = list;
				event.loadType = 102;
				HiApplication.getInstance().postEvent(event);
			}
		};
		TaskExecutor.getInstance().submit(r);
	}
	
	/**
	 * 加载相册文件夹列表
	 */
	public void loadAlbumFolders(final Context context) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				// The albums go in folderList rather than fileList, under the same "virtual_album"
				// key that loadVirtualRoots gives the album entry.
				List list = MediaLibrary.getInstance().listAlbums(context, 1000);
				FileDataRetEvent event = new FileDataRetEvent();
				event.folderList = list;
				event.path = "virtual_album";
				event.loadType = 102;
				HiApplication.getInstance().postEvent(event);
			}
		};
		TaskExecutor.getInstance().submit(r);
		
	}

	/**
	 * 全部照片
	 */
	public void loadPhotos(final Context context) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				List list = MediaLibrary.getInstance().listImagesByPrefix(context, "");
				FileDataRetEvent event = new FileDataRetEvent();
				event.photoList = list;
				event.dataType = 201;
				event.loadType = 101;
				event.path = "0";
				HiApplication.getInstance().postEvent(event);
			}
		};
		TaskExecutor.getInstance().submit(r);
	}

	/**
	 * Lists the direct children of path in FileEntryComparator order, skips names starting with
	 * "." and zero-length files, and keeps the entries that pass the fileType filter. An empty
	 * path, a path that does not exist, or an empty listing gives an empty list, never null.
	 */
	List<FileEntry> scanDirectory(String path, FILE_TYPE fileType) {
		List<FileEntry> retList = new ArrayList<FileEntry>();
		if (TextUtils.isEmpty(path)) {
			return retList;
		}
		File file = new File(path);
		if (!file.exists()) {
			return retList;
		}
		//初始化文件排序
		File files[] = file.listFiles();
		// listFiles returns null when path is a plain file or cannot be read, and this check turns
		// that into an empty result.
		if (files != null && files.length > 0) {
			Arrays.sort(files, new FileEntryComparator());
			for (int i = 0; i < files.length; i++) {
				File curFile = files[i];
				String fileName = curFile.getName();
				if (fileName.length() > 0 && fileName.startsWith(".")) {
					//隐藏文件不显示
					continue;
				}
				// Applies to files only; directories are kept since their length() is
				// unspecified.
				if (!curFile.isDirectory() && curFile.length() == 0) {
					//0文件大小的文件不显示
					continue;
				}
				/**
				 * 文件过滤
				 */
				FILE_TYPE tmpFType = FILE_TYPE.FOLDER;
				// Directories get only the path, name and directory flag; fileType, size and
				// modification time are filled in for files alone.
				FileEntry entry = new FileEntry();
				entry.filePath = curFile.getAbsolutePath();
				entry.fileName = fileName;
				// mType stays null for directories, so the DOCUMENT and OTHERS checks below are
				// called with null for them.
				String mType = null;
				if (curFile.isDirectory()) {
					entry.isDirectory = true;
					tmpFType = FILE_TYPE.FOLDER;
				} else {
					entry.isDirectory = false;
					mType = FileInfoUtil.getMimeType(entry.filePath);
					// A file with no MIME type from FileInfoUtil is classed as OTHERS.
					if (TextUtils.isEmpty(mType)) {
						tmpFType = FILE_TYPE.OTHERS;
					} else {
						tmpFType = FileTypeHelper.getFileType(mType);
					}
					entry.fileType = tmpFType;
					entry.fileSize = FileInfoUtil.getFileSize(entry.filePath);
					entry.createTime = curFile.lastModified();
				}
				// ALL keeps every visible entry. Otherwise an entry passes on an exact type match
				// or under the wider DOCUMENT, OTHERS or NOT_FOLDER rules; for example, NOT_FOLDER
				// keeps every file and drops every directory.
				if (fileType == FILE_TYPE.ALL) {
					retList.add(entry);
				} else {
					if (fileType == tmpFType) {
						retList.add(entry);
					} else if (fileType == FILE_TYPE.DOCUMENT && FileTypeHelper.isDocument(mType)) {
						retList.add(entry);
					} else if (fileType == FILE_TYPE.OTHERS && FileTypeHelper.isOtherFile(mType)) {
						retList.add(entry);
					} else if (fileType == FILE_TYPE.NOT_FOLDER && tmpFType != FILE_TYPE.FOLDER) {
						retList.add(entry);
					}
				}
			}
		}
		return retList;
	}

	/**
	 * 相册目录下的文件加载，文件夹id 直接路径
	 */
	public void loadPhotosInFolder(final Context context, final long folderId) {
		// The folder id is sent back as text in path, so the event names the bucket that was asked
		// for.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				List list = MediaLibrary.getInstance().listImagesInBucket(context, folderId);
				FileDataRetEvent event = new FileDataRetEvent();
				event.photoList = list;
				event.dataType = 202;
				event.loadType = 101;
				event.path = folderId + "";
				HiApplication.getInstance().postEvent(event);
			}
		};
		TaskExecutor.getInstance().submit(r);
	}

	/**
	 * sd ，磁盘目录数据记载
	 */
	public void loadPhotosByPath(final Context context, final String path) {
		// This runs the same prefix query as loadFolderPhotos; the two differ only in dataType,
		// 202 here and 201 there.
		Runnable r = new Runnable() {
			@Override
			public void run() {
				List list = MediaLibrary.getInstance().listImagesByPrefix(context, path);
				FileDataRetEvent event = new FileDataRetEvent();
				event.photoList = list;
				event.dataType = 202;
				event.loadType = 102;
				event.path = path;
				HiApplication.getInstance().postEvent(event);
			}
		};
		TaskExecutor.getInstance().submit(r);
	}

	/**
	 * 加载文件顶层
	 */
	public void loadFolderPhotos(final Context context, final String fullPath) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				List list = MediaLibrary.getInstance().listImagesByPrefix(context, fullPath);
				FileDataRetEvent event = new FileDataRetEvent();
				event.photoList = list;
				event.dataType = 201;
				event.loadType = 102;
				event.path = fullPath;
				HiApplication.getInstance().postEvent(event);
			}
		};
		TaskExecutor.getInstance().submit(r);
	}
}
