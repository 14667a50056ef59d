/*
 * Installs a downloaded plugin from its recorded patch info and moves the package's install stage
 * controller to the outcome. install refuses open plugins, then handleDownloadInstall tries a
 * hotfix first. Otherwise a diff patch (download type 2) is verified and merged on a background
 * thread, while a full apk is verified on the caller's thread. Verified files go to the megapp
 * package manager, whose callbacks report the result and apply stage 1 on success or 43 on
 * failure. A patch problem goes through onPatchResult, which applies 43 or 12.
 */
package com.baidu.searchbox.aps.center.install.facade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.megapp.install.IInstallCallBack;
import com.baidu.megapp.pm.MAPackageManager;
import com.baidu.megapp.util.MegUtils;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager.PluginGroup;
import com.baidu.searchbox.aps.base.manager.PluginReportManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.CommonUtils;
import com.baidu.searchbox.aps.center.init.manager.PluginSilentInstallManager;
import com.baidu.searchbox.aps.center.install.patch.PatchInstallManager;
import com.baidu.searchbox.aps.center.install.patch.PatchInstallManager.PatchInstallInfo;
import com.baidu.searchbox.aps.center.install.util.PluginFileVerifier;
import com.baidu.searchbox.aps.center.install.manager.InstallState;
import com.baidu.searchbox.aps.center.install.manager.InstallStateManager;
import com.baidu.searchbox.aps.center.install.manager.PluginInstallController;
import com.baidu.searchbox.aps.center.invoke.manager.PluginInvokeManager;
import com.baidu.searchbox.aps.net.callback.HotfixCallback;
import com.baidu.searchbox.aps.net.callback.HotfixCallbackManager;

import java.io.File;

public final class PluginInstallProcessor {
	private static final String TAG = "PInstallProcessM";
	private static PluginInstallProcessor instance;
	private Context appContext;

