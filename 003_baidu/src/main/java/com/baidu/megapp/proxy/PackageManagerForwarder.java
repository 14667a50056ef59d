/*
 * Passes each of these PackageManager members to the one wrapped manager held in mPm, so a
 * concrete subclass only writes the overrides it cares about. Arguments go on in the order
 * received. Results come back as they are, with no copying, filtering or caching. A checked
 * NameNotFoundException, or any runtime exception the wrapped manager throws, reaches the caller
 * unchanged. There is no state beyond the wrapped manager, and the calls need no particular order.
 */
package com.baidu.megapp.proxy;

import android.content.pm.PackageManager;

/**
 * The members of the platform's PackageManager that {@link PackageMangerProxy} does not wrap
 * itself: hidden and newer ones that the platform still declares abstract. Each is handed to the
 * wrapped package manager unchanged.
 */
public abstract class PackageManagerForwarder extends PackageManager {

    /**
     * The manager that every call goes to. It is final and set once in the constructor, so a
     * forwarder never switches targets, and every forwarded call on any thread reaches the same
     * object. Being private, it is reachable by subclasses only through these methods or through a
     * reference of their own.
     */
    private final PackageManager mPm;

    /**
     * Protected because the class is abstract and only subclasses build it. The argument is stored
     * without a null check, so a null manager shows up as a NullPointerException at the first
     * forwarded call, not at construction.
     */
    protected PackageManagerForwarder(PackageManager pm) {
        mPm = pm;
    }

    /**
     * The checked NameNotFoundException is declared so that the wrapped manager's exception passes
     * straight through; nothing here catches it or returns a fallback value.
     */
    @Override
    public android.content.pm.PackageInfo getPackageInfoAsUser(String a0, int a1, int a2) throws android.content.pm.PackageManager.NameNotFoundException {
        return mPm.getPackageInfoAsUser(a0, a1, a2);
    }

    /**
     * Whatever intent the wrapped manager returns, null included, is handed back unchecked.
     */
    @Override
    public android.content.Intent getCarLaunchIntentForPackage(String a0) {
        return mPm.getCarLaunchIntentForPackage(a0);
    }

