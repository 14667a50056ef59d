/*
 * Builds zip archives in two ways. The one-argument zipFile splits a single file into numbered
 * volumes of about 4 MB of input each. The other public methods open one ZipOutputStream and pass
 * each file or directory tree to a private recursive method that adds every regular file as an
 * entry.
 */
package com.baidu.hi.plugin.logcenter.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	private static final int BUFF_SIZE = 1024 * 1024; // 1M Byte
	private static final int MAX_SIZE = 1024 * 1024 * 4; // 4M Byte
	private static final String ZIP_EXT = ".zip";

	/**
	 * 将单个文件按每卷约 4M 分卷压缩，返回生成的压缩文件；目录返回空列表
	 */
	public static List<File> zipFile(final File file) throws IOException {
		if (file == null || !file.exists()) {
			return null;
		}

		List<File> list = new ArrayList<File>();

		if (file.isDirectory()) {
			return list;
		}

		long fileSize = file.length();
		// The volume count rounds up: a 9 MB file gives 2 full parts plus 1 for the remainder, so
		// 3 volumes. An empty file gives 0 volumes and an empty list.
		int part = (int) (fileSize / MAX_SIZE);
		if (fileSize % MAX_SIZE > 0) {
			part = part + 1;
		}
		byte[] b = new byte[BUFF_SIZE];
		BufferedInputStream bis = null;
		try {
			int count = 0;
			bis = new BufferedInputStream(new FileInputStream(file),
					BUFF_SIZE);
			for (int i = 0; i < part; i++) {
				// The first volume is the absolute path with .zip appended, and later volumes put
				// the index before .zip. Any file already at that path is deleted first.
				File f = new File(file.getAbsoluteFile()
						+ (i == 0 ? "" : Integer.toString(i)) + ZIP_EXT);

				if (f.exists()) {
					FileUtil.deleteFile(f);
				}

				ZipOutputStream zos = null;
				try {
					zos = new ZipOutputStream(new BufferedOutputStream(
							new FileOutputStream(f), BUFF_SIZE));
					zos.putNextEntry(new ZipEntry(file.getName()
							+ (i == 0 ? "" : Integer.toString(i))));
					// bis stays open across volumes, so each volume continues where the previous
					// one stopped. The limit is checked before each read, so short reads can push
					// a volume slightly past 4 MB.
					for (long current = 0; current < MAX_SIZE; current += count) {
						count = bis.read(b);
						if (count == -1) {
							break;
						}
						zos.write(b, 0, count);
					}
					zos.flush();
					zos.closeEntry();
					list.add(f);
				} finally {
					if (zos != null) {
						try {
							zos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors here are printed, not rethrown, so the returned list holds only the volumes
			// finished before the failure.
			e.printStackTrace();
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return list;
	}

	public static void zipFile(final File file, final File targetZipFile)
			throws IOException {

		if (targetZipFile != null) {
			FileUtil.deleteFile(targetZipFile);
		}
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(targetZipFile),BUFF_SIZE));
			ZipUtil.zipFile(file, zos, "");

		} finally {
			if (zos != null) {
				zos.close();
			}
		}
	}

	/**
	 * 将文件或目录递归写入 zos，条目名以 parentPath 为前缀
	 */
	private static void zipFile(File file, ZipOutputStream zos,
			String parentPath) throws FileNotFoundException, IOException {
		BufferedInputStream bis = null;
		try {
			// A blank parentPath gives the bare file name, so top-level entries get no prefix.
			// Deeper entries are joined with the platform separator.
			String fileName = parentPath
					+ (parentPath.trim().length() == 0 ? "" : File.separator) + file
					.getName();

			if (file.isDirectory()) {
				File[] listFile = file.listFiles();
				// listFiles returns null for a directory it cannot read, and the resulting
				// NullPointerException reaches the caller as an IOException from the catch below.
				for (File tFile : listFile) {
					zipFile(tFile, zos, fileName);
				}

			} else {
				byte[] buff = new byte[BUFF_SIZE];
				bis = new BufferedInputStream(new FileInputStream(file),BUFF_SIZE);
				zos.putNextEntry(new ZipEntry(fileName));
				int count = 0;
				while ((count = bis.read(buff)) != -1) {
					zos.write(buff, 0, count);
				}
				bis.close();
				zos.flush();
				zos.closeEntry();
			}
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e.toString());
		} finally {
			if (bis != null) {
				bis.close();
			}
		}
	}

	public static void zipFiles(Collection<File> files, File targetZipFile)
			throws IOException {
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new BufferedOutputStream(
					new FileOutputStream(targetZipFile),BUFF_SIZE));
			// Each item becomes a top-level entry of one archive, and two items with the same name
			// make putNextEntry throw a ZipException.
			for (File file : files) {

				ZipUtil.zipFile(file, zos, "");
			}

		} finally {
			if (zos != null) {
				zos.close();
			}

		}
	}

}