	private PluginInstallProcessor(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Double-checked creation; only the first caller's context is used, stored as its application
	 * context.
	 */
	public static PluginInstallProcessor getInstance(Context context) {
		if (instance == null) {
			synchronized (PluginInstallProcessor.class) {
				if (instance == null) {
					instance = new PluginInstallProcessor(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Negative returns mean nothing was installed: -3 no patch info, -4 no download plugin in the
	 * group, -5 a failed hotfix or failed full-apk check, -6 a hotfix patch that installed. A
	 * return of 1 means an install or patch job was started and the outcome arrives later through
	 * the stage controller.
	 */
	private int handleDownloadInstall(final String packageName,
			final InstallState info) {
		PatchInstallInfo patch = PatchInstallManager.getInstance(appContext)
				.getPatchInstallInfo(packageName);
		if (patch == null) {
			return -3;
		}

		PluginGroup group = PluginGroupManager.getPluginGroup(appContext,
				packageName);
		if (group.downloadPlugin == null) {
			return -4;
		} else {
			HotfixCallback callback = HotfixCallbackManager.getInstance()
					.getHotfixCallback(appContext);
			// When the hotfix callback claims the file, the normal plugin install is skipped
			// entirely and only the hotfix result is returned.
			if (callback.checkPatchIfNeed(patch.filePath)) {
				if (MegUtils.isDebug())
					Log.d(TAG, "HotfixCallback.checkPatchIfNeed = true!");
                if(callback.installHotfixPatch(patch.filePath)){
                    return -6;
                }
                return -5;
			}
			// Patch merging runs on its own thread, so this branch returns 1 before the md5 check
			// and merge finish.
			if (patch.downloadType == 2) {
				CommonUtils.newThread(new Runnable() {
					@Override
					public void run() {
						// The patch md5 and file path must both be non-empty and match before
						// merging; otherwise the check is reported with code 4 and the patch is
						// treated as failed.
						if (!TextUtils
								.isEmpty(group.downloadPlugin.patchMd5)
								&& !TextUtils.isEmpty(patch.filePath)
								&& checkFileMd5(new File(patch.filePath),
										group.downloadPlugin.patchMd5)) {
							File patchFile = PluginFileVerifier.applyPatch(
									appContext, group.downloadPlugin, patch);
							if (patchFile == null) {
								if (BaseConfiger.isDebug())Log.d(TAG, "handleDownloadPluginInstall: patch file == null");
								onPatchResult(packageName, patch,info.needRestart);
								return;
							}
							
							// The merged apk replaces the patch path, so installApk installs the
							// merged file rather than the diff.
							patch.filePath = patchFile.getAbsolutePath();
							if(!checkPackageName(packageName, patchFile)){
								onPatchResult(packageName, patch,info.needRestart);
								return;
							}
							PluginReportManager.getInstance(appContext).reportPackageCheck(0, packageName, "", -1);
							installApk(packageName, patch);
						} else {
							if (BaseConfiger.isDebug())Log.d(TAG, "handleDownloadPluginInstall: patch file error!");
							PluginReportManager.getInstance(appContext).reportPackageCheck(4, packageName, "", -1);
							onPatchResult(packageName, patch, info.needRestart);
						}
					}
				}, "patchInstallDownloadPlugin").start();
				return 1;
			} else {
				// A full apk must carry the expected package name and full md5; a mismatch is
				// already reported inside the checks.
				if (checkApk(packageName, new File(patch.filePath),
						group.downloadPlugin.fullApkMd5)) {
					PluginReportManager.getInstance(appContext).reportPackageCheck(0, packageName, "", -1);
					return installApk(packageName, patch);
				} else {
					if (BaseConfiger.isDebug())
						Log.i(TAG, "check Apk is wrong: checkApkForInstall!");
					return -5;
				}
			}
		}
	}

	/**
	 * Always returns 1 because installation is asynchronous; the callbacks report code 1 or 2 and
	 * then move the stage to installed or failed. When a cleanup uninstall is cached, the report
	 * text is prefixed: for example, a count of 2 gives 'Extro Info: cleanup count= 2 |' before
	 * 'Install Type: '. The failure report also appends the megapp message.
	 */
	private int installApk(String packageName, final PatchInstallInfo info) {
		IInstallCallBack callback = new IInstallCallBack() {
		    
		    @Override
            public void onPacakgeInstalled(String packageName) {
                if (BaseConfiger.isDebug()) Log.d(TAG, "megappInstallDownloadPlugin onPacakgeInstalled: packageName=" + packageName);
                InstallState pluginInfo = InstallStateManager.getInstance(appContext).getInstallState(packageName);
                // The report is sent only while an install state is cached for the package, but
                // the stage is moved either way.
                if(pluginInfo != null){
                    String extraInfo = "";
                    if(PluginSilentInstallManager.getInstance(appContext).hasCacheCleanupUninstall(packageName)){
                        extraInfo = "Extro Info: cleanup count= " + PluginSilentInstallManager.getInstance(appContext).getCacheCleanupCount(packageName) + " |";
                    }
                    PluginReportManager.getInstance(appContext).reportInstall(1, packageName, extraInfo +  "Install Type: " + pluginInfo.silentInstallType);
                }
                markInstalling(packageName, info);
            }
            
            @Override
            public void onPackageInstallFail(String packageName, String errorType,String msg) {
                if (BaseConfiger.isDebug()) Log.d(TAG, "megappInstallDownloadPlugin onPackageInstallFail: packageName=" + packageName);
                InstallState pluginInfo = InstallStateManager.getInstance(appContext).getInstallState(packageName);
                if(pluginInfo != null){
                    String extraInfo = "";
                    if(PluginSilentInstallManager.getInstance(appContext).hasCacheCleanupUninstall(packageName)){
                        extraInfo = "Extro Info: cleanup count= " + PluginSilentInstallManager.getInstance(appContext).getCacheCleanupCount(packageName) + " |";
                    }
                    PluginReportManager.getInstance(appContext).reportInstall(2, packageName, extraInfo +  "Install Type: " + pluginInfo.silentInstallType + " | " + msg);
                }
                markInstallFailed(packageName, info);
            }
		};
		MAPackageManager.getInstance(appContext).installApkFile(packageName, info.filePath,callback);
		return 1;
	}

	private void markInstalling(String packageName, final PatchInstallInfo info) {
		PluginInstallController manager = InstallStateManager.getInstance(
				appContext).getStageController(packageName);
		manager.applyStage(1);
	}

	private void markInstallFailed(String packageName,
			final PatchInstallInfo info) {
		PluginInstallController manager = InstallStateManager.getInstance(
				appContext).getStageController(packageName);
		manager.applyStage(43);
	}

	private boolean checkApk(String packageName, File patchFile, String md5) {
		if (checkPackageName(packageName, patchFile)
				&& checkFullMd5(packageName, patchFile, md5)) {
			return true;
		}

		return false;
	}

	/**
	 * An empty name or a null or missing file fails without a report. An unreadable archive
	 * reports code 1, and a different package name reports code 2 with the archive's name and
	 * version code.
	 */
	private boolean checkPackageName(String packageName, File file) {
		if (TextUtils.isEmpty(packageName) || file == null) {
			return false;
		}
		if (!file.exists()) {
			return false;
		}

		PackageInfo info = appContext.getPackageManager()
				.getPackageArchiveInfo(file.getAbsolutePath(), 0);
		if (info == null) {
			PluginReportManager.getInstance(appContext).reportPackageCheck(1, packageName, "", -1);
			return false;
		}
		if (!TextUtils.equals(packageName, info.packageName)) {
		    PluginReportManager.getInstance(appContext).reportPackageCheck(2, packageName, info.packageName, info.versionCode);
			return false;
		}
		return true;
	}

	private boolean checkFileMd5(File file, String md5) {
		return PluginFileVerifier.checkMd5(file, md5);
	}

	/**
	 * Only a mismatch is reported, with code 3 plus the archive's package name and version code
	 * when it can be parsed, or an empty name and -1 otherwise.
	 */
	private boolean checkFullMd5(String packageName, File file, String localMd5) {
		boolean isMatch = PluginFileVerifier.checkMd5(file, localMd5);
		if (BaseConfiger.isDebug())Log.d(TAG, "checkFullMd5 isMatch=" + isMatch);
		if (!isMatch) {
			PackageInfo info = appContext.getPackageManager()
					.getPackageArchiveInfo(file.getAbsolutePath(), 0);
			if (info != null) {
			    PluginReportManager.getInstance(appContext).reportPackageCheck(3, packageName, info.packageName, info.versionCode);
			}else{
			    PluginReportManager.getInstance(appContext).reportPackageCheck(3, packageName, "", -1);
			}
		}

		return isMatch;
	}

	/**
	 * Drops the patch info so it is not reused. If needRestart is set, it then fails the install
	 * (stage 43, plus a 'patch_error' report when a state is cached); otherwise it applies stage
	 * 12.
	 */
	private void onPatchResult(String packageName, final PatchInstallInfo info, boolean needRestart) {
		if (info != null) {
			PatchInstallManager.getInstance(appContext).removeInfo(info);
		}

		if (needRestart) {
		    InstallState pluginInfo = InstallStateManager.getInstance(appContext).getInstallState(packageName);
            if (pluginInfo != null) {
                PluginReportManager.getInstance(appContext).reportInstall(2,
                        packageName, "patch_error");
            }
			markInstallFailed(packageName, info);
			return;
		}

		PluginInstallController manager = InstallStateManager
		        .getInstance(appContext).getStageController(packageName);
		manager.applyStage(12);
	}

	private boolean isPluginOpen(String packageName) {
		return PluginInvokeManager.getInstance(appContext).hasOpen(packageName);
	}

	/**
	 * Returns -1 without touching the files while the plugin is open; otherwise returns
	 * handleDownloadInstall's code.
	 */
	public int install(String packageName, InstallState info) {
		if (isPluginOpen(packageName)) {
			return -1;
		}

		return handleDownloadInstall(packageName, info);
	}
}
