/*
 * Installs a cloud app for an agent id: installEapp posts the id to the add endpoint and passes
 * the returned record to handleEappState, which branches on app type. Types 2 and 4 are saved with
 * state 1 and queued on the shared DownloadManager. The download listener reports progress and
 * rolls back failures. On receipt it either marks a type-4 package as state 5 directly or unzips a
 * type-2 zip into the user's webapp root through downloadEapp. Every step first checks
 * EappDownloadManager.hasState, so clearing an agent's tracked state makes later callbacks do
 * nothing.
 */
package com.baidu.hi.eapp.logic;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.hi.HiApplication;
import com.baidu.hi.common.AccountManager;
import com.baidu.hi.eapp.database.EappDao;
import com.baidu.hi.eapp.entity.EappDownloadManager;
import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappAndPublicComplexJsonEntity;
import com.baidu.hi.eapp.event.ChangeStateEvent;
import com.baidu.hi.eapp.event.GetAllEappEvent;
import com.baidu.hi.eapp.event.UpdateProgressEvent;
import com.baidu.hi.email.R;
import com.baidu.hi.file.config.FileStatus;
import com.baidu.hi.file.webapp.FileOperationCallback;
import com.baidu.hi.file.webapp.WebappFileManager;
import com.baidu.hi.net.download.DownloadListener;
import com.baidu.hi.net.download.DownloadManager;
import com.baidu.hi.net.download.GroupDownloadTask;
import com.baidu.hi.http.HttpClientMgr;
import com.baidu.hi.http.MessageListener;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端应用安装相关的逻辑
 */
public class EappInstallLogic {
	/**
	 * Type-2 zips are saved here as "<agentId>.zip". downloadEapp and deleteTempZip rebuild the
	 * same path on their own, so all three must agree on the directory and the naming.
	 */
	private final static String tempDir = HiApplication.context.getFilesDir() + "/temp";
	/**
	 * Packages for every app type other than 2 are downloaded here as "<agentId>.apk".
	 */
	private final static String pluginDir = HiApplication.context.getFilesDir() + "/app/plugin";

	/**
	 * Double-checked locking. volatile makes the fully built instance visible to other threads
	 * once the unsynchronized null check sees it.
	 */
	private static volatile EappInstallLogic instance;
	/**
	 * startDownload enqueues on this single downloader and cancelDownload cancels on it by URL. A
	 * cancel therefore only matches a task queued with the same stored URL.
	 */
	private final DownloadManager downloader;

	private EappInstallLogic() {
		downloader = new DownloadManager();
	}

	public static EappInstallLogic getInstance() {
		if (instance == null) {
			synchronized (EappInstallLogic.class) {
				if (instance == null) {
					instance = new EappInstallLogic();
				}
			}
		}
		return instance;
	}

	/**
	 * 安装应用
	 * @param agentId 应用Id
	 */
	public void install(long agentId) {
		installEapp(agentId);
	}


