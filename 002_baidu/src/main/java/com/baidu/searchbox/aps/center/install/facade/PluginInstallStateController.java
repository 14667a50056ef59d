/*
 * Turns start, pause and cancel requests for a plugin install into registrations on its
 * per-package stage controller. Each request first gets or creates the controller and its cached
 * install state from the option, under this object's lock. Then, under the controller's own lock,
 * it may copy a manual resume, pause or cancel choice into the cached state depending on the
 * current stage type, adds the callback and dispatches registration 1, 2 or 3.
 */
package com.baidu.searchbox.aps.center.install.facade;

import android.content.Context;
import android.util.Log;

import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.center.install.api.InstallOption;
import com.baidu.searchbox.aps.center.install.api.PluginInstallCallback;
import com.baidu.searchbox.aps.center.install.stage.InstallStageFactory;
import com.baidu.searchbox.aps.center.install.manager.InstallState;
import com.baidu.searchbox.aps.center.install.manager.InstallStateManager;
import com.baidu.searchbox.aps.center.install.manager.PluginInstallController;
import com.baidu.searchbox.aps.center.install.type.AutoCancelType;
import com.baidu.searchbox.aps.center.install.type.PauseType;
import com.baidu.searchbox.aps.center.install.type.ResumeType;

public class PluginInstallStateController {
	private static final String TAG = "PInstallStateC";
	private static PluginInstallStateController instance;
	private Context appContext;

	private PluginInstallStateController(Context context) {
		appContext = context.getApplicationContext();
	}
	
