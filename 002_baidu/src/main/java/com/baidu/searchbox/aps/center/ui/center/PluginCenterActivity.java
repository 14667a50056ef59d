/*
 * Shows the plugin center screen: a scrolling list split into an installed section and an
 * uninstalled section, built from plugin groups reported by PluginGroupManager plus extra items
 * supplied by the host's UICallback. A refresh computes both tables and both extra lists on a
 * worker thread. Then, on the main thread, it creates or updates cached PluginCenterListItemView
 * rows in mPluginListItemViewMap and re-adds them to mRoot under section headers. Main-looper
 * handlers registered with PluginCenterDataManager and PluginIconUpdateManager let background code
 * trigger a full refresh or patch one row's state, progress or icon by key. onCreate sets up the
 * views, handlers, listener and row map before onResume starts the first refresh, and onDestroy
 * detaches the listener, the handlers and every row's state listener.
 */
package com.baidu.searchbox.aps.center.ui.center;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.baidu.searchbox.aps.base.manager.PluginGroupManager;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager.PluginGroup;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;
import com.baidu.searchbox.aps.base.utils.CommonUtils;
import com.baidu.searchbox.aps.base.utils.ResourceUtils;
import com.baidu.searchbox.aps.center.callback.CenterCallbackController;
import com.baidu.searchbox.aps.center.callback.UICallback;
import com.baidu.searchbox.aps.center.callback.UICallback.CommonCmd;
import com.baidu.searchbox.aps.center.callback.UICallback.ListItem;
import com.baidu.searchbox.aps.center.callback.UICallback.PageType;
import com.baidu.searchbox.aps.center.init.manager.PluginInitManager;
import com.baidu.searchbox.aps.center.install.dependence.PluginStateManager;
import com.baidu.searchbox.aps.center.net.manager.PluginNetManager;
import com.baidu.searchbox.aps.center.net.manager.PluginNetManager.UpdateListener;
import com.baidu.searchbox.aps.center.ui.ActionBarBaseActivity;
import com.baidu.searchbox.aps.center.ui.ImageUtils;
import com.baidu.searchbox.aps.center.ui.PluginIconUpdateManager;
import com.baidu.searchbox.aps.center.ui.detail.PluginDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PluginCenterActivity extends ActionBarBaseActivity {

	/**
	 * Log tag, used only when BaseConfiger reports debug mode.
	 */
	private static final String TAG = "PluginCenterActivity";

	/**
	 * Prefix added to an extra item's id to form its map key, so extra rows never collide with
	 * plugin rows keyed by package name; an item with id "abc" is stored under "ex_abc".
	 */
	private static final String EX_TAG = "ex_";

	/** 用于指定打开插件中心后，弹出的焦点的位置 */
	public static final String FOCUS_EXTRA = "FOCUS";

	/**
	 * Container that refreshPluginList empties and refills with section headers and rows on every
	 * refresh.
	 */
	private LinearLayout mRoot;

	/**
	 * Intent whose FOCUS_EXTRA is still to be applied; set in onCreate and onNewIntent, and
	 * cleared once a downward scroll has been scheduled.
	 */
	private Intent mIntent;
	private ScrollView mScrollView;

	// 主线程的handler，用于更新
	private Handler mHandler;
	// 插件列表弹出项的view
	private Map<String, PluginCenterListItemView> mPluginListItemViewMap;
	// 用于刷新全部插件列表的Update监听器
	private UpdateListener mUpdateListener = new UpdateListener() {

		@Override
		public void onUpdated() {
			// refreshPluginListAsync does its own threading, so this callback may arrive on any
			// thread.
			refreshPluginListAsync();
		}

	};

	/**
	 * Unregisters all three handlers set in initHandler by setting them to null, so the managers
	 * no longer hold handlers that reach this activity's rows.
	 */
	private void clearHandler() {
		PluginCenterDataManager.getInstance(this).setRefreshPluginListHandler(
				null);
		PluginIconUpdateManager.getInstance(this).setRefreshCenterIconHandler(
				null);
		PluginCenterDataManager.getInstance(this)
				.setRefreshPluginListItemHandler(null);
	}

	/**
	 * Pairs with initListener so mUpdateListener is removed when the activity is destroyed.
	 */
	private void clearListener() {
		PluginNetManager.getInstance(this).removeUpdateListener(mUpdateListener);
	}

	/**
	 * Unregisters the state listener of every cached row, including rows not currently attached to
	 * mRoot, because the map keeps each row ever created until the activity ends.
	 */
	private void clearView() {
		synchronized (this) {
			Set<String> keys = mPluginListItemViewMap.keySet();
			if (keys != null) {
				for (String key : keys) {
					PluginCenterListItemView view = mPluginListItemViewMap
							.get(key);
					if (view != null) {
						view.unregisterStateListener();
					}
				}
			}
		}
	}

	/**
	 * Asks the host UICallback for extra installed items; returns null when no callback is set,
	 * which the refresh code treats like an empty list.
	 */
	private List<ListItem> getExtraInstalledList() {
		UICallback callback = CenterCallbackController.getInstance(this)
				.getUICallback();
		if (callback == null) {
			return null;
		}
		return callback.getExtraInstalledListItems(this);
	}

	/**
	 * Same as getExtraInstalledList, for items shown in the uninstalled section.
	 */
	private List<ListItem> getExtraUninstalledList() {
		UICallback callback = CenterCallbackController.getInstance(this)
				.getUICallback();
		if (callback == null) {
			return null;
		}
		return callback.getExtraUninstalledListItems(this);
	}

	/**
	 * Selects groups for the installed section. A key qualifies only if it is not filtered, its
	 * group is non-null, PluginInitManager reports it initialized, and its installPlugin exists
	 * and is enabled, visible and not marked for removal. Never returns null: an absent or empty
	 * group table yields an empty map. Runs on the refresh worker thread.
	 */
	private Map<String, PluginGroup> getInstalledList() {
		Map<String, PluginGroup> installedTable = new HashMap<String, PluginGroup>();
		Map<String, PluginGroup> table = PluginGroupManager
				.getAllPluginGroup(this);
		if (table == null) {
			return installedTable;
		}
		Set<String> keys = table.keySet();
		if (keys == null || keys.size() == 0) {
			return installedTable;
		}
		for (String key : keys) {
			if (inFilterList(key)) {
				continue;
			}
			PluginGroup group = table.get(key);
			if (group != null) {// 判断是否为空
				if (!PluginInitManager.getInstance(this).hasInited(key)) {
					continue;
				}
				if (group.installPlugin != null) {// 判断是否安装
					if (group.installPlugin.enable && group.installPlugin.visible
							&& !group.installPlugin.needRemove) {// 判断是否enable，是否visible，是否被移除
						if (BaseConfiger.isDebug()) {
							Log.d(TAG,"getInstalledList: " + group.installPlugin.toString());
						}
						installedTable.put(key, group);
					}
				}
			}
		}
		return installedTable;
	}

	/**
	 * Selects groups for the uninstalled section using the same filter and init checks. A group
	 * whose installPlugin is enabled and not marked for removal is skipped even when invisible, so
	 * such a group appears in neither section. Otherwise it qualifies through a usable
	 * downloadPlugin, checked first, or a usable updatePlugin.
	 */
	private Map<String, PluginGroup> getUninstalledList() {
		Map<String, PluginGroup> uninstalledTable = new HashMap<String, PluginGroup>();
		Map<String, PluginGroup> table = PluginGroupManager
				.getAllPluginGroup(this);
		if (table == null) {
			return uninstalledTable;
		}
		Set<String> keys = table.keySet();
		if (keys == null || keys.size() == 0) {
			return uninstalledTable;
		}
		for (String key : keys) {
			if (inFilterList(key)) {
				continue;
			}
			PluginGroup group = table.get(key);
			if (group != null) {
				if (!PluginInitManager.getInstance(this).hasInited(key)) {
					continue;
				}
				if (group.installPlugin != null) {// 判断是否安装
					if (group.installPlugin.enable && !group.installPlugin.needRemove) {
						continue;
					}
				}
				if (group.downloadPlugin != null) {// 判断是否没有下载
					// 判断是否enable，是否visible，是否被移除
					if (group.downloadPlugin.enable && group.downloadPlugin.visible
							&& !group.downloadPlugin.needRemove) {
						uninstalledTable.put(key, group);
						continue;
					}
				}
				if (group.updatePlugin != null) {// 判断是否为更新插件
					// 判断是否enable，是否visible，是否被移除
					if (group.updatePlugin.enable && group.updatePlugin.visible
							&& !group.updatePlugin.needRemove) {
						uninstalledTable.put(key, group);
						continue;
					}
				}
			}
		}
		return uninstalledTable;
	}

	/**
	 * Applies FOCUS_EXTRA after the rows have been re-added. The scroll is posted instead of run
	 * at once, so it runs after the current message, by which time the new rows can be laid out.
	 */
	private void handlePositionIntent() {
		if (mIntent == null) {
			return;
		}
		final int focus = mIntent.getIntExtra(FOCUS_EXTRA, View.FOCUS_UP);// 获取弹出的的焦点位置,没有就用上
		if (focus == View.FOCUS_DOWN) {
			new Handler().post(new Runnable() {

				@Override
				public void run() {
					if (mScrollView != null) {
						mScrollView.fullScroll(focus);
					}
				}

			});
			// Cleared only for FOCUS_DOWN, so later refreshes do not scroll again; any other value
			// leaves mIntent set but has no effect.
			mIntent = null;
		}
	}

	/**
	 * Returns true only when the host callback returns a filter set containing the key; an empty
	 * key, a missing callback or a null set all mean not filtered.
	 */
	private boolean inFilterList(String key) {
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		UICallback callback = CenterCallbackController.getInstance(this)
				.getUICallback();
		if (callback == null) {
			return false;
		}
		Set<String> filterList = callback.getFilterList();
		if (filterList != null) {
			return filterList.contains(key);
		} else {
			return false;
		}
	}

	/**
	 * Creates the handlers other components use to reach this screen. mHandler binds to the
	 * calling thread's looper, which is the main thread since this runs from onCreate. The other
	 * three use the main looper explicitly, so messages sent from background threads still touch
	 * views on the main thread.
	 */
	private void initHandler() {
		mHandler = new Handler();// 主线程handler
		Handler localHandler = new Handler(Looper.getMainLooper()) {// 非主线程改变ui的handler
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Message code 1 requests a full list rebuild; other codes are ignored.
				if (msg.what == 1) {
					refreshPluginListAsync();
				}

			}
		};
		PluginCenterDataManager.getInstance(this).setRefreshPluginListHandler(
				localHandler);

		Handler iconHandler = new Handler(Looper.getMainLooper()) {// 非主线程的更新icon的handler
			public void handleMessage(Message msg) {
				// Code 1 carries the package name in obj, and that row reloads its icon; an empty
				// name or any other code is ignored.
				if (msg.what == 1) {
					String packageName = (String) msg.obj;
					if (!TextUtils.isEmpty(packageName)) {
						refreshIcon(packageName);
					} else {
						return;
					}
				} else {
					return;
				}
			}
		};
		PluginIconUpdateManager.getInstance(this).setRefreshCenterIconHandler(
				iconHandler);

		Handler refresherHandler = new Handler(Looper.getMainLooper()) {// 用于更新列表项状态的handler
			public void handleMessage(Message msg) {
				// Codes 2 and 3 carry a package name in obj and progress as arg1 current and arg2
				// total, shown as paused or downloading. Code 4 sets the net state and code 5 the
				// installing state. An empty name or any other code is ignored.
				if (msg.what == 2) {
					String packageName = (String) msg.obj;
					if (!TextUtils.isEmpty(packageName)) {
						int cur = msg.arg1;
						int total = msg.arg2;
						refreshPauseState(packageName, cur, total);
					} else {
						return;
					}
				} else if (msg.what == 3) {
					String packageName = (String) msg.obj;
					if (!TextUtils.isEmpty(packageName)) {
						int cur = msg.arg1;
						int total = msg.arg2;
						refreshDownloadState(packageName, cur, total);
					} else {
						return;
					}
				} else if (msg.what == 4) {
					String packageName = (String) msg.obj;
					if (!TextUtils.isEmpty(packageName)) {
						refreshNetState(packageName);
					} else {
						return;
					}
				} else if (msg.what == 5) {
					String packageName = (String) msg.obj;
					if (!TextUtils.isEmpty(packageName)) {
						refreshInstallState(packageName);
					} else {
						return;
					}
				}
			}
		};
		PluginCenterDataManager.getInstance(this)
				.setRefreshPluginListItemHandler(refresherHandler);

	}

	/**
	 * Subscribes mUpdateListener so that each PluginNetManager update triggers a full refresh;
	 * clearListener removes it in onDestroy.
	 */
	private void initListener() {
		PluginNetManager.getInstance(this).addUpdateListener(mUpdateListener);
	}

	/**
	 * Needs setContentView to have run first, or findViewById finds nothing. The ids and the color
	 * come from the host app's resources through ResourceUtils.
	 */
	private void initView() {
		mRoot = (LinearLayout) findViewById(ResourceUtils
				.getHostIdId("aps_center_item_zone"));
		mRoot.setBackgroundColor(ResourceUtils
				.getHostColor("aps_center_actionbar_activity_layout_bg"));
		mScrollView=(ScrollView) findViewById(ResourceUtils.getHostIdId("aps_center_srollview"));
	}

	/**
	 * This and the other single-row refresh methods only touch rows already cached; a key with no
	 * row yet is skipped without effect.
	 */
	private void refreshDownloadState(String packageName, int cur, int total) {
		PluginCenterListItemView view = null;
		synchronized (this) {
			if (mPluginListItemViewMap.containsKey(packageName)) {
				view = mPluginListItemViewMap.get(packageName);
			}
		}
		if (view != null) {
			view.updateState(PluginCenterState.DOWNLOADING);
			view.updateProgress(cur, total);
		}
	}

	/**
	 * Installed extra items show OPEN when the item supplies an open listener and ENTER otherwise;
	 * uninstalled ones always show INSTALL. The item's click listeners were attached earlier by
	 * updatePluginListItemView.
	 */
	private void refreshExtraPluginListItemView(final ListItem item,
			PluginCenterListItemView view, boolean installed) {
		if (installed) {
			if (item.openListener != null) {
				view.updateState(PluginCenterState.OPEN);
			} else {
				view.updateState(PluginCenterState.ENTER);
			}
		} else {
			view.updateState(PluginCenterState.INSTALL);
		}
	}

	/**
	 * Reloads the row's icon, taking the URL from installPlugin first, then downloadPlugin, then
	 * updatePlugin. A row with no group, as for extra items, passes a null URL to
	 * ImageUtils.loadIcon.
	 */
	private void refreshIcon(String packageName) {
		PluginCenterListItemView view = null;
		synchronized (this) {
			if (mPluginListItemViewMap.containsKey(packageName)) {
				view = mPluginListItemViewMap.get(packageName);
			}
		}
		if (view != null) {
			PluginGroup group = view.getGroup();
			String iconUrl = null;
			if (group != null) {
				if (group.installPlugin != null) {
					iconUrl = group.installPlugin.iconUrl;
				} else if (group.downloadPlugin != null) {
					iconUrl = group.downloadPlugin.iconUrl;
				} else if (group.updatePlugin != null) {
					iconUrl = group.updatePlugin.iconUrl;
				}
			}
			view.updateIcon(ImageUtils.loadIcon(this, iconUrl, packageName));
		}
	}

	private void refreshInstallState(String packageName) {
		PluginCenterListItemView view = null;
		synchronized (this) {
			if (mPluginListItemViewMap.containsKey(packageName)) {
				view = mPluginListItemViewMap.get(packageName);
			}
		}
		if (view != null) {
			view.updateState(PluginCenterState.INSTALLING);
		}
	}

	private void refreshNetState(String packageName) {
		PluginCenterListItemView view = null;
		synchronized (this) {
			if (mPluginListItemViewMap.containsKey(packageName)) {
				view = mPluginListItemViewMap.get(packageName);
			}
		}
		if (view != null) {
			view.updateState(PluginCenterState.NET);
		}
	}

	private void refreshPauseState(String packageName, int cur, int total) {
		PluginCenterListItemView view = null;
		synchronized (this) {
			if (mPluginListItemViewMap.containsKey(packageName)) {
				view = mPluginListItemViewMap.get(packageName);
			}
		}
		if (view != null) {
			view.updateState(PluginCenterState.PAUSE);
			view.updateProgress(cur, total);
		}
	}

	/**
	 * Rebuilds the visible list from cached rows only, so rows missing from the map are not shown.
	 * removeAllViews detaches each cached row before it is re-added, since a view can have only
	 * one parent. A section header is added only when its table or extra list is non-empty, and
	 * rows follow HashMap iteration order, which is unsorted.
	 */
	private void refreshPluginList(Map<String, PluginGroup> installedTable,
			Map<String, PluginGroup> uninstalledTable,
			List<ListItem> extraInstalledList,
			List<ListItem> extraUninstalledList) {
		mRoot.removeAllViews();
		if ((installedTable != null && installedTable.size() > 0)
				|| (extraInstalledList != null && extraInstalledList.size() > 0)) {
			PluginCategoryView categoryView = new PluginCategoryView(this);
			categoryView.setTitle(getResources().getString(
					ResourceUtils.getHostStringId("aps_center_plugin_category_installed")));
			mRoot.addView(categoryView);
			if (installedTable != null) {
				Set<String> keys = installedTable.keySet();
				for (String key : keys) {
					PluginCenterListItemView view = null;
					synchronized (this) {
						if (mPluginListItemViewMap.containsKey(key)) {
							view = mPluginListItemViewMap.get(key);
						}
					}
					if (view != null) {
						mRoot.addView(view);
						refreshPluginListItemView(key, view);
					}
				}
			}

			if (extraInstalledList != null) {
				for (final ListItem item : extraInstalledList) {
					String fullId = EX_TAG + item.getId();
					PluginCenterListItemView view = null;
					synchronized (this) {
						if (mPluginListItemViewMap.containsKey(fullId)) {
							view = mPluginListItemViewMap.get(fullId);
						}
					}
					if (view != null) {
						mRoot.addView(view);
						refreshExtraPluginListItemView(item, view, true);
					}
				}
			}
		}

		if ((uninstalledTable != null && uninstalledTable.size() > 0)
				|| (extraUninstalledList != null && extraUninstalledList.size() > 0)) {
			PluginCategoryView categoryView = new PluginCategoryView(this);
			categoryView.setTitle(getResources().getString(
					ResourceUtils.getHostStringId("aps_center_plugin_category_uninstalled")));
			mRoot.addView(categoryView);

			if (uninstalledTable != null) {
				Set<String> keys = uninstalledTable.keySet();
				for (String key : keys) {
					PluginCenterListItemView view = null;
					synchronized (this) {
						if (mPluginListItemViewMap.containsKey(key)) {
							view = mPluginListItemViewMap.get(key);
						}
					}
					if (view != null) {
						mRoot.addView(view);
						refreshPluginListItemView(key, view);
					}
				}
			}

			if (extraUninstalledList != null) {
				for (ListItem item : extraUninstalledList) {
					String fullId = EX_TAG + item.getId();
					PluginCenterListItemView view = null;
					synchronized (this) {
						if (mPluginListItemViewMap.containsKey(fullId)) {
							view = mPluginListItemViewMap.get(fullId);
						}
					}
					if (view != null) {
						mRoot.addView(view);
						refreshExtraPluginListItemView(item, view, false);
					}
				}
			}
		}
	}

	/**
	 * Builds both plugin tables and the extra item lists on a worker thread, then posts to
	 * mHandler so that the cached item views are created or updated and the view tree is rebuilt
	 * only on the main thread. Each call starts a new thread, so calls from onResume, the update listener
	 * and the list handler can overlap.
	 */
	private void refreshPluginListAsync() {
		CommonUtils.newThread(new Runnable() {

			@Override
			public void run() {
				final Map<String, PluginGroup> installedTable = getInstalledList();
				final Map<String, PluginGroup> uninstalledTable = getUninstalledList();

				final List<ListItem> nExtraInstalledList = getExtraInstalledList();
				final List<ListItem> nExtraUninstalledList = getExtraUninstalledList();
				// Views may be changed only on the main thread, so the results are handed to
				// mHandler; the locals are final so the Runnable can capture them.
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Rows are created or updated in the map first, because refreshPluginList
						// only looks them up.
						updatePluginListItemView(installedTable, true);
						updatePluginListItemView(uninstalledTable, false);
						updatePluginListItemView(nExtraInstalledList, true);
						updatePluginListItemView(nExtraUninstalledList, false);
						refreshPluginList(installedTable, uninstalledTable,
								nExtraInstalledList, nExtraUninstalledList);
						// Runs after the rows are added, so a downward scroll targets the new
						// content.
						handlePositionIntent();
					}

				});
			}

		}, "refreshPluginListAsync").start();
	}

	/**
	 * Maps the code from PluginStateManager to a row state: 1 gives INSTALL, 3 gives UPDATE, and 2
	 * gives OPEN or ENTER depending on whether an open listener is set. 10 or 20 give DOWNLOADING,
	 * 12 or 22 give PAUSE, 11 or 21 give INSTALLING, and any other value gives NET. For example, a
	 * code of 21 shows INSTALLING.
	 */
	private void refreshPluginListItemView(String key,
			PluginCenterListItemView view) {
		int defaultState = PluginStateManager.getInstance(this).getDefaultState(
				key);
		if (defaultState == 1) {
			view.updateState(PluginCenterState.INSTALL);
		} else if (defaultState == 3) {
			view.updateState(PluginCenterState.UPDATE);
		} else if (defaultState == 2) {
			if (view.hasOpenListener()) {
				view.updateState(PluginCenterState.OPEN);
			} else {
				view.updateState(PluginCenterState.ENTER);
			}
		} else if (defaultState == 10 || defaultState == 20) {
			view.updateState(PluginCenterState.DOWNLOADING);
		} else if (defaultState == 12 || defaultState == 22) {
			view.updateState(PluginCenterState.PAUSE);
		} else if (defaultState == 11 || defaultState == 21) {
			view.updateState(PluginCenterState.INSTALLING);
		} else {
			view.updateState(PluginCenterState.NET);
		}
	}

	/**
	 * Creates or reuses the row for an extra item under its ex_ key; a new row registers its state
	 * listener once. Each of the three listeners is set or cleared on every call, so a reused row
	 * never keeps a listener the item no longer supplies. The group is null because extra items
	 * have no PluginGroup.
	 */
	private void updatePluginListItemView(final ListItem item, boolean installed) {
		String fullId = EX_TAG + item.getId();
		PluginCenterListItemView view = null;
		synchronized (this) {
			if (mPluginListItemViewMap.containsKey(fullId)) {
				view = mPluginListItemViewMap.get(fullId);
			}
			if (view == null) {
				view = new PluginCenterListItemView(this, fullId);
				view.registerStateListener();
				mPluginListItemViewMap.put(fullId, view);
			}
		}
		view.setGroup(null);
		if (item.enterListener != null) {
			view.setEnterClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					item.enterListener.onClick();
				}
			});
		} else {
			view.setEnterClickListener(null);
		}

		if (item.openListener != null) {
			view.setOpenClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					item.openListener.onClick();
				}
			});
		} else {
			view.setOpenClickListener(null);
		}

		if (item.installListener != null) {
			view.setInstallClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					item.installListener.onClick();
				}
			});
		} else {
			view.setInstallClickListener(null);
		}
		view.setColor(installed);
		view.setTitle(item.name);
		view.setIcon(item.icon);
	}

	/**
	 * Creates or reuses the row for a real plugin, keyed by package name. Tapping the row opens
	 * PluginDetailActivity for that package. An open action is attached only for installed groups
	 * whose default command, parsed by the callback from the install plugin's command list, names
	 * this same package; otherwise the open listener is cleared. Title and icon URL come from
	 * installPlugin, then downloadPlugin, then updatePlugin.
	 */
	private void updatePluginListItemView(final String packageName,
			final PluginGroup group, boolean installed) {
		PluginCenterListItemView view = null;
		synchronized (this) {
			if (mPluginListItemViewMap.containsKey(packageName)) {
				view = mPluginListItemViewMap.get(packageName);
			}
			if (view == null) {
				view = new PluginCenterListItemView(this, packageName);
				view.registerStateListener();
				mPluginListItemViewMap.put(packageName, view);
			}
		}
		view.setGroup(group);
		view.setEnterClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PluginCenterActivity.this,
						PluginDetailActivity.class);
				intent.putExtra("package_name", packageName);
				CommonUtils.startActivitySafely(PluginCenterActivity.this, intent);
				// 设置动画
				final int enterAnim = CenterCallbackController.getInstance(PluginCenterActivity.this).getUICallback().getStartEnterAnim(PluginCenterActivity.this);
				final int exitAnim = CenterCallbackController.getInstance(PluginCenterActivity.this).getUICallback().getStartExitAnim(PluginCenterActivity.this);
				// Called right after startActivity so the host's animations replace the default
				// transition for that start.
				overridePendingTransition(enterAnim, exitAnim);
			}
		});
		CommonCmd.OnClickListener defaultListener = null;
		if (installed && group.installPlugin != null) {
			UICallback callback = CenterCallbackController.getInstance(this)
					.getUICallback();
			if (callback != null) {
				CommonCmd defaultCmd = callback.parseDefaultCmd(this,
						packageName, group.installPlugin.cmdList);
				if (defaultCmd != null) {
					if (TextUtils.equals(defaultCmd.getPackageName(),
							packageName)) {
						defaultListener = defaultCmd.listener;
					}
				}
			}
		}
		if (defaultListener != null) {
			final CommonCmd.OnClickListener nListener = defaultListener;
			view.setOpenClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					nListener.onClick();
				}
			});
		} else {
			view.setOpenClickListener(null);
		}

		view.setInstallClickListener(null);
		view.setColor(installed);
		String title = null;
		String iconUrl = null;
		if (group.installPlugin != null) {
			title = group.installPlugin.name;
			iconUrl = group.installPlugin.iconUrl;
		} else if (group.downloadPlugin != null) {
			title = group.downloadPlugin.name;
			iconUrl = group.downloadPlugin.iconUrl;
		} else if (group.updatePlugin != null) {
			title = group.updatePlugin.name;
			iconUrl = group.updatePlugin.iconUrl;
		}
		view.setTitle(title);
		view.setIcon(ImageUtils.loadIcon(this, iconUrl, packageName));
	}

	/**
	 * A null or empty list does nothing, and null items are skipped.
	 */
	private void updatePluginListItemView(List<ListItem> list, boolean installed) {
		if (list == null || list.size() == 0) {
			return;
		}
		for (ListItem item : list) {
			if (item == null) {
				continue;
			}
			updatePluginListItemView(item, installed);
		}
	}

	/**
	 * Skips empty keys and null groups, so neither produces a row.
	 */
	private void updatePluginListItemView(
			Map<String, PluginGroup> pluginListTable, boolean installed) {
		if (pluginListTable == null || pluginListTable.size() == 0) {
			return;
		}
		Set<String> keys = pluginListTable.keySet();
		if (keys == null) {
			return;
		}
		for (String key : keys) {
			if (TextUtils.isEmpty(key)) {
				continue;
			}
			PluginGroup group = pluginListTable.get(key);
			if (group == null) {
				continue;
			}
			updatePluginListItemView(key, group, installed);
		}
	}

	/**
	 * overridePendingTransition runs before super.onCreate so the opening uses the host's
	 * animations. The content view must be set before initView, and the row map is created here,
	 * before onResume starts the first refresh.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置进入动画
		final int enterAnim = CenterCallbackController.getInstance(this).getUICallback().getStartEnterAnim(this);
		final int exitAnim = CenterCallbackController.getInstance(this).getUICallback().getStartExitAnim(this);
		overridePendingTransition(enterAnim, exitAnim);
		super.onCreate(savedInstanceState);
		// call the callback
		CenterCallbackController.getInstance(this).getUICallback()
				.onActivityCreated(this, savedInstanceState,
						new PageType(1, null));
		setContentView(ResourceUtils
				.getHostLayoutId("aps_center_plugin_center_main"));
		setCenterTitle(ResourceUtils.getHostStringId("aps_center_plugin_center_title"));
		initView();
		initHandler();
		initListener();

		mPluginListItemViewMap = new HashMap<String, PluginCenterListItemView>();
		PluginIconUpdateManager.getInstance(this).clearRecord();

		mIntent = getIntent();
	}

	/**
	 * Detaches what onCreate attached: the update listener, the three handlers and each cached
	 * row's state listener.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// call the callback
		CenterCallbackController.getInstance(this).getUICallback()
				.onActivityDestroyed(this, new PageType(1, null));
		clearListener();
		clearHandler();
		clearView();
	}

	/**
	 * Stores the new intent so the refresh run from the following onResume applies its
	 * FOCUS_EXTRA; a null intent closes the screen.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mIntent = intent;
		if (intent == null) {
			finish();
		}
	}

	/**
	 * Each lifecycle hook forwards to the host UICallback with the same PageType for this screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// call the callback
		CenterCallbackController.getInstance(this).getUICallback()
				.onActivityPaused(this, new PageType(1, null));
	}

	/**
	 * Rebuilds the list each time the screen comes to the front, so state changes made elsewhere
	 * show on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// call the callback
		CenterCallbackController.getInstance(this).getUICallback()
				.onActivityResumed(this, new PageType(1, null));
		refreshPluginListAsync();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// call the callback
		CenterCallbackController
				.getInstance(this)
				.getUICallback()
				.onActivitySaveInstanceState(this, outState,
						new PageType(1, null));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// call the callback
		CenterCallbackController.getInstance(this).getUICallback()
				.onActivityStarted(this, new PageType(1, null));
	}

	@Override
	protected void onStop() {
		super.onStop();
		// call the callback
		CenterCallbackController.getInstance(this).getUICallback()
				.onActivityStopped(this, new PageType(1, null));
	}

}
