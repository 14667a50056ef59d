/*
 * Front door for plugin install, uninstall and state-listener calls. Each public method checks its
 * package name (and option or listener) and returns false on empty input; otherwise it forwards to
 * the dependence manager and returns true. Uninstalling is handled here. An open plugin, or one
 * whose state is not 2 or 3, is recorded as uninstalled at once. For state 2 or 3, the megapp
 * package manager is first asked to delete the package, and the uninstall is recorded from the
 * deletion callback. Recording reports the type, updates the database, notifies state listeners,
 * answers the caller and caches manual or cleanup uninstalls.
 */
package com.baidu.searchbox.aps.center.install.facade;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.megapp.pm.IPackageDeleteObserver;
import com.baidu.megapp.pm.MAPackageManager;
import com.baidu.searchbox.aps.base.manager.PluginReportManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.center.db.manager.PluginDBManager;
import com.baidu.searchbox.aps.center.init.manager.PluginSilentInstallManager;
import com.baidu.searchbox.aps.center.install.api.InstallOption;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.api.PluginStateChangeListener;
import com.baidu.searchbox.aps.center.install.api.PluginUninstallCallback;
import com.baidu.searchbox.aps.center.install.api.UninstallOption;
import com.baidu.searchbox.aps.center.install.dependence.InstallDependenceManager;
import com.baidu.searchbox.aps.center.install.dependence.PluginStateManager;
import com.baidu.searchbox.aps.center.install.type.PluginUninstallType;
import com.baidu.searchbox.aps.center.invoke.manager.PluginInvokeManager;

public final class InstallManager {

    private static InstallManager instance;
	private Context appContext;
	