	/**
	 * 解压已下载的应用包并更新状态
	 *
	 * @param agentId
	 */
	void downloadEapp(final long agentId) {
		// The tracked state may already be gone, for example after a failed result. In that case a
		// late receipt is ignored and nothing is unzipped.
		if (!EappDownloadManager.getInstance().hasState(agentId)) {
			return;
		}
		// Must match the file name and directory that startDownload used for type-2 tasks, or the
		// unzip reads a missing file.
		final String zipPath = tempDir + "/" + agentId + ".zip";
		// The target folder for the current user and this agent is resolved first. The unzip only
		// starts once that path is known. A failure here only shows a toast and leaves the tracked
		// state as it is.
		WebappFileManager.getInstance().readWebappRoot(HiApplication.context, AccountManager.getInstance().getCurrentUid(), agentId + "", new FileOperationCallback() {
			@Override
			public void onFailure(FileStatus status, String message) {
				HiApplication.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(HiApplication.context, R.string.eapp_unzip_fail, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void onSuccess(final String path) {
				WebappFileManager.getInstance().decompressFile(zipPath, path, true, new FileOperationCallback() {
					@Override
					public void onFailure(FileStatus status, String message) {
						// If the install is no longer tracked, a failed unzip only removes
						// leftovers: the temp zip and the file at the path stored for this agent.
						// No event or toast follows.
						if (!EappDownloadManager.getInstance().hasState(agentId)) {
							EappEntity preEapp = (EappEntity) EappDao.getInstance().get(agentId);
							deleteTempZip(agentId + "");
							if (preEapp != null) {
								deleteFile(preEapp.getPath());
							}
							return;
						}
						// A still-tracked install is rolled back to state 0 so the UI can offer
						// the install again.
						EappDownloadManager.getInstance().removeState(agentId);
						HiApplication.getInstance().postEvent(new ChangeStateEvent(agentId, 0));
						HiApplication.getInstance().runOnMainThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(HiApplication.context, R.string.eapp_unzip_fail, Toast.LENGTH_LONG).show();
							}
						});
					}

					@Override
					public void onSuccess(String member) {

						// 校验完成重置EappDownloadManager记录
						if (EappDownloadManager.getInstance().getStateEntry(agentId) != null) {
							// The row keyed by _id = agentId gets state 5 and the extracted folder
							// as its path. This happens before the event, so the database already
							// holds the final values when listeners react.
							ContentValues values = new ContentValues();
							values.put("ea_state", 5);
							values.put("ea_path", path);
							EappDao.getInstance().updateById(values, "_id", agentId);

							EappDownloadManager.getInstance().setState(agentId, 5);
							HiApplication.getInstance().postEvent(new ChangeStateEvent(agentId, 5));

							// Tracking ends only after the state-5 event. The zip is deleted last
							// because its contents now live in the extracted folder.
							EappDownloadManager.getInstance().removeState(agentId);
							EappDownloadManager.getInstance().removeActiveEapp(agentId);
							EappDownloadManager.getInstance().removeActiveEapp(agentId);
							deleteTempZip(agentId + "");
						}
					}
				});
			}
		});
	}


	/**
	 * 请求安装应用并处理返回的应用信息
	 * @param agentId
	 */
	private void installEapp(final long agentId) {
		// An agent id of 0 is ignored without any request, event or toast.
		if (agentId == 0L) {
			return;
		}
		JSONObject entity = new JSONObject();
		try {
			entity.put("agent_id", agentId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Every failure branch below removes the tracked state, so a later install of the same
		// agent starts from a clean state.
		HttpClientMgr.getInstance().post(EappLogic.addUrl, entity, null, new MessageListener() {
			@Override
			public void fail(int errorCode, String url) {
				EappDownloadManager.getInstance().removeState(agentId);
				HiApplication.getInstance().postEvent(new ChangeStateEvent(agentId, 0));
				HiApplication.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(HiApplication.context, R.string.eapp_install_fail, Toast.LENGTH_LONG).show();
					}
				});
			}

			@Override
			public void receive(String compressed) {
				// An empty reply is treated as an install failure.
				if (TextUtils.isEmpty(compressed)) {
					EappDownloadManager.getInstance().removeState(agentId);
					HiApplication.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(HiApplication.context, R.string.eapp_install_fail, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				// The reply is parsed with fastjson and converted by EappLogic into an EappEntity
				// before its agent id is compared.
				EappAndPublicComplexJsonEntity jsonEntity = JSON.parseObject(compressed, EappAndPublicComplexJsonEntity.class);
				EappEntity eappEntity = EappLogic.getInstance().toEappEntity(jsonEntity);
				// Only a reply describing the requested agent moves on. A reply for a different id
				// rolls this install back to state 0 with a failure toast.
				if (agentId == eappEntity.getAgentId()) {
					handleEappState(eappEntity);
				} else {
					EappDownloadManager.getInstance().removeState(agentId);
					HiApplication.getInstance().postEvent(new ChangeStateEvent(agentId, 0));
					HiApplication.getInstance().runOnMainThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(HiApplication.context, R.string.eapp_install_fail, Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}


	/**
	 * 跳转到相应应用市场下载某应用
	 *
	 * @param url
	 */
	private void goToAppMarket(String url) {
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
		// context, not from an Activity.
		final Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 查找可匹配的浏览器
		if (intent.resolveActivity(HiApplication.context.getPackageManager()) != null) {
			// resolveActivity checks that some app can open the URL. Both the start and the
			// fallback toast are posted to the main thread because this runs from a network
			// callback.
			HiApplication.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					HiApplication.context.startActivity(intent);
				}
			});
		} else {
			HiApplication.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(HiApplication.context, R.string.eapp_download_fail_by_no_brower, Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	/**
	 * Shared by every task that startDownload enqueues. The Long key in each callback is the agent
	 * id given to GroupDownloadTask.
	 */
	private final DownloadListener<Long> downloadListener = new DownloadListener<Long>() {
		@Override
		public void onError(Long agentId, String url, int errorCode) {
			if (agentId != 0L) {
				switch (errorCode) {
				default:
					break;
				}
			}
		}

		@Override
		public void onProgress(Long agentId, String url, int progress) {
			// Progress is stored per agent and broadcast with state 3.
			EappDownloadManager.getInstance().updateProgress(agentId, progress);
			HiApplication.getInstance().postEvent(new UpdateProgressEvent(agentId, 3, progress));
		}

		@Override
		public void onStart(Long agentId, String url, int total) {
		}

		@Override
		public void onResult(final Long agentId, String url, boolean success) {
			if (!EappDownloadManager.getInstance().hasState(agentId)) {
				return;
			}
			if (agentId == 0L) {
				return;
			}
			// Nothing is done on success here; completion work happens in onReceive. A failed
			// download clears the tracked and active entries, posts state 0, shows a toast and
			// deletes the temp zip.
			if (success) {
				return;
			}
			EappDownloadManager.getInstance().removeState(agentId);
			EappDownloadManager.getInstance().removeActiveEapp(agentId);
			EappDownloadManager.getInstance().removeActiveEapp(agentId);
			HiApplication.getInstance().postEvent(new ChangeStateEvent(agentId, 0));
			HiApplication.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(HiApplication.context, R.string.download_eapp_fail, Toast.LENGTH_LONG).show();
				}
			});
			deleteTempZip(agentId + "");
		}

		@Override
		public void onReceive(Long agentId, String url, String path) {
			if (!EappDownloadManager.getInstance().hasState(agentId)) {
				return;
			}
			// 类型4无需解压，直接更新状态
			EappEntity eappEntity = (EappEntity) EappDao.getInstance().get(agentId);
			// The app type is read from the stored row, not from the download. Type 4 needs no
			// unzip, so it is finished here with state 5 in both the DAO and the in-memory map.
			// Every other type goes to downloadEapp.
			if (eappEntity.getAppType() == 4) {
				EappDao.getInstance().setEappState(agentId, 5);
				EappDownloadManager.getInstance().setState(agentId, 5); // 更新EappDownloadManager的状态
				EappDownloadManager.getInstance().removeState(agentId);
				HiApplication.getInstance().postEvent(new ChangeStateEvent(agentId, 5));
				return;
			}
			// 处理下载成功后的入库流程操作
			downloadEapp(agentId);
		}

		// A cancel only removes the temp zip. The tracked state and UI state are left untouched.
		public void onCancel(Long agentId, String url, boolean cancelled) {
			deleteTempZip(agentId + "");
		}
	};

	/**
	 * 删除临时存储的zip包
	 *
	 * @param fileName
	 */
	void deleteTempZip(String fileName) {
		// The DAO is looked up with the file name, which is the agent id as text. A missing row or
		// a type-1 app returns without deleting anything.
		EappEntity eappEntity = (EappEntity) EappDao.getInstance().get(fileName);
		if (eappEntity == null || eappEntity.getAppType() == 1) {
			return;
		}
		File file = new File(tempDir + "/" + fileName + ".zip");
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 删除指定路径的文件
	 *
	 * @param filePath
	 */
	void deleteFile(String filePath) {
		// Paths that do not exist are skipped.
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 判断当前获取工作台应用信息的状态
	 *
	 * @param newestEapp
	 */
	void handleEappState(EappEntity newestEapp) {
		// Acts only while the install is still tracked, so a reply arriving after a rollback
		// changes nothing.
		if (!EappDownloadManager.getInstance().hasState(newestEapp.getAgentId())) {
			return;
		}
		switch (newestEapp.getAppType()) {
		case 1:
			// Type 1 needs no files. It is stored as state 5, tracking ends at once, the saved md5
			// is reset and GetAllEappEvent is posted.
			newestEapp.setState(5);
			EappDao.getInstance().saveEapp(newestEapp);
			EappDownloadManager.getInstance().setState(newestEapp.getAgentId(), newestEapp.getState());// 更新EappDownloadManager的状态
			HiApplication.getInstance().postEvent(new ChangeStateEvent(newestEapp.getAgentId(), 5));

			EappDownloadManager.getInstance().removeState(newestEapp.getAgentId());
			EappLogic.getInstance().saveMd5("");
			HiApplication.getInstance().postEvent(new GetAllEappEvent());
			break;
		case 2:
			// H5应用需要先下载zip包
			newestEapp.setState(1);
			EappDao.getInstance().saveEapp(newestEapp);
			EappDownloadManager.getInstance().setState(newestEapp.getAgentId(), newestEapp.getState());// 更新EappDownloadManager的状态
			EappLogic.getInstance().saveMd5("");
			HiApplication.getInstance().postEvent(new GetAllEappEvent());
			// A false result from enqueue rolls the install back to state 0 and shows a toast.
			boolean result = getInstance().startDownload(newestEapp);
			if (!result) {
				// 下载失败则还原状态
				EappDownloadManager.getInstance().removeState(newestEapp.getAgentId());
				HiApplication.getInstance().postEvent(new ChangeStateEvent(newestEapp.getAgentId(), 0));
				HiApplication.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(HiApplication.context, R.string.download_eapp_fail, Toast.LENGTH_LONG).show();
					}
				});
			}
			break;
		case 3:
			// State 1 is posted first. If the package is already on the device the state moves
			// straight to 5. Otherwise the tracked state stays at 1 while the app's URL is opened.
			newestEapp.setState(1);
			EappDao.getInstance().saveEapp(newestEapp);
			EappDownloadManager.getInstance().setState(newestEapp.getAgentId(), newestEapp.getState());// 更新EappDownloadManager的状态
			EappLogic.getInstance().saveMd5("");
			HiApplication.getInstance().postEvent(new GetAllEappEvent());

			HiApplication.getInstance().postEvent(new ChangeStateEvent(newestEapp.getAgentId(), 1));
			if (isPackageInstalled(HiApplication.context, newestEapp.getPackageName())) {
				// 手机上已经安装对应的原生应用
				EappDao.getInstance().setEappState(newestEapp.getAgentId(), 5);
				EappDownloadManager.getInstance().setState(newestEapp.getAgentId(), 5);
				HiApplication.getInstance().postEvent(new ChangeStateEvent(newestEapp.getAgentId(), 5));
			} else {
				// 手机上没有对应的原生应用
				goToAppMarket(newestEapp.getUrl());
			}
			break;
		case 4:
			// 需要先下载安装包
			newestEapp.setState(1);
			EappDao.getInstance().saveEapp(newestEapp);
			EappDownloadManager.getInstance().setState(newestEapp.getAgentId(), newestEapp.getState());// 更新EappDownloadManager的状态
			EappLogic.getInstance().saveMd5("");
			HiApplication.getInstance().postEvent(new GetAllEappEvent());
			boolean result1 = getInstance().startDownload(newestEapp);
			if (!result1) {
				// 下载失败则还原状态
				EappDownloadManager.getInstance().removeState(newestEapp.getAgentId());
				HiApplication.getInstance().postEvent(new ChangeStateEvent(newestEapp.getAgentId(), 0));
				HiApplication.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(HiApplication.context, R.string.download_eapp_fail, Toast.LENGTH_LONG).show();
					}
				});
			}
			break;
		default:
			// Unknown types are never saved to the database. The state is reset to 0 and removed,
			// and the user is told the app is unsupported.
			EappDownloadManager.getInstance().setState(newestEapp.getAgentId(), 0);
			EappDownloadManager.getInstance().removeState(newestEapp.getAgentId());

			HiApplication.getInstance().postEvent(new ChangeStateEvent(newestEapp.getAgentId(), 0));
			HiApplication.getInstance().runOnMainThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(HiApplication.context, R.string.eapp_not_supported, Toast.LENGTH_LONG).show();
				}
			});
			break;
		}
	}

	/**
	 * 获取指定包名的应用程序是否安装在了设备上
	 *
	 * @param context     context
	 * @param packageName 包名
	 * @return true 安装 false 没有安装
	 */
	public boolean isPackageInstalled(Context context, String packageName) {
		// A null context or an empty package name gives false. Otherwise every installed package
		// is scanned and compared ignoring case, so "Com.X" matches "com.x".
		if (context != null && !TextUtils.isEmpty(packageName)) {
			List<PackageInfo> pInfos = context.getPackageManager().getInstalledPackages(0);
			for (int i = 0; i < pInfos.size(); i++) {
				PackageInfo pInfo = pInfos.get(i);
				if (pInfo.packageName.equalsIgnoreCase(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 文件下载
	 */
	public boolean startDownload(EappEntity entity) {
		// Returns true when the agent is no longer tracked. handleEappState then does not treat
		// this as a failed download and does not roll back.
		if (!EappDownloadManager.getInstance().hasState(entity.getAgentId())) {
			return true;
		}
		// The download URL comes from the stored row, not from the passed entity. A missing row
		// reports failure.
		final EappEntity dbEntity = (EappEntity) EappDao.getInstance().get(entity.getAgentId());
		if (dbEntity == null) {
			return false;
		}
		GroupDownloadTask task;
		if (entity.getAppType() == 2) {	// zip包下载，其他类型下载apk安装包
			// Each task is keyed by the agent id and tagged "eapp@<agentId>". For example, agent 7
			// of type 2 becomes tempDir/7.zip, while any other type becomes pluginDir/7.apk.
			task = new GroupDownloadTask<Long>(entity.getAgentId(),"eapp@" + entity.getAgentId(), dbEntity.getUrl(), entity.getAgentId() + ".zip", tempDir);
		} else {
			task = new GroupDownloadTask<Long>(entity.getAgentId(),"eapp@" + entity.getAgentId(), dbEntity.getUrl(), entity.getAgentId() + ".apk", pluginDir);
		}
		task.setListener(downloadListener);
		// The caller receives enqueue's result; false makes handleEappState roll back.
		return downloader.enqueue(task);
	}
	/**
	 * 取消文件下载
	 */
	public void cancelDownload(EappEntity entity) {
		// Cancels by the URL stored for this agent. If no row exists, nothing is cancelled.
		EappEntity dbEntity = (EappEntity) EappDao.getInstance().get(entity.getAgentId());
		if (dbEntity == null) {
			return;
		}

		final String url = dbEntity.getUrl();
		downloader.cancel(url);
	}
}