    @Override
    public int getPackageUidAsUser(String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException {
        return mPm.getPackageUidAsUser(a0, a1);
    }

    /**
     * Same name with one more int: Java picks the overload by argument count, so this three-int
     * form always reaches the wrapped manager's three-int form and never the two-argument one
     * above.
     */
    @Override
    public int getPackageUidAsUser(String a0, int a1, int a2) throws android.content.pm.PackageManager.NameNotFoundException {
        return mPm.getPackageUidAsUser(a0, a1, a2);
    }

    @Override
    public boolean arePermissionsIndividuallyControlled() {
        return mPm.arePermissionsIndividuallyControlled();
    }

    @Override
    public boolean isWirelessConsentModeEnabled() {
        return mPm.isWirelessConsentModeEnabled();
    }

    @Override
    public android.content.pm.ApplicationInfo getApplicationInfoAsUser(String a0, int a1, int a2) throws android.content.pm.PackageManager.NameNotFoundException {
        return mPm.getApplicationInfoAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.PackageInfo> getInstalledPackagesAsUser(int a0, int a1) {
        return mPm.getInstalledPackagesAsUser(a0, a1);
    }

    /**
     * Grants and revokes are void: their effect, and any exception, come only from the wrapped
     * manager, and nothing is recorded here.
     */
    @Override
    public void grantRuntimePermission(String a0, String a1, android.os.UserHandle a2) {
        mPm.grantRuntimePermission(a0, a1, a2);
    }

    @Override
    public void revokeRuntimePermission(String a0, String a1, android.os.UserHandle a2) {
        mPm.revokeRuntimePermission(a0, a1, a2);
    }

    @Override
    public int getPermissionFlags(String a0, String a1, android.os.UserHandle a2) {
        return mPm.getPermissionFlags(a0, a1, a2);
    }

    /**
     * The two ints go on in the order received, a2 then a3; this layer interprets neither of them.
     */
    @Override
    public void updatePermissionFlags(String a0, String a1, int a2, int a3, android.os.UserHandle a4) {
        mPm.updatePermissionFlags(a0, a1, a2, a3, a4);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String a0) {
        return mPm.shouldShowRequestPermissionRationale(a0);
    }

    /**
     * The same array object is passed on, not a copy, and the returned names array comes straight
     * from the wrapped manager.
     */
    @Override
    public String[] getNamesForUids(int[] a0) {
        return mPm.getNamesForUids(a0);
    }

    @Override
    public int getUidForSharedUser(String a0) throws android.content.pm.PackageManager.NameNotFoundException {
        return mPm.getUidForSharedUser(a0);
    }

    @Override
    public java.util.List<android.content.pm.ApplicationInfo> getInstalledApplicationsAsUser(int a0, int a1) {
        return mPm.getInstalledApplicationsAsUser(a0, a1);
    }

    /**
     * List results, here and in the other list methods, are the wrapped manager's own objects; an
     * empty list or a null it returns reaches the caller the same way.
     */
    @Override
    public java.util.List<android.content.pm.InstantAppInfo> getInstantApps() {
        return mPm.getInstantApps();
    }

    @Override
    public android.graphics.drawable.Drawable getInstantAppIcon(String a0) {
        return mPm.getInstantAppIcon(a0);
    }

    @Override
    public int getInstantAppCookieMaxSize() {
        return mPm.getInstantAppCookieMaxSize();
    }

    /**
     * The cookie bytes pass by reference and the boolean outcome is the wrapped manager's; no size
     * check against getInstantAppCookieMaxSize is made here.
     */
    @Override
    public boolean setInstantAppCookie(byte[] a0) {
        return mPm.setInstantAppCookie(a0);
    }

    @Override
    public java.util.List<android.content.pm.SharedLibraryInfo> getSharedLibrariesAsUser(int a0, int a1) {
        return mPm.getSharedLibrariesAsUser(a0, a1);
    }

    @Override
    public String getServicesSystemSharedLibraryPackageName() {
        return mPm.getServicesSystemSharedLibraryPackageName();
    }

    @Override
    public String getSharedSystemSharedLibraryPackageName() {
        return mPm.getSharedSystemSharedLibraryPackageName();
    }

    /**
     * The intent goes on by reference and unchanged, and the match or list that comes back is not
     * filtered, so its entries are whatever the wrapped manager resolves.
     */
    @Override
    public android.content.pm.ResolveInfo resolveActivityAsUser(android.content.Intent a0, int a1, int a2) {
        return mPm.resolveActivityAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentActivitiesAsUser(android.content.Intent a0, int a1, int a2) {
        return mPm.queryIntentActivitiesAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryBroadcastReceiversAsUser(android.content.Intent a0, int a1, int a2) {
        return mPm.queryBroadcastReceiversAsUser(a0, a1, a2);
    }

    @Override
    public android.content.pm.ResolveInfo resolveServiceAsUser(android.content.Intent a0, int a1, int a2) {
        return mPm.resolveServiceAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentServicesAsUser(android.content.Intent a0, int a1, int a2) {
        return mPm.queryIntentServicesAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.ResolveInfo> queryIntentContentProvidersAsUser(android.content.Intent a0, int a1, int a2) {
        return mPm.queryIntentContentProvidersAsUser(a0, a1, a2);
    }

    @Override
    public android.content.pm.ProviderInfo resolveContentProviderAsUser(String a0, int a1, int a2) {
        return mPm.resolveContentProviderAsUser(a0, a1, a2);
    }

    @Override
    public android.graphics.drawable.Drawable getUserBadgeForDensityNoBackground(android.os.UserHandle a0, int a1) {
        return mPm.getUserBadgeForDensityNoBackground(a0, a1);
    }

    @Override
    public android.content.res.Resources getResourcesForApplicationAsUser(String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException {
        return mPm.getResourcesForApplicationAsUser(a0, a1);
    }

    /**
     * Both installExistingPackage overloads and the AsUser form are separate forwards; each maps
     * to the wrapped method with the same name and arity.
     */
    @Override
    public int installExistingPackage(String a0) throws android.content.pm.PackageManager.NameNotFoundException {
        return mPm.installExistingPackage(a0);
    }

    @Override
    public int installExistingPackage(String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException {
        return mPm.installExistingPackage(a0, a1);
    }

    @Override
    public int installExistingPackageAsUser(String a0, int a1) throws android.content.pm.PackageManager.NameNotFoundException {
        return mPm.installExistingPackageAsUser(a0, a1);
    }

    @Override
    public void verifyIntentFilter(int a0, int a1, java.util.List<String> a2) {
        mPm.verifyIntentFilter(a0, a1, a2);
    }

    @Override
    public int getIntentVerificationStatusAsUser(String a0, int a1) {
        return mPm.getIntentVerificationStatusAsUser(a0, a1);
    }

    @Override
    public boolean updateIntentVerificationStatusAsUser(String a0, int a1, int a2) {
        return mPm.updateIntentVerificationStatusAsUser(a0, a1, a2);
    }

    @Override
    public java.util.List<android.content.pm.IntentFilterVerificationInfo> getIntentFilterVerifications(String a0) {
        return mPm.getIntentFilterVerifications(a0);
    }

    @Override
    public java.util.List<android.content.IntentFilter> getAllIntentFilters(String a0) {
        return mPm.getAllIntentFilters(a0);
    }

    @Override
    public String getDefaultBrowserPackageNameAsUser(int a0) {
        return mPm.getDefaultBrowserPackageNameAsUser(a0);
    }

    @Override
    public boolean setDefaultBrowserPackageNameAsUser(String a0, int a1) {
        return mPm.setDefaultBrowserPackageNameAsUser(a0, a1);
    }

    @Override
    public void setUpdateAvailable(String a0, boolean a1) {
        mPm.setUpdateAvailable(a0, a1);
    }

    /**
     * Delete, clear and free-storage calls report through the observer or intent sender that the
     * caller supplies. That object is passed on untouched, so its callbacks come from the wrapped
     * manager, not from this class.
     */
    @Override
    public void deletePackage(String a0, android.content.pm.IPackageDeleteObserver a1, int a2) {
        mPm.deletePackage(a0, a1, a2);
    }

    @Override
    public void deletePackageAsUser(String a0, android.content.pm.IPackageDeleteObserver a1, int a2, int a3) {
        mPm.deletePackageAsUser(a0, a1, a2, a3);
    }

    @Override
    public void clearApplicationUserData(String a0, android.content.pm.IPackageDataObserver a1) {
        mPm.clearApplicationUserData(a0, a1);
    }

    @Override
    public void deleteApplicationCacheFiles(String a0, android.content.pm.IPackageDataObserver a1) {
        mPm.deleteApplicationCacheFiles(a0, a1);
    }

    @Override
    public void deleteApplicationCacheFilesAsUser(String a0, int a1, android.content.pm.IPackageDataObserver a2) {
        mPm.deleteApplicationCacheFilesAsUser(a0, a1, a2);
    }

    /**
     * The byte count stays a long all the way through, so no narrowing truncates large values
     * here.
     */
    @Override
    public void freeStorageAndNotify(String a0, long a1, android.content.pm.IPackageDataObserver a2) {
        mPm.freeStorageAndNotify(a0, a1, a2);
    }

    @Override
    public void freeStorage(String a0, long a1, android.content.IntentSender a2) {
        mPm.freeStorage(a0, a1, a2);
    }

    @Override
    public void getPackageSizeInfoAsUser(String a0, int a1, android.content.pm.IPackageStatsObserver a2) {
        mPm.getPackageSizeInfoAsUser(a0, a1, a2);
    }

    @Override
    public void replacePreferredActivity(android.content.IntentFilter a0, int a1, android.content.ComponentName[] a2, android.content.ComponentName a3) {
        mPm.replacePreferredActivity(a0, a1, a2, a3);
    }

    /**
     * The caller's list is passed by reference, so whatever the wrapped manager adds to it is
     * visible to the caller; the returned component is the wrapped manager's own result.
     */
    @Override
    public android.content.ComponentName getHomeActivities(java.util.List<android.content.pm.ResolveInfo> a0) {
        return mPm.getHomeActivities(a0);
    }

    @Override
    public void flushPackageRestrictionsAsUser(int a0) {
        mPm.flushPackageRestrictionsAsUser(a0);
    }

    @Override
    public boolean setApplicationHiddenSettingAsUser(String a0, boolean a1, android.os.UserHandle a2) {
        return mPm.setApplicationHiddenSettingAsUser(a0, a1, a2);
    }

    @Override
    public boolean getApplicationHiddenSettingAsUser(String a0, android.os.UserHandle a1) {
        return mPm.getApplicationHiddenSettingAsUser(a0, a1);
    }

    /**
     * Listeners are not tracked here: add and remove both hand the caller's listener object
     * straight to the wrapped manager, so pairing them is left entirely to it.
     */
    @Override
    public void addOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener a0) {
        mPm.addOnPermissionsChangeListener(a0);
    }

    @Override
    public void removeOnPermissionsChangeListener(android.content.pm.PackageManager.OnPermissionsChangedListener a0) {
        mPm.removeOnPermissionsChangeListener(a0);
    }

    @Override
    public android.content.pm.KeySet getKeySetByAlias(String a0, String a1) {
        return mPm.getKeySetByAlias(a0, a1);
    }

    @Override
    public android.content.pm.KeySet getSigningKeySet(String a0) {
        return mPm.getSigningKeySet(a0);
    }

    @Override
    public boolean isSignedBy(String a0, android.content.pm.KeySet a1) {
        return mPm.isSignedBy(a0, a1);
    }

    @Override
    public boolean isSignedByExactly(String a0, android.content.pm.KeySet a1) {
        return mPm.isSignedByExactly(a0, a1);
    }

    @Override
    public boolean isPackageSuspendedForUser(String a0, int a1) {
        return mPm.isPackageSuspendedForUser(a0, a1);
    }

    @Override
    public int getMoveStatus(int a0) {
        return mPm.getMoveStatus(a0);
    }

    /**
     * The handler goes on together with the callback, so the thread the callbacks run on is
     * settled by the wrapped manager with that handler; unregister passes only the callback.
     */
    @Override
    public void registerMoveCallback(android.content.pm.PackageManager.MoveCallback a0, android.os.Handler a1) {
        mPm.registerMoveCallback(a0, a1);
    }

    @Override
    public void unregisterMoveCallback(android.content.pm.PackageManager.MoveCallback a0) {
        mPm.unregisterMoveCallback(a0);
    }

    /**
     * Move calls return the wrapped manager's int as it is; this layer adds no status of its own.
     */
    @Override
    public int movePackage(String a0, android.os.storage.VolumeInfo a1) {
        return mPm.movePackage(a0, a1);
    }

    @Override
    public android.os.storage.VolumeInfo getPackageCurrentVolume(android.content.pm.ApplicationInfo a0) {
        return mPm.getPackageCurrentVolume(a0);
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPackageCandidateVolumes(android.content.pm.ApplicationInfo a0) {
        return mPm.getPackageCandidateVolumes(a0);
    }

    @Override
    public int movePrimaryStorage(android.os.storage.VolumeInfo a0) {
        return mPm.movePrimaryStorage(a0);
    }

    @Override
    public android.os.storage.VolumeInfo getPrimaryStorageCurrentVolume() {
        return mPm.getPrimaryStorageCurrentVolume();
    }

    @Override
    public java.util.List<android.os.storage.VolumeInfo> getPrimaryStorageCandidateVolumes() {
        return mPm.getPrimaryStorageCandidateVolumes();
    }

    @Override
    public android.content.pm.VerifierDeviceIdentity getVerifierDeviceIdentity() {
        return mPm.getVerifierDeviceIdentity();
    }

    @Override
    public boolean isUpgrade() {
        return mPm.isUpgrade();
    }

    /**
     * The three int arguments keep their order, and none is checked or converted here.
     */
    @Override
    public void addCrossProfileIntentFilter(android.content.IntentFilter a0, int a1, int a2, int a3) {
        mPm.addCrossProfileIntentFilter(a0, a1, a2, a3);
    }

    @Override
    public void clearCrossProfileIntentFilters(int a0) {
        mPm.clearCrossProfileIntentFilters(a0);
    }

    /**
     * Icons come back as the wrapped manager's drawables, with no badging or caching added by this
     * class.
     */
    @Override
    public android.graphics.drawable.Drawable loadItemIcon(android.content.pm.PackageItemInfo a0, android.content.pm.ApplicationInfo a1) {
        return mPm.loadItemIcon(a0, a1);
    }

    @Override
    public android.graphics.drawable.Drawable loadUnbadgedItemIcon(android.content.pm.PackageItemInfo a0, android.content.pm.ApplicationInfo a1) {
        return mPm.loadUnbadgedItemIcon(a0, a1);
    }

    @Override
    public boolean isPackageAvailable(String a0) {
        return mPm.isPackageAvailable(a0);
    }

    @Override
    public int getInstallReason(String a0, android.os.UserHandle a1) {
        return mPm.getInstallReason(a0, a1);
    }

    @Override
    public android.content.ComponentName getInstantAppResolverSettingsComponent() {
        return mPm.getInstantAppResolverSettingsComponent();
    }

    @Override
    public android.content.ComponentName getInstantAppInstallerComponent() {
        return mPm.getInstantAppInstallerComponent();
    }

    @Override
    public String getInstantAppAndroidId(String a0, android.os.UserHandle a1) {
        return mPm.getInstantAppAndroidId(a0, a1);
    }

    /**
     * The path and callback are passed on, and this method returns right after the forward; the
     * callback is invoked only by the wrapped manager, never from here.
     */
    @Override
    public void registerDexModule(String a0, android.content.pm.PackageManager.DexModuleRegisterCallback a1) {
        mPm.registerDexModule(a0, a1);
    }
}
