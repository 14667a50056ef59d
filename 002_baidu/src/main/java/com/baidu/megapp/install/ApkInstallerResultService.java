/*
 * Bound service that receives install results through the IApkInstallerResult binder interface and
 * passes each one to the MAPackageManager singleton, using this service as context.
 * ApkInstallerService binds it so that results can arrive as direct calls rather than broadcasts.
 * The success callback drops srcPathWithScheme and passes the service itself instead.
 */
package com.baidu.megapp.install;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.megapp.pm.MAPackageManager;

public class ApkInstallerResultService extends Service {
	private final IApkInstallerResult.InstallResultStub stub = new IApkInstallerResult.InstallResultStub() {

		@Override
		public void onInstallFailed(String packageName, String srcPathWithScheme, String reason) throws RemoteException {
			MAPackageManager.getInstance(ApkInstallerResultService.this).handleInstallFailed(packageName, srcPathWithScheme, reason);
		}

		@Override
		public void onInstallSuccess(String packageName, String srcPathWithScheme, String destPath, int versionCode, String versionName, String processMode, String exportedPackage)
				throws RemoteException {
			MAPackageManager.getInstance(ApkInstallerResultService.this).handleInstallSuccess(
					ApkInstallerResultService.this, packageName, destPath, versionCode, versionName, processMode, exportedPackage);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets this same stub instance, whatever the intent.
		return stub;
	}
}