	private InstallManager(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * Locks on the class on every call. Only the first caller's context is used, and the instance
	 * keeps that context's application context.
	 */
	public static InstallManager getInstance(Context context) {
		synchronized (InstallManager.class) {
			if (instance == null) {
				instance = new InstallManager(context);
			}
			return instance;
		}
	}
	
    public boolean registerStateListener(String packageName,PluginStateChangeListener listener){
        if (TextUtils.isEmpty(packageName) || listener == null) {
            return false;
        }
        
        InstallDependenceManager.getInstance(appContext).registerStateListener(packageName, listener);
        return true;
    }
    
    /**
     * Returns false without forwarding when the name is empty or the option is null; otherwise
     * hands both to the dependence manager's install call.
     */
    public boolean pauseInstall(String packageName,InstallOption option){
        if (TextUtils.isEmpty(packageName) || option == null) {
            if (BaseConfiger.isDebug()) Log.d("InstallManager", "pauseInstall : parameters is empty or null.");
			return false;
		}
        
        InstallDependenceManager.getInstance(appContext).install(packageName, option);
        return true;
    }
    
    /**
     * The callback may be null; only the name and option are checked before the dependence manager
     * takes over.
     */
    public boolean startInstall(String packageName,InstallOption option,PluginInstallCallback callback){
        if (TextUtils.isEmpty(packageName) || option == null) {
            if (BaseConfiger.isDebug()) Log.d("InstallManager", "startInstall : parameters is empty or null.");
			return false;
		}
        
        InstallDependenceManager.getInstance(appContext).installWithCallback(packageName, option, callback);
        return true;
    }
    
    private void notifyUninstallResult(String packageName,int result,PluginUninstallCallback callback){
        if (callback != null && !TextUtils.isEmpty(packageName)) {
            callback.onResult(packageName, result);
        }
    }
    
    /**
     * isDeleted tells the database whether megapp actually removed the package; it is true only
     * when the delete observer returned code 1.
     */
    private void performUninstall(String packageName, boolean isDeleted, UninstallOption option,PluginUninstallCallback callback){
        // Maps the uninstall type to a report code: manual gives 1, cleanup gives 3, and any other
        // type gives 2.
        int resultType = 0;
        if (option.type == PluginUninstallType.MANUAL_UNINSTALL_PLUGIN) {
            resultType = 1;
        }else if(option.type == PluginUninstallType.CLEANUP_UNINSTALL_PLUGIN){
            resultType = 3;
        }else{
            resultType = 2;
        }
        PluginReportManager.getInstance(appContext).reportUninstall(resultType, packageName);
        PluginDBManager.getInstance(appContext).handleUninstalled(packageName, isDeleted);
        
        // Listeners are told only when the default state is 0 to 3; any other value skips the
        // notification, but the caller is still answered.
        int currentState = PluginStateManager.getInstance(appContext).getDefaultState(packageName);
        switch (currentState) {
		case 0:
		case 1:
		case 2:
		case 3:
		    PluginStateManager.getInstance(appContext).notifyStateChanged(packageName, packageName, currentState, false);
            break;
		}
        // The caller always gets result 1 from this path, whatever isDeleted was.
        notifyUninstallResult(packageName, 1, callback);
        // A cleanup uninstall lands in both caches: this check matches it as well as manual, and
        // the next check adds the cleanup entry.
        if((option.type == PluginUninstallType.MANUAL_UNINSTALL_PLUGIN) || (option.type == PluginUninstallType.CLEANUP_UNINSTALL_PLUGIN)){
            PluginSilentInstallManager.getInstance(appContext).saveCacheManualUninstall(packageName);
        }
        
        if (option.type == PluginUninstallType.CLEANUP_UNINSTALL_PLUGIN) {
            PluginSilentInstallManager.getInstance(appContext).saveCacheCleanupUninstall(packageName);
        }
        
    }
    
    /**
     * option must be non-null on every non-empty path, since performUninstall reads option.type.
     * Returns true once the uninstall is recorded or the asynchronous delete has been requested,
     * so true does not mean the package is gone yet.
     */
    public boolean uninstallPlugin(final String packageName, final UninstallOption option, final PluginUninstallCallback callback){
        if (BaseConfiger.isDebug()) Log.d("InstallManager", "uninstallPlugin: packageName=" + packageName);
        if(!TextUtils.isEmpty(packageName)){
            // An open plugin is recorded as uninstalled without deleting its package, so isDeleted
            // is false.
            if(PluginInvokeManager.getInstance(appContext).hasOpen(packageName)){
                performUninstall(packageName, false, option, callback);
                return true;
            }else{
                int state = PluginStateManager.getInstance(appContext).getState(packageName, false);
                switch(state){
                default:
                    performUninstall(packageName, false, option, callback);
                    return true;
                // the package must be deleted from megapp before the uninstall is recorded
                case 2:
                case 3:
                    MAPackageManager.getInstance(appContext).deletePackage(packageName, new IPackageDeleteObserver() {
                        @Override
                        public void packageDeleted(String deletedPackageName, int returnCode) {
                            // A callback for another package name answers the caller with result 2
                            // and records nothing.
                            if (TextUtils.equals(deletedPackageName, packageName)) {
                                switch(returnCode){
                                case 1:
                                    performUninstall(packageName, true, option, callback);
                                    break;
                                default:
                                    performUninstall(packageName, false, option, callback);
                                    break;
                                }
                            } else {
                                notifyUninstallResult(packageName, 2, callback);
                            }
                        }
                    });
                    return true;
                }
            }
        }else{
            if (BaseConfiger.isDebug()) Log.d("InstallManager", "uninstallPlugin: packageName is empty");
            return false;
        }
    }
    
    public boolean unregisterStateListener(String packageName,PluginStateChangeListener listener){
        if (TextUtils.isEmpty(packageName) || listener == null) {
            return false;
        }
        
        InstallDependenceManager.getInstance(appContext).unregisterStateListener(packageName, listener);
        return true;
    }
    
    public boolean cancelInstall(String packageName,InstallOption option){
        if (TextUtils.isEmpty(packageName) || option == null) {
            if (BaseConfiger.isDebug()) Log.d("InstallManager", "cancelInstall : parameters is empty or null.");
			return false;
		}
        
        InstallDependenceManager.getInstance(appContext).uninstall(packageName, option);
        return true;
    }
}
