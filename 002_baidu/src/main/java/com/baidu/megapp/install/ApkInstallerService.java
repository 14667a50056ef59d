package com.baidu.megapp.install;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.megapp.PluginRegistry;
import com.baidu.megapp.pm.IInstallerNotificationCreator;
import com.baidu.megapp.pm.ISignatureVerify;
import com.baidu.megapp.pm.MAPackageManager;
import com.baidu.megapp.util.LocalLogTracker;
import com.baidu.megapp.util.MegUtils;
import com.baidu.megapp.util.NotificationUtils;
import com.baidu.megapp.util.SignatureUtils;
import com.baidu.megapp.util.Util;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ApkInstallerService extends IntentService {
	private static String TAG = "ApkInstallerService";

	/**
	 * The "lib/" prefix and its length 4 let extractNativeLibs cut the ABI folder out of an entry
	 * name such as lib/armeabi-v7a/libfoo.so.
	 */
	public static int libPrefixLength;
	public static String libPrefix;
	/**
	 * Proxy to the result service, set by connection; it is only called while bound is true.
	 */
	private IApkInstallerResult installer;

	/**
	 * Cleared on disconnect or after a RemoteException; isServiceBound starts a rebind whenever it
	 * finds this false.
	 */
	private boolean bound;
	private ServiceConnection connection;

	 static {
        ApkInstallerService.libPrefix = "lib/";
        ApkInstallerService.libPrefixLength = ApkInstallerService.libPrefix.length();
    }

	public ApkInstallerService() {
		super(ApkInstallerService.class.getSimpleName());
		this.bound = false;
		this.installer = null;
		// Callbacks fill in installer and bound; onServiceDisconnected leaves the old proxy in
		// place but clears bound so the proxy is no longer used.
		this.connection = new ServiceConnection() {

			public void onServiceConnected(ComponentName name, IBinder service) {
				ApkInstallerService.this.installer = IApkInstallerResult.InstallResultStub
						.asInterface(service);
				ApkInstallerService.this.bound = true;
			}

			public void onServiceDisconnected(ComponentName name) {
				ApkInstallerService.this.bound = false;
			}
		};
	}

	/**
	 * Final location of an installed apk: package com.example.p becomes <root>/com.example.p.apk,
	 * in the same root that the temp files use.
	 */
	private File resolveApkFile(PackageInfo packageInfo) {
		return new File(ApkInstaller.getMegappRootPath(this), packageInfo.packageName + ".apk");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Binding is asynchronous, so starting it here gives it time to connect before the first
		// install finishes; reports made before then go out as broadcasts.
		bindResultService();
	}

	@Override
	public void onDestroy() {
		// Unbinds before the superclass tears down; an unbind that fails, for example because the
		// bind never succeeded, is caught in unbindResultService.
		unbindResultService();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable: installs start only through intents that reach onHandleIntent.
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action = intent.getAction();
		// Any other action is ignored and produces no report.
		if (action != null && action.equals("com.baidu.megapp.action.install")) {
			String packageName = intent.getStringExtra("package_name");
			String srcPathWithScheme = intent.getStringExtra("install_src_file");
			this.installFromScheme(packageName, srcPathWithScheme);
		}
	}

	private void installFromScheme(String packageName, String srcPathWithScheme) {
		if (srcPathWithScheme.startsWith("assets://")) {
			installBuiltinApk(packageName, srcPathWithScheme);
		} else if (srcPathWithScheme.startsWith("file://")) {
			installFileApk(packageName, srcPathWithScheme);
		}
	}

	private void installBuiltinApk(String packageName, String srcPathWithScheme) {
		String assetPath = srcPathWithScheme.substring("assets://"
				.length());
		InputStream is = null;
		try {
			is = getAssets().open(assetPath);
		} catch (IOException e1) {
            if (MegUtils.isDebug()) {
				e1.printStackTrace();
            }

			LocalLogTracker.log("MegLocalLogTracker", "ApkInstallerService installBuildinApk IOException:" +
					Log.getStackTraceString(e1));

			// A missing or unreadable asset is reported as file_not_exist, and no temp file has
			// been created yet.
			reportInstallFailed(packageName, srcPathWithScheme, "file_not_exist");
			return;
		}

		// The stream is closed only here, after the copy and the whole install have run.
		doInstallFromStream(packageName, is, srcPathWithScheme);
		if (is != null) {
			try {
				is.close();
			} catch (IOException e2) {
                if (MegUtils.isDebug()) {
                    e2.printStackTrace();
                }
			}
		}
	}

	/**
	 * Copies the stream to a temp file and installs it.
	 */
	private boolean doInstallFromStream(String packageName, InputStream is, String srcPathWithScheme) {
        if (MegUtils.isDebug()) {
            Log.d(TAG, "--- doInstall : " + srcPathWithScheme);
        }
		boolean copyResult = false;
		String failReason = "";

		if (is == null || srcPathWithScheme == null) {
			LocalLogTracker.log("MegLocalLogTracker", "ApkInstallerService doInstall Exception,is == null || srcPathWithScheme == null");
			reportInstallFailed(packageName, srcPathWithScheme, "unknown");
			return false;
		}

		// use temp filePath
		File tmpFile = new File(ApkInstaller.getMegappRootPath(this),System.currentTimeMillis()+"");
		try {
			Util.copyToFile(is, tmpFile, null);
			copyResult = true;
		} catch (Exception e) {
            if (MegUtils.isDebug()) {
                e.printStackTrace();
            }
			// The exception message becomes part of the copy_fail reason sent to listeners.
			failReason = e.getMessage();
		}

		if (!copyResult) {
			// Removes any partial copy so a failed copy leaves no temp file behind.
			tmpFile.delete();
			reportInstallFailed(packageName, srcPathWithScheme, "copy_fail: " + failReason);
			return false;
		} else {
			// continue to install
			return installParsedApk(packageName, tmpFile, srcPathWithScheme);
		}
	}

	/**
	 * Installs an apk from a local file.
	 */
	private void installFileApk(String packageName, String srcPathWithScheme) {
		String partialPath = srcPathWithScheme.substring("file://".length());
        File sourceFile = new File(partialPath);
		boolean ret = doInstallFromFile(packageName, sourceFile, srcPathWithScheme);
		// The failure has already been reported inside doInstallFromFile; this only adds a local
		// log entry.
		if (!ret) {
			LocalLogTracker.log("MegLocalLogTracker", "ApkInstallerService installAPKFile doInstall ret false.");
		}
	}

	/**
	 * Brings the source into a temp file in the megapp root, then hands it to installParsedApk; on
	 * failure it reports first and then returns false.
	 */
	private boolean doInstallFromFile(String packageName, File source, String srcPathWithScheme) {
        if (MegUtils.isDebug()) {
            Log.d(TAG, "--- doInstall : " + srcPathWithScheme + "source : " + source.getPath());
        }
		boolean copyResult = false;
		String failReason = "";

		// use temp filePath
		File tmpFile = new File(ApkInstaller.getMegappRootPath(this),System.currentTimeMillis()+"");
		// A source that is already in the megapp root is moved rather than copied, so it no longer
		// exists at its old path. A false return from renameTo becomes copy_fail with an empty
		// reason.
		if (source.getParent().equals(tmpFile.getParent())) {
			try {
				copyResult = source.renameTo(tmpFile);
			} catch (Exception e) {
                if (MegUtils.isDebug()) {
					e.printStackTrace();
                }
				failReason = e.getMessage();
			}
		} else {
			InputStream is = null;
			try {
				is = new FileInputStream(source);
			} catch (FileNotFoundException e1) {
                if (MegUtils.isDebug()) {
					e1.printStackTrace();
                }
				// A source that cannot be opened is reported as file_not_exist, before any temp
				// file exists.
				reportInstallFailed(packageName, srcPathWithScheme, "file_not_exist");
				return false;
			}
			try {
				Util.copyToFile(is, tmpFile, null);
				copyResult = true;
			} catch (Exception e) {
                if (MegUtils.isDebug()) {
					e.printStackTrace();
                }
				failReason = e.getMessage();
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
                    if (MegUtils.isDebug()) {
						e.printStackTrace();
                    }
				}
			}
		}
		if (!copyResult) {
			tmpFile.delete();
			reportInstallFailed(packageName, srcPathWithScheme, "copy_fail:" + failReason);
			return false;
		} else {
			// continue to install
			return installParsedApk(packageName, tmpFile, srcPathWithScheme);
		}
	}

	/**
	 * An apk with no readable signatures is rejected, and so is any apk when the host supplies no
	 * verifier; otherwise the host verifier decides.
	 */
	private boolean checkSignatures(String packageName, String apkPath) {
		Signature[] newSignature = SignatureUtils.getSignatures(apkPath);
		if (newSignature == null) {
            if (MegUtils.isDebug()) {
                Log.e(TAG, "*** install fail : no signature!!!");
            }
			return false;
		} else {
			ISignatureVerify signatureVerify = loadSignatureVerifier();
			if (null != signatureVerify) {
				return verifySignature(signatureVerify, packageName, newSignature);
			}else{
                if (MegUtils.isDebug()) {
					Log.e(TAG, "### install fail : signature not match!!!, new=" + newSignature);
                }
				return false;
			}
		}
	}

	/**
	 * Validates the temp apk and puts it in place, along with its libraries and dex. Each failure
	 * path reports once and returns false; on success the temp file is consumed by the move.
	 */
	private boolean installParsedApk(String packageName, File tmpFile, String srcPathWithScheme) {

		// pkgInfo
		PackageInfo pkgInfo = getPackageManager().getPackageArchiveInfo(
				tmpFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
		if (pkgInfo == null) {
			tmpFile.delete();
			reportInstallFailed(packageName, srcPathWithScheme, "parse_fail");
			return false;
		}

		// name should same with srcPathWithScheme's
		if (!TextUtils.equals(packageName, pkgInfo.packageName)) {
			tmpFile.delete();
			reportInstallFailed(packageName, srcPathWithScheme, "package_name_error");
			return false;
		}

		// valite signature
		boolean isSignatureValid;
        // In debug builds the signature check is skipped entirely.
        if (MegUtils.isDebug()) {
			isSignatureValid = true;
        } else {
            isSignatureValid = checkSignatures(pkgInfo.packageName,tmpFile.getAbsolutePath());
        }

		if (!isSignatureValid) {
			LocalLogTracker.log("MegLocalLogTracker", "ApkInstallerService doInstall isSignatureValid==false.");
			reportInstallFailed(packageName, srcPathWithScheme, "signature_not_match");
			return false;
		}

		// copy new file to target path, and delete the temp file
		File targetFile = resolveApkFile(pkgInfo);

		// When the target is in the same directory, a plain rename moves the temp file into place.
		if (tmpFile.getParent().equals(targetFile.getParent())) {
			tmpFile.renameTo(targetFile);
		} else {
			InputStream is = null;
			// Across directories, the apk is copied to a staged file beside the target and checked
			// against the temp file by MD5. Only then is it renamed, so the target path changes
			// only through a rename within its own directory.
			File stagedFile = new File(targetFile.getParent(), tmpFile.getName());
			try {
				is = new FileInputStream(tmpFile);
				if (!Util.copyToFile(is, stagedFile) || !Util.verifyMD5(tmpFile, stagedFile)
						|| !stagedFile.renameTo(targetFile)) {
					stagedFile.delete();
					reportInstallFailed(packageName, srcPathWithScheme, "copy_fail");
					return false;
				}
			} catch (Exception e) {
                if (MegUtils.isDebug()) {
					e.printStackTrace();
                }
				stagedFile.delete();
				LocalLogTracker.log("MegLocalLogTracker", "ApkInstallerService doInstall copy Exception:" + e.getMessage());
				reportInstallFailed(packageName, srcPathWithScheme, "copy_fail");
				return false;
			} finally {
				// The temp file is removed whether staging succeeded or failed.
				tmpFile.delete();
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
                        if (MegUtils.isDebug()) {
							e.printStackTrace();
                        }
					}
				}
			}
		}

		// native libs
		File libDir = new File(ApkInstaller.getMegappRootPath(this), pkgInfo.packageName);
		libDir.mkdir();
		File libSubDir = new File(libDir, "lib");
		libSubDir.mkdirs();

		// Extraction reads the installed apk, because the temp file may already be gone.
		boolean extractSuccess = extractNativeLibs(targetFile.getAbsolutePath(), libSubDir.getAbsolutePath());
		if (!extractSuccess) {
			reportInstallFailed(packageName, srcPathWithScheme, "copy_fail");
			return false;
		}

		// dex
		String apkPath = targetFile.getAbsolutePath();
		loadPluginDex(apkPath, pkgInfo.packageName);

		// process mode and exported package
		String process = "";
		// Both settings come only from the first declared activity's metadata. They stay empty
		// strings when that activity has no metadata, and become null when the metadata lacks the
		// key.
		if (pkgInfo.activities != null && pkgInfo.activities.length > 0
				&& pkgInfo.activities[0].metaData != null) {
			process = pkgInfo.activities[0].metaData
					.getString("com.baidu.megapp.process");
		}
		String exported = "";
		if (pkgInfo.activities != null && pkgInfo.activities.length > 0
				&& pkgInfo.activities[0].metaData != null) {
			exported= pkgInfo.activities[0].metaData
					.getString("com.baidu.megapp.exported");
		}


		// success
		reportInstallSuccess(packageName, srcPathWithScheme, targetFile.getAbsolutePath(),
                pkgInfo.versionCode, pkgInfo.versionName, process, exported);
		return true;
	}

	/**
	 * Builds a DexClassLoader over the installed apk, using its optimized-dex directory from
	 * PluginRegistry and this service's class loader as parent.
	 */
	private void loadPluginDex(String path, String packageName) {
		new DexClassLoader(path, PluginRegistry.getOptimizedDexDir(this, packageName)
				.getAbsolutePath(), null, getClassLoader());
	}

	private boolean verifySignature(ISignatureVerify signatureVerify, String packageName, Signature[] newSignature) {
		return signatureVerify.checkSignature(packageName, true, null, newSignature);
	}

	/**
	 * Instantiates the class named in host metadata under com.baidu.megapp.signatureverify.class.
	 * Any object that is not an ISignatureVerify yields null, which checkSignatures treats as a
	 * failure.
	 */
	private ISignatureVerify loadSignatureVerifier() {
		Object obj = Util.getHostMetaDataClassInstance(getApplicationContext(), "com.baidu.megapp.signatureverify.class");
		if (obj instanceof ISignatureVerify) {
            if (MegUtils.isDebug()) {
				Log.d(TAG, "host SignatureVerify class : " + obj.getClass().getName());
            }
			return (ISignatureVerify)obj;
		}
		return null;
	}

	private void bindResultService() {
		Intent i = new Intent(this, ApkInstallerResultService.class);
		try {
			// BIND_AUTO_CREATE starts the result service if needed; a SecurityException leaves
			// bound false, so reports go out as broadcasts.
			bindService(i, connection, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
            if (MegUtils.isDebug()) {
				e.printStackTrace();
            }
		}
	}

	private void unbindResultService() {
		try {
			unbindService(connection);
		} catch (RuntimeException e) {
            if (MegUtils.isDebug()) {
				e.printStackTrace();
            }
		}
	}

	private static boolean extractNativeLibs(String sourceFilePath, String targetPath) {
		String primaryAbi = Build.CPU_ABI;
		String secondaryAbi = Build.CPU_ABI2;

		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(sourceFilePath);
		} catch (IOException e1) {
            if (MegUtils.isDebug()) {
				e1.printStackTrace();
            }
			return false;
		}

		Enumeration<? extends ZipEntry> entries = zipFile.entries();
		// once a primary ABI lib is extracted, secondary ABI libs are skipped
		boolean primaryAbiExtracted = false;
		while (entries.hasMoreElements()) {
			ZipEntry entry = entries.nextElement();
			String entryName = entry.getName();
			if (entryName.startsWith(libPrefix) && entryName.endsWith(".so")) {
				// For lib/armeabi-v7a/libfoo.so, path is the text from index 4 up to the last
				// slash, armeabi-v7a; libraries for any other ABI are skipped.
				String path = entryName.substring(libPrefixLength,
						entryName.lastIndexOf("/"));
				boolean shouldExtract = false;
				if (primaryAbi.equals(path)) {
					primaryAbiExtracted = true;
					shouldExtract = true;
				} else if (secondaryAbi.equals(path) && !primaryAbiExtracted) {
					shouldExtract = true;
				}
				if (shouldExtract) {
					InputStream inputStream = null;
					try {
						// name keeps its leading slash, for example /libfoo.so, which File still
						// resolves as a child of targetPath.
						String name = entryName.substring(entryName
								.lastIndexOf("/"));
						// Each library is written first to a timestamp-suffixed file, so an
						// existing library is replaced only after a complete copy.
						File tmpFile = new File(targetPath, name
								+ System.currentTimeMillis());
						File targetFile = new File(targetPath, name);
						try {
							inputStream = zipFile.getInputStream(entry);
							if (Util.copyToFile(inputStream, tmpFile)) {
								if (targetFile.exists()) {
									targetFile.delete();
								}
								tmpFile.renameTo(targetFile);
							} else {
								return false;
							}
						} catch (IOException e) {
                            if (MegUtils.isDebug()) {
								e.printStackTrace();
                            }
							return false;
						} finally {
							// Removes the temp copy when the copy failed or the rename did not
							// take place.
							if (tmpFile.exists()) {
								tmpFile.delete();
							}
						}
					} finally {
						if (inputStream != null) {
							try {
								inputStream.close();
							} catch (IOException e) {
                                if (MegUtils.isDebug()) {
									e.printStackTrace();
                                }
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Prefers the binder callback. When the service is not bound, or the call throws, the same
	 * failure goes out as the installfail broadcast instead.
	 */
	private void reportInstallFailed(String packageName, String srcPathWithScheme, String reason) {
		if (isServiceBound()) {
			try {
				installer.onInstallFailed(packageName, srcPathWithScheme, reason);
				return;
			} catch (RemoteException e) {
                if (MegUtils.isDebug()) {
					e.printStackTrace();
                }
				resetConnection();
			}
		}

		sendInstallFailedBroadcast(packageName, srcPathWithScheme, reason);
	}

	private void sendInstallFailedBroadcast(String packageName, String srcPathWithScheme,
			String reason) {
		Intent intent = new Intent("com.baidu.megapp.installfail");
		// Delivery is restricted to this app's own package and guarded by the permission from
		// MAPackageManager.
		intent.setPackage(getPackageName());
		intent.putExtra("package_name", packageName);
		intent.putExtra("install_src_file", srcPathWithScheme);
		intent.putExtra("fail_reason", reason);

		sendBroadcast(intent, MAPackageManager.getBroadcastPermission(this));
		LocalLogTracker.log("MegLocalLogTracker", "ApkInstallerService sendInstallFailedBroadcast, packageName:"
                + packageName + ", srcPathWithScheme:"+srcPathWithScheme+ ", reason:"+reason);
	}

	private void reportInstallSuccess(String packageName, String srcPathWithScheme,
			String installDestPath, int versionCode, String versionName, String process, String exportedPackage) {
		// Same pattern as reportInstallFailed: binder first, broadcast when unbound or when the
		// call throws.
		if (isServiceBound()) {
			try {
				installer.onInstallSuccess(packageName, srcPathWithScheme, installDestPath,
						versionCode, versionName, process, exportedPackage);
				return;
			} catch (RemoteException e) {
                if (MegUtils.isDebug()) {
					e.printStackTrace();
                }
				resetConnection();
			}
		}
		sendInstalledBroadcast(packageName, srcPathWithScheme, installDestPath, versionCode,
                versionName, process, exportedPackage);
	}

	/**
	 * Marks the binder as dead and starts a new bind; the current report still falls back to a
	 * broadcast.
	 */
	private void resetConnection() {
		bound = false;
		bindResultService();
	}

	/**
	 * Besides checking, this starts a bind when unbound, so later reports can use the binder once
	 * it connects.
	 */
	private boolean isServiceBound() {
		if (!bound) {
			bindResultService();
			return false;
		}

		return true;
	}

	private void sendInstalledBroadcast(String packageName, String srcPathWithScheme, String installDestPath,
                                        int versionCode, String versionName, String process, String exportedPackage) {
		// The extras carry the same values as the onInstallSuccess arguments, so broadcast
		// receivers get the same data as the binder path.
		Intent intent = new Intent("com.baidu.megapp.installed");
		intent.setPackage(getPackageName());
		intent.putExtra("package_name", packageName);
		intent.putExtra("install_src_file", srcPathWithScheme);
		intent.putExtra("install_dest_file", installDestPath);
		intent.putExtra("version_code", versionCode);
		intent.putExtra("version_name", versionName);
		intent.putExtra("process_mode", process);
		intent.putExtra("exported_package", exportedPackage);
		sendBroadcast(intent, MAPackageManager.getBroadcastPermission(this));
	}

	@Override
    public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	@TargetApi(Build.VERSION_CODES.ECLAIR)
    public int onStartCommand(Intent intent, int flags, int startId) {

		IInstallerNotificationCreator notificationCreator = null;
		// The host may name a notification creator class in its metadata; it is used only below
		// API 26.
		Object obj = Util.getHostMetaDataClassInstance(getApplicationContext(), "com.baidu.megapp.installer.notification.class");
		if (obj instanceof IInstallerNotificationCreator) {
            if (MegUtils.isDebug()) {
				Log.d(TAG, "host IInstallerNotificationCreator class : " + obj.getClass().getName());
            }
			notificationCreator = (IInstallerNotificationCreator)obj;
		}

		// From API 26 on, the service always enters the foreground with a bare notification on the
		// aps_channel channel. Earlier versions do so only when the host supplied a creator.
		if (android.os.Build.VERSION.SDK_INT >= 26) {
			Notification.Builder builder = new Notification.Builder(this);
			NotificationUtils.applyChannel(this, builder, "aps_channel");
			startForeground(352789001, builder.getNotification());
		} else {
			if (null != notificationCreator) {
				Notification notification = notificationCreator.createNotification(getApplicationContext());
				startForeground(352789001, notification);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
