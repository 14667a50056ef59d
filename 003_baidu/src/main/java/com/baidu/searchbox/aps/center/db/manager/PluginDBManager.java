/*
 * Reconciles the stored plugin rows of one package when a lifecycle event arrives: preset scan,
 * server data, install start and finish, uninstall, import, control rules, reset or a minimum
 * version. Many handlers load the package's PluginGroup, walk its install, download and update
 * entries in that order while carrying the highest usable version in versionLast, delete rows that
 * could conflict, and re-add one winning entry under a chosen type. An entry counts as usable only
 * when it is neither broken nor needRemove. Every public handler runs under synchronized(this) on
 * the single shared instance, so these read-delete-add sequences do not interleave with each
 * other.
 */
package com.baidu.searchbox.aps.center.db.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.searchbox.aps.base.Plugin;
import com.baidu.searchbox.aps.base.db.PluginControl;
import com.baidu.searchbox.aps.base.manager.PluginGroupManager;
import com.baidu.searchbox.aps.base.utils.BaseConfiger;

import java.util.Set;

public class PluginDBManager {
    private static final String TAG = "PluginDBManager";

    // Plugin types: 1 = install, 2 = download, 3 = update
    private Context mAppContext;
    private static PluginDBManager sInstance;

    private PluginDBManager(Context context) {
        mAppContext = context.getApplicationContext();
    }

    /**
     * Creates the instance once under the class lock; the context passed on later calls is
     * ignored, and all callers share the instance lock the handlers use.
     */
    public static PluginDBManager getInstance(Context context) {
        synchronized (PluginDBManager.class) {
            if (sInstance == null) {
                sInstance = new PluginDBManager(context);
            }
            return sInstance;
        }
    }

    /**
     * The preset becomes the type-1 row unless the stored install is newer; download and update
     * rows are then always deleted, and the newest usable one beating the kept version returns as
     * type 3. Example: preset 5, install 6, download 7, update 6 keeps install 6, deletes both
     * rows and re-adds the download as type 3.
     */
    private void handlePresetInstalled(Plugin fetchedPresetPlugin) {
        //preset installed:=======================
        //-> update or add preset info.
        //-> delete download or update info in case conflict with preset.

        PluginGroupManager.PluginGroup group = PluginGroupManager.getPluginGroup(mAppContext, fetchedPresetPlugin.getPackageName());
        Plugin updatePlugin = null;
        // The preset is normalised to a clean install entry before either the insert or the
        // overwrite below.
        fetchedPresetPlugin.type = 1;
        fetchedPresetPlugin.broken = false;
        fetchedPresetPlugin.needRemove = false;
        long versionLast = fetchedPresetPlugin.version;
        if (group.installPlugin == null) {
            PluginControl.getInstance(mAppContext).addPlugin(fetchedPresetPlugin, true);
        } else {
            //保证preset包可以直接升级installPlugin包
            if (fetchedPresetPlugin.version >= group.installPlugin.version) {
                PluginControl.getInstance(mAppContext).updatePlugin(fetchedPresetPlugin, true);
            } else {
                // A newer stored install is kept, and its version becomes the bar the download and
                // update entries must beat.
                versionLast = group.installPlugin.version;
            }
        }
        // The download row is deleted whether or not it wins; a winner is re-added later only as
        // an update row.
        if (group.downloadPlugin != null) {
            PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(fetchedPresetPlugin.getPackageName(), 2, true);
            if(versionLast < group.downloadPlugin.version && !group.downloadPlugin.broken && !group.downloadPlugin.needRemove) {
                versionLast = group.downloadPlugin.version;
                updatePlugin = group.downloadPlugin;
            }
        }
        // Checked after the download, so an update entry must also beat a winning download's
        // version.
        if (group.updatePlugin != null) {
            PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(fetchedPresetPlugin.getPackageName(), 3, true);
            if(versionLast < group.updatePlugin.version && !group.updatePlugin.broken && !group.updatePlugin.needRemove) {
                //noinspection UnusedAssignment
                versionLast = group.updatePlugin.version;
                updatePlugin = group.updatePlugin;
            }
        }
        if (updatePlugin != null) {
            updatePlugin.type = 3;
            updatePlugin.broken = false;
            updatePlugin.needRemove = false;
            PluginControl.getInstance(mAppContext).addPlugin(updatePlugin, true);
        }

    }