	/**
	 * Double-checked creation; only the first caller's context is kept, as its application
	 * context.
	 */
	public static PluginInstallStateController getInstance(Context context) {
		if (instance == null) {
			synchronized (PluginInstallStateController.class) {
				if (instance == null) {
					instance = new PluginInstallStateController(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * Runs under this object's lock so two requests for a new package cannot create two
	 * controllers. The first request copies every option field, including the silent install type,
	 * into a new state. Later requests refresh the option fields except the silent install type,
	 * and only while the state is not yet marked handled. A cached controller with no cached state
	 * throws RuntimeException.
	 */
	private PluginInstallController prepareInstallEntry(String packageName,InstallOption option){
        PluginInstallController controller = null;
        synchronized (this) {
            controller = InstallStateManager.getInstance(appContext).getStageController(packageName);
            if (controller == null) {
                controller = new PluginInstallController(appContext, packageName);
                InstallState info = new InstallState(packageName);
                info.downloadId = option.downloadId;
                info.autoCancelType = option.autoCancelType;
                info.autoResumeType = option.autoResumeType;
                info.autoPauseType = option.autoPauseType;
                info.patchDownloadType = option.patchDownloadType;
                info.silentInstallType = option.silentInstallType;
                // Marking handled here means a later request for this package skips the option
                // refresh in the branch below.
                info.setHandled();
                InstallStateManager.getInstance(appContext).putInstallState(packageName, info);
                InstallStateManager.getInstance(appContext).putStageController(packageName, controller);
            }else{
                InstallState info = InstallStateManager.getInstance(appContext).getInstallState(packageName);
                if (info != null) {
                    if(!info.getHandled()){
                        info.downloadId = option.downloadId;
                        info.autoCancelType = option.autoCancelType;
                        info.autoResumeType = option.autoResumeType;
                        info.autoPauseType = option.autoPauseType;
                        info.patchDownloadType = option.patchDownloadType;
                        info.setHandled();
                    }
                }else{
                    throw new RuntimeException("Install parameters in cache can not be empty!");
                }
            }
        }
		return controller;
	}
	
	private void applyStartState(PluginInstallController controller,String packageName,InstallOption option,PluginInstallCallback callback){
		// The stage type is read before the callback is added and the registration dispatched, so
		// the option update sees the stage the request arrived in.
		int currentStateCode = InstallStageFactory.getStageType(controller.getCurrentStage());
		updateStartOption(packageName, option, currentStateCode);
		if(callback != null){
		    InstallStateManager.getInstance(appContext).addCallback(packageName, callback);
		}
		controller.dispatchRegistration(1);
	}
	
	/**
	 * Only stage type 3 with a manual resume option overrides the cached resume type; for example,
	 * a manual resume sent at stage type 2 leaves it unchanged. info is non-null here because
	 * prepareInstallEntry created it or threw.
	 */
	private void updateStartOption(String packageName,InstallOption option,int currentStateCode){
	    if (BaseConfiger.isDebug())Log.d(TAG, "updateStartInstallOptionIfNeed: packageName=" + packageName + ", currentStateCode=" + currentStateCode);
        InstallState info = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        switch(currentStateCode){
        case 3:
            if(option.autoResumeType == ResumeType.MANUAL_RESUME_PLUGIN){
                if (BaseConfiger.isDebug())Log.d(TAG, "updateStartInstallOptionIfNeed: option.resumeType == MANUAL_RESUME_PLUGIN");
                info.autoResumeType = option.autoResumeType;
            }
            break;
        }
    }
	
	private void applyPauseState(PluginInstallController controller,String packageName,InstallOption option,PluginInstallCallback callback){
	    int currentStateCode = InstallStageFactory.getStageType(controller.getCurrentStage());
	    updatePauseOption(packageName, option, currentStateCode);
	    if(callback != null){
	        InstallStateManager.getInstance(appContext).addCallback(packageName, callback);
	    }
		controller.dispatchRegistration(2);
	}
	
	/**
	 * Copies a manual pause choice only at stage type 2; other stages or pause types leave the
	 * cached state as it was.
	 */
	private void updatePauseOption(String packageName,InstallOption option,int currentStateCode){
	    InstallState info = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        switch (currentStateCode) {
        case 2:
            if (option.autoPauseType == PauseType.MANUAL_PAUSE_PLUGIN) {
                info.autoPauseType = option.autoPauseType;
            }
            break;
        }
	}
	
	private void applyCancelState(PluginInstallController controller,String packageName,InstallOption option, PluginInstallCallback callback){
	    int currentStateCode = InstallStageFactory.getStageType(controller.getCurrentStage());
	    updateCancelOption(packageName, option, currentStateCode);
	    if(callback != null){
	        InstallStateManager.getInstance(appContext).addCallback(packageName, callback);
	    }
		controller.dispatchRegistration(3);
	}
	
	/**
	 * A manual cancel is copied at stage types 2 and 3; at any other stage the cached cancel type
	 * stays as it was.
	 */
	private void updateCancelOption(String packageName,InstallOption option,int currentStateCode){
	    InstallState info = InstallStateManager.getInstance(appContext).getInstallState(packageName);
        switch (currentStateCode) {
        case 2:
        case 3:
            if (option.autoCancelType == AutoCancelType.MANUAL_CANCEL_PLUGIN) {
                info.autoCancelType = option.autoCancelType;
            }
            break;
        }
	}
	
	/**
	 * Locks are taken in turn, not nested: prepareInstallEntry releases this object's lock before
	 * the controller's lock is taken for the state update and dispatch.
	 */
	public void startInstall(final String packageName,InstallOption option,PluginInstallCallback callback){
	    PluginInstallController controller = prepareInstallEntry(packageName, option);
	    synchronized (controller.getLock()) {
            applyStartState(controller, packageName, option, callback);
        }
	}
	
	/**
	 * Same path as startInstall but dispatches registration 2; the option still seeds the cached
	 * state if this is the first request for the package.
	 */
	public void pauseInstall(final String packageName,InstallOption option, PluginInstallCallback callback){
	    PluginInstallController controller = prepareInstallEntry(packageName, option);
        synchronized (controller.getLock()) {
            applyPauseState(controller, packageName, option, callback);
        }
	}
	
	public void cancelInstall(final String packageName,InstallOption option, PluginInstallCallback callback){
	    PluginInstallController controller = prepareInstallEntry(packageName, option);
        synchronized (controller.getLock()) {
            applyCancelState(controller, packageName, option, callback);
        }
	}
}