    /**
     * The preset becomes the type-3 candidate when there is no usable install or it is newer than
     * the install; at an equal version it overwrites the install row instead, and at a lower one
     * the install version becomes the bar. Example: install 4, preset 6, download 5 deletes the
     * download row and stores the preset as type 3.
     */
    private void handlePresetNotInstalled(Plugin fetchedPresetPlugin) {
        //preset not installed:=======================
        //-> delete download in case conflict with preset.
        //-> delete update in case conflict with preset.
        PluginGroupManager.PluginGroup group = PluginGroupManager.getPluginGroup(mAppContext, fetchedPresetPlugin.getPackageName());
        Plugin updatePlugin = null;
        long versionLast = fetchedPresetPlugin.version;
        // A broken or needRemove install is ignored, so versionLast stays at the preset's version.
        if (group.installPlugin == null || group.installPlugin.broken || group.installPlugin.needRemove) {
            updatePlugin = fetchedPresetPlugin;
        } else {
            if (versionLast < group.installPlugin.version) {
                versionLast = group.installPlugin.version;
            } else if (versionLast == group.installPlugin.version) {
                //use preset
                fetchedPresetPlugin.type = 1;
                fetchedPresetPlugin.broken = false;
                fetchedPresetPlugin.needRemove = false;
                PluginControl.getInstance(mAppContext).updatePlugin(fetchedPresetPlugin, true);
            } else {
                //user update
                updatePlugin = fetchedPresetPlugin;
            }
        }
        if (group.downloadPlugin != null) {
            PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(fetchedPresetPlugin.getPackageName(), 2, true);
            if(versionLast < group.downloadPlugin.version && !group.downloadPlugin.broken && !group.downloadPlugin.needRemove) {
                versionLast = group.downloadPlugin.version;
                updatePlugin = group.downloadPlugin;
            }
        }
        if (group.updatePlugin != null) {
            PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(fetchedPresetPlugin.getPackageName(), 3, true);
            if(versionLast < group.updatePlugin.version && !group.updatePlugin.broken && !group.updatePlugin.needRemove) {
                //noinspection UnusedAssignment
                versionLast = group.updatePlugin.version;
                updatePlugin = group.updatePlugin;
            }
        }
        // The candidate may be the preset object itself; its type and flags are overwritten here
        // before it is added.
        if (updatePlugin != null) {
            updatePlugin.type = 3;
            updatePlugin.broken = false;
            updatePlugin.needRemove = false;
            PluginControl.getInstance(mAppContext).addPlugin(updatePlugin, true);
        }
    }

    /**
     * 当安装前，调用此方法处理下载表及安装表信息
     */
    public void handleInstallStart(String packageName) {
        // The download entry is always deleted and re-added as type 2, keeping its broken and
        // needRemove flags. An update entry replaces it only when no download exists and the
        // update is newer than any usable install; with a download present, the update row
        // survives only when newer, not broken and not needRemove. Example: install 5, download 7,
        // update 9 keeps the update row and re-adds the download.
        synchronized (this) {
            if(BaseConfiger.isDebug()) {
                Log.d(TAG, "handleInstallStart: packageName=" + packageName);
            }
            //判断逻辑顺序：安装->下载->更新
            PluginGroupManager.PluginGroup group = PluginGroupManager.getPluginGroup(mAppContext, packageName);
            Plugin installPlugin = null;
            // -1 stands for no usable install, so any non-negative download or update version
            // beats it.
            long versionLast = -1;
            if (group.installPlugin != null && !group.installPlugin.broken && !group.installPlugin.needRemove) {
                versionLast = group.installPlugin.version;
            }
            if (group.downloadPlugin != null) {
                if (BaseConfiger.isDebug()) {
                    Log.d(TAG, "handleInstallStart: downloadPlugin != null");
                }
                PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 2, true);
                installPlugin = group.downloadPlugin;
                // This only raises the bar for the update check; the download is chosen as
                // installPlugin regardless.
                if (versionLast < group.downloadPlugin.version && !group.downloadPlugin.broken && !group.downloadPlugin.needRemove) {
                    versionLast = group.downloadPlugin.version;
                }
            }
            if (group.updatePlugin != null) {
                if (BaseConfiger.isDebug()) {
                    Log.d(TAG, "handleInstallStart: updatePlugin != null");
                }
                if (installPlugin == null) {
                    PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 3, true);
                    //若版本更新，则改用更新表中的插件；更新表数据总会被删除
                    if(versionLast < group.updatePlugin.version && !group.updatePlugin.broken && !group.updatePlugin.needRemove) {
                        installPlugin = group.updatePlugin;
                    }
                } else {
                    if(versionLast < group.updatePlugin.version && !group.updatePlugin.broken) {
                        if(group.updatePlugin.needRemove) {
                            PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 3, true);
                        }
                    } else {
                        PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 3, true);
                    }
                }
            }
            // Forced to type 2 here, unlike the other handlers, which re-add winners as type 3.
            if (installPlugin != null) {
                installPlugin.type = 2;
                PluginControl.getInstance(mAppContext).addPlugin(installPlugin, true);
            }
        }
    }

    /**
     * 调用此方法处理安装成功后的下载及安装表
     */
    public void handleInstalled(String packageName) {
        // A download entry must exist; in debug builds its absence throws, otherwise nothing
        // happens. The old usable install row is deleted but kept as a candidate, and whichever of
        // old install and update entry is highest, unless the download is newer, is re-added as
        // type 3. Example: install 5, download 4, no update re-adds version 5 as an update row.
        synchronized (this) {
            PluginGroupManager.PluginGroup group = PluginGroupManager.getPluginGroup(mAppContext, packageName);
            if (group.downloadPlugin == null) {
                if (BaseConfiger.isDebug()) {
                    throw new RuntimeException("Handle installed db manager error: no download!");
                }
                return;
            }

            //判断逻辑顺序：安装->下载->更新
            Plugin installPlugin = null;
            long versionLast = -1;

            if(group.installPlugin != null && !group.installPlugin.broken && !group.installPlugin.needRemove) {
                //删除旧的install记录
                PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 1, true);
                versionLast = group.installPlugin.version;
                installPlugin = group.installPlugin;
            }
            // Always true after the early return above, so the type change happens even for a
            // broken or older download.
            if (group.downloadPlugin != null) {
                //升级type，使其按install来进行安装
                PluginControl.getInstance(mAppContext).updatePluginType(packageName, 1, 2, true);
                if (versionLast < group.downloadPlugin.version && !group.downloadPlugin.broken && !group.downloadPlugin.needRemove) {
                    versionLast = group.downloadPlugin.version;
                    // A newer download drops the old install entirely, since its row was already
                    // deleted.
                    installPlugin = null;
                }
            }
            if (group.updatePlugin != null) {
                PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 3, true);
                if (versionLast < group.updatePlugin.version && !group.updatePlugin.broken && !group.updatePlugin.needRemove) {
                    //noinspection UnusedAssignment
                    versionLast = group.updatePlugin.version;
                    installPlugin = group.updatePlugin;
                }
            }
            if (installPlugin != null) {
                installPlugin.type = 3;
                installPlugin.broken = false;
                installPlugin.needRemove = false;
                PluginControl.getInstance(mAppContext).addPlugin(installPlugin, true);
            }
        }
    }

    /**
     * 卸载后调用此方法处理下载及安装表
     */
    public void handleUninstalled(String packageName, boolean slient) {
        // Stops when there is no install row or it is already flagged needRemove. A silent
        // uninstall deletes the install row; otherwise the row is flagged needRemove and saved. A
        // non-broken old install then becomes a type-3 candidate unless a usable download or the
        // update entry is newer.
        synchronized (this) {
            PluginGroupManager.PluginGroup group = PluginGroupManager.getPluginGroup(mAppContext, packageName);
            if(group.installPlugin == null || group.installPlugin.needRemove) {
                return;
            }
            //判断逻辑顺序：安装->下载->更新
            Plugin installPlugin = null;
            long versionLast = -1;
            if(group.installPlugin != null) {
                if(slient) {
                    PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 1, true);
                } else {
                    // The flag is saved before the same object may be chosen below, where
                    // needRemove is reset and its type set to 3 before it is added.
                    group.installPlugin.needRemove = true;
                    PluginControl.getInstance(mAppContext).updatePlugin(group.installPlugin, true);
                }
                if(!group.installPlugin.broken) {
                    versionLast = group.installPlugin.version;
                    installPlugin = group.installPlugin;
                }
            }
            // A newer usable download only clears the candidate; its row is not deleted here.
            if(group.downloadPlugin != null && !group.downloadPlugin.needRemove && !group.downloadPlugin.broken
                    && versionLast < group.downloadPlugin.version) {
                versionLast = group.downloadPlugin.version;
                installPlugin = null;
            }
            if (group.updatePlugin != null) {
                PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 3, true);
                if (versionLast < group.updatePlugin.version && !group.updatePlugin.broken && !group.updatePlugin.needRemove) {
                    //noinspection UnusedAssignment
                    versionLast = group.updatePlugin.version;
                    installPlugin = group.updatePlugin;
                }
            }
            if (installPlugin != null) {
                installPlugin.type = 3;
                installPlugin.broken = false;
                installPlugin.needRemove = false;
                PluginControl.getInstance(mAppContext).addPlugin(installPlugin, true);
            }
        }
    }

    /**
     * import or extract处理
     */
    public void handleImport(Plugin importPlugin) {
        // The import becomes the clean type-1 row regardless of version, inserted or overwritten;
        // download and update rows are then deleted and not re-added. Null input or an empty
        // package name does nothing.
        synchronized (this) {
            if(importPlugin == null || TextUtils.isEmpty(importPlugin.getPackageName())) {
                return;
            }
            PluginGroupManager.PluginGroup group = PluginGroupManager.getPluginGroup(mAppContext, importPlugin.getPackageName());
            importPlugin.type = 1;
            importPlugin.broken = false;
            importPlugin.needRemove = false;
            if (group.installPlugin == null) {
                PluginControl.getInstance(mAppContext).addPlugin(importPlugin, true);
            } else {
                PluginControl.getInstance(mAppContext).updatePlugin(importPlugin, true);
            }
            //将下载和更新表中的数据删除
            if (group.downloadPlugin != null) {
                PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(importPlugin.getPackageName(), 2, true);
            }
            if (group.updatePlugin != null) {
                PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(importPlugin.getPackageName(), 3, true);
            }
        }
    }

    public void handleNet(Plugin addData) {
        synchronized (this) {
            if(BaseConfiger.isDebug() && addData != null) {
                Log.d(TAG, "handleNet: " + addData.toString());
            }
            //更新属性值
            PluginControl.getInstance(mAppContext).updatePluginCommonValue(addData, true);
            // Common values are written before this check, so broken, needRemove or disabled data
            // still updates them but adds no row.
            if (addData.broken || addData.needRemove || !addData.enable) {
                return;
            }
            //插入信息
            PluginGroupManager.PluginGroup group = PluginGroupManager.getPluginGroup(mAppContext, addData.getPackageName());
            Plugin updatePlugin = null;
            long versionLast = addData.version;
            // No usable install or a higher data version makes the data the type-3 candidate; a
            // lower one raises the bar; an equal version overwrites the install row only when its
            // updateVersion is higher, never making a candidate. Example: install 5 with
            // updateVersion 1 and data 5 with updateVersion 2 rewrites the install row.
            if (group.installPlugin == null || group.installPlugin.broken || group.installPlugin.needRemove) {
                updatePlugin = addData;
            } else {
                //版本号如果大于install表，则直接升级到update表
                //版本号如果等于install表，则update表没必要添加
                //版本号如果小于等于dl表，update表没必要添加
                if (versionLast < group.installPlugin.version) {
                    versionLast = group.installPlugin.version;
                } else if (versionLast == group.installPlugin.version) {
                    if (group.installPlugin.updateVersion < addData.updateVersion) {
                        //update to install
                        addData.type = 1;
                        addData.broken = false;
                        addData.needRemove = false;
                        PluginControl.getInstance(mAppContext).updatePlugin(addData, true);
                    }
                } else {
                    updatePlugin = addData;
                }
            }
            // Uses <=, so a usable download at the same version also clears the candidate; the
            // download row is not deleted. Example: install 5, data 7, download 7 leaves no
            // candidate.
            if(group.downloadPlugin != null && versionLast <= group.downloadPlugin.version && !group.downloadPlugin.broken && !group.downloadPlugin.needRemove) {
                versionLast = group.downloadPlugin.version;
                updatePlugin = null;
            }

            if (group.updatePlugin != null) {
                //先删除update表中的内容
                PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(addData.getPackageName(), 3, true);
                // The existing update row wins only when strictly newer; otherwise it is replaced
                // by the data or by nothing.
                if (versionLast < group.updatePlugin.version && !group.updatePlugin.broken && !group.updatePlugin.needRemove) {
                    //noinspection UnusedAssignment
                    versionLast = group.updatePlugin.version;
                    updatePlugin = group.updatePlugin;
                }
            }
            //统一添加
            if (updatePlugin != null) {
                updatePlugin.type = 3;
                updatePlugin.broken = false;
                updatePlugin.needRemove = false;
                PluginControl.getInstance(mAppContext).addPlugin(updatePlugin, true);
            }
        }
    }

    /**
     * preset 从本地读取信息
     */
    public void handlePreset(boolean fetchedPresetPluginInstalled, Plugin fetchedPresetPlugin) {
        // Both helpers run under this lock; the installed flag picks how the preset is reconciled.
        synchronized (this) {
            PluginControl.getInstance(mAppContext).updatePluginCommonValue(fetchedPresetPlugin, true);
            if (fetchedPresetPlugin.broken || fetchedPresetPlugin.needRemove) {
                return;
            }
            if(fetchedPresetPluginInstalled) {
                handlePresetInstalled(fetchedPresetPlugin);
            } else {
                handlePresetNotInstalled(fetchedPresetPlugin);
            }
        }
    }

    /**
     * Install and download rows get enable from disableVersions and become broken when a
     * non-negative forceVersion differs or the version is below minVersion; broken is never
     * cleared here. A matching update row is deleted instead. Example: forceVersion -1, minVersion
     * 6 marks a version 5 install broken and leaves version 7 alone.
     */
    public void handleControl(String packageName, Set<Long> disableVersions, long minVersion, long forceVersion) {
        synchronized (this) {
            if(BaseConfiger.isDebug()) {
                Log.d(TAG, "handleControl: packageName="+packageName + ", minVersion="+minVersion + ", forceVersion="+forceVersion);
                for(Long version : disableVersions) {
                    Log.d(TAG, "handleControl: disableSet[i]=" + version);
                }
            }
            PluginGroupManager.PluginGroup group = PluginGroupManager.getPluginGroup(mAppContext, packageName);

            // -1 disables every version
            boolean disableAll = disableVersions.contains(-1L);
            if(group.installPlugin != null) {
                //enable设置
                if(disableAll || disableVersions.contains(group.installPlugin.version)) {
                    group.installPlugin.enable = false;
                } else {
                    // A version absent from the set is re-enabled, so each call replaces earlier
                    // disable rules.
                    group.installPlugin.enable = true;
                }
                //broken设置
                if((forceVersion >= 0 && group.installPlugin.version != forceVersion) || group.installPlugin.version < minVersion) {
                    group.installPlugin.broken = true;
                }
                if(BaseConfiger.isDebug()) {
                    Log.d(TAG, "handleControl: install -> " + group.installPlugin.toString());
                }
                PluginControl.getInstance(mAppContext).updatePlugin(group.installPlugin, true);
            }
            if(group.downloadPlugin != null) {
                //enable设置
                if(disableAll || disableVersions.contains(group.downloadPlugin.version)) {
                    group.downloadPlugin.enable = false;
                } else {
                    group.downloadPlugin.enable = true;
                }
                //broken设置
                if((forceVersion >= 0 && group.downloadPlugin.version != forceVersion) || group.downloadPlugin.version < minVersion) {
                    group.downloadPlugin.broken = true;
                }
                if(BaseConfiger.isDebug()) {
                    Log.d(TAG, "handleControl: download -> " + group.downloadPlugin.toString());
                }
                PluginControl.getInstance(mAppContext).updatePlugin(group.downloadPlugin, true);
            }
            if(group.updatePlugin != null) {
                //根据上面的条件直接删除
                if(disableAll || disableVersions.contains(group.updatePlugin.version) || (forceVersion >= 0 && group.updatePlugin.version != forceVersion)
                        || group.updatePlugin.version < minVersion) {
                    if(BaseConfiger.isDebug()) {
                        Log.d(TAG, "handleControl: delete update!");
                    }
                    PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 3, true);
                }
            }
        }
    }

    /**
     * Leaves the install row untouched, deletes download and update rows, and re-adds the newest
     * usable one as type 3 only if it beats the usable install. Example: install 5, download 7,
     * update 6 re-adds the download.
     */
    public void handleReset(String packageName) {
        synchronized (this) {
            if(BaseConfiger.isDebug()) {
                Log.d(TAG, "handleReset: packageName="+packageName);
            }
            PluginGroupManager.PluginGroup group = PluginGroupManager.getPluginGroup(mAppContext, packageName);
            Plugin installPlugin = null;
            long versionLast = -1;
            if (group.installPlugin != null && !group.installPlugin.broken && !group.installPlugin.needRemove) {
                if(BaseConfiger.isDebug()) {
                    Log.d(TAG, "handleReset: group.installPlugin.version="+group.installPlugin.version);
                }
                versionLast = group.installPlugin.version;
            }
            if (group.downloadPlugin != null) {
                if(BaseConfiger.isDebug()) {
                    Log.d(TAG, "handleReset: group.downloadPlugin.version="+group.downloadPlugin.version);
                }
                PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 2, true);
                if (versionLast < group.downloadPlugin.version && !group.downloadPlugin.broken && !group.downloadPlugin.needRemove) {
                    versionLast = group.downloadPlugin.version;
                    installPlugin = group.downloadPlugin;
                }
            }
            if (group.updatePlugin != null) {
                if(BaseConfiger.isDebug()) {
                    Log.d(TAG, "handleReset: group.updatePlugin.version="+group.updatePlugin.version);
                }
                PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 3, true);
                if (versionLast < group.updatePlugin.version && !group.updatePlugin.broken && !group.updatePlugin.needRemove) {
                    //noinspection UnusedAssignment
                    versionLast = group.updatePlugin.version;
                    installPlugin = group.updatePlugin;
                }
            }
            if (installPlugin != null) {
                installPlugin.type = 3;
                installPlugin.broken = false;
                installPlugin.needRemove = false;
                PluginControl.getInstance(mAppContext).addPlugin(installPlugin, true);
            }
        }
    }

    /**
     * Rows below minVersion go: an older install is only flagged needRemove and saved, older
     * download and update rows are deleted; equal versions stay.
     */
    public void handlePresetMinVersion(String packageName, long minVersion) {
        synchronized (this) {
            PluginGroupManager.PluginGroup group = PluginGroupManager.getPluginGroup(mAppContext, packageName);
            if(group.installPlugin != null && group.installPlugin.version < minVersion) {
                group.installPlugin.needRemove = true;
                PluginControl.getInstance(mAppContext).updatePlugin(group.installPlugin, true);
            }
            if(group.downloadPlugin != null && group.downloadPlugin.version < minVersion) {
                PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 2, true);
            }
            if(group.updatePlugin != null && group.updatePlugin.version < minVersion) {
                PluginControl.getInstance(mAppContext).deletePluginByPackageNameAndType(packageName, 3, true);
            }
        }
    }
}
