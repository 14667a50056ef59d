/*
 * Wraps a platform PackageManager and answers almost every query by passing it straight to that
 * wrapped instance; package-info lookups are the exception. The host supplies two names through
 * setPackageName and setTargetPackageName. When getPackageInfo is asked for the first name, the
 * answer comes from the plugin configuration of the ProxyEnvironment registered under the second
 * name, not from the system. Any other name reaching getPackageInfo has a leading bracketed
 * segment unwrapped before the system lookup. getUserBadgeForDensity is reached through reflection
 * rather than a direct call.
 */
package com.baidu.megapp.proxy;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ChangedPackages;
import android.content.pm.FeatureInfo;
import android.content.pm.InstrumentationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.SharedLibraryInfo;
import android.content.pm.VersionedPackage;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.text.TextUtils;

import com.baidu.megapp.ProxyEnvironment;
import com.baidu.megapp.util.ReflectUtils;

import java.util.List;

/**
 * Stands in for the system PackageManager, so code holding it sees plugin package info under the
 * host-chosen name while every other call behaves as the platform's own manager would.
 */
public class PackageMangerProxy extends PackageManagerForwarder {

    /**
     * Wrapped platform manager, set once in the constructor and used by every forwarding method
     * below.
     */
    private PackageManager mPm;

    /**
     * Package name that getPackageInfo intercepts; it stays null until setPackageName is called.
     */
    private String mPackageName;

    /**
     * Key passed to ProxyEnvironment.getEnvironment when an intercepted lookup is answered from
     * plugin config rather than the system.
     */
    private String mTargetPackageName;

    /**
     * The same manager goes to the superclass and into mPm; the methods here call mPm directly, so
     * they do not depend on how the forwarder stores it.
     */
    public PackageMangerProxy(PackageManager pm) {
        super(pm);
        mPm = pm;
    }

    @Deprecated
    public void addPackageToPreferred(String packageName) {
        mPm.addPackageToPreferred(packageName);
    }

    public boolean addPermission(PermissionInfo info) {
        return mPm.addPermission(info);
    }

    public boolean addPermissionAsync(PermissionInfo info) {
        return mPm.addPermissionAsync(info);
    }

    @Deprecated
    public void addPreferredActivity(IntentFilter filter, int match, ComponentName[] set,
            ComponentName activity) {
        mPm.addPreferredActivity(filter, match, set, activity);
    }

    /**
     * TargetApi only silences lint. On a platform below API 26 this method does not exist in the
     * framework and the call fails at runtime, so callers must check the SDK level first. The same
     * holds for every other TargetApi-marked method here at its own level.
     */
    @TargetApi(26)
    public boolean canRequestPackageInstalls() {
        return mPm.canRequestPackageInstalls();
    }

    public String[] canonicalToCurrentPackageNames(String[] names) {
        return mPm.canonicalToCurrentPackageNames(names);
    }

    public int checkPermission(String permName, String packageName) {
        return mPm.checkPermission(permName, packageName);
    }

    public int checkSignatures(int uid1, int uid2) {
        return mPm.checkSignatures(uid1, uid2);
    }

    public int checkSignatures(String pkg1, String pkg2) {
        return mPm.checkSignatures(pkg1, pkg2);
    }

    @TargetApi(26)
    public void clearInstantAppCookie() {
        mPm.clearInstantAppCookie();
    }

    public void clearPackagePreferredActivities(String packageName) {
        mPm.clearPackagePreferredActivities(packageName);
    }

    public String[] currentToCanonicalPackageNames(String[] names) {
        return mPm.currentToCanonicalPackageNames(names);
    }

    /**
     * Needs API 17 and is forwarded unchanged; the verification id must come from a
     * pending-verification broadcast the caller received.
     */
    @TargetApi(17)
    public void extendVerificationTimeout(int id, int verificationCodeAtTimeout,
            long millisecondsToDelay) {
        mPm.extendVerificationTimeout(id, verificationCodeAtTimeout, millisecondsToDelay);
    }

    @TargetApi(20)
    public Drawable getActivityBanner(ComponentName componentname) throws NameNotFoundException {
        return mPm.getActivityBanner(componentname);
    }

    @TargetApi(20)
    public Drawable getActivityBanner(Intent intent) throws NameNotFoundException {
        return mPm.getActivityBanner(intent);
    }

    public Drawable getActivityIcon(ComponentName componentname) throws NameNotFoundException {
        return mPm.getActivityIcon(componentname);
    }

    public Drawable getActivityIcon(Intent intent) throws NameNotFoundException {
        return mPm.getActivityIcon(intent);
    }

    public ActivityInfo getActivityInfo(ComponentName componentname, int flags)
            throws NameNotFoundException {
        return mPm.getActivityInfo(componentname, flags);
    }

    public Drawable getActivityLogo(ComponentName componentname) throws NameNotFoundException {
        return mPm.getActivityLogo(componentname);
    }

    public Drawable getActivityLogo(Intent intent) throws NameNotFoundException {
        return mPm.getActivityLogo(intent);
    }

    public List<PermissionGroupInfo> getAllPermissionGroups(int flags) {
        return mPm.getAllPermissionGroups(flags);
    }

    @TargetApi(20)
    public Drawable getApplicationBanner(ApplicationInfo applicationinfo) {
        return mPm.getApplicationBanner(applicationinfo);
    }

    @TargetApi(20)
    public Drawable getApplicationBanner(String packageName) throws NameNotFoundException {
        return mPm.getApplicationBanner(packageName);
    }

    public int getApplicationEnabledSetting(String packageName) {
        return mPm.getApplicationEnabledSetting(packageName);
    }

    public Drawable getApplicationIcon(ApplicationInfo applicationinfo) {
        return mPm.getApplicationIcon(applicationinfo);
    }

    public Drawable getApplicationIcon(String packageName) throws NameNotFoundException {
        return mPm.getApplicationIcon(packageName);
    }

    /**
     * Not intercepted: unlike getPackageInfo, the plugin name and bracketed names go to the system
     * exactly as written, so plugin lookups here can throw NameNotFoundException.
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
        return mPm.getApplicationInfo(packageName, flags);
    }

    public CharSequence getApplicationLabel(ApplicationInfo info) {
        return mPm.getApplicationLabel(info);
    }

    public Drawable getApplicationLogo(ApplicationInfo applicationinfo) {
        return mPm.getApplicationLogo(applicationinfo);
    }

    public Drawable getApplicationLogo(String packageName) throws NameNotFoundException {
        return mPm.getApplicationLogo(packageName);
    }

    @TargetApi(26)
    public ChangedPackages getChangedPackages(int sequenceNumber) {
        return mPm.getChangedPackages(sequenceNumber);
    }

    public int getComponentEnabledSetting(ComponentName componentname) {
        return mPm.getComponentEnabledSetting(componentname);
    }

    public Drawable getDefaultActivityIcon() {
        return mPm.getDefaultActivityIcon();
    }

    public Drawable getDrawable(String packageName, int resid, ApplicationInfo applicationinfo) {
        return mPm.getDrawable(packageName, resid, applicationinfo);
    }

    /**
     * Comes straight from the system, so the plugin PackageInfo served by getPackageInfo is not
     * part of either installed list.
     */
    public List<ApplicationInfo> getInstalledApplications(int flags) {
        return mPm.getInstalledApplications(flags);
    }

    public List<PackageInfo> getInstalledPackages(int flags) {
        return mPm.getInstalledPackages(flags);
    }

    public String getInstallerPackageName(String packageName) {
        return mPm.getInstallerPackageName(packageName);
    }

    @TargetApi(26)
    public byte[] getInstantAppCookie() {
        return mPm.getInstantAppCookie();
    }

    @TargetApi(26)
    public int getInstantAppCookieMaxBytes() {
        return mPm.getInstantAppCookieMaxBytes();
    }

    public InstrumentationInfo getInstrumentationInfo(ComponentName className, int flags)
            throws NameNotFoundException {
        return mPm.getInstrumentationInfo(className, flags);
    }

    /**
     * No bracket unwrapping or plugin check happens here; the system resolves the name as given.
     */
    public Intent getLaunchIntentForPackage(String packageName) {
        return mPm.getLaunchIntentForPackage(packageName);
    }

    @TargetApi(21)
    public Intent getLeanbackLaunchIntentForPackage(String packageName) {
        return mPm.getLeanbackLaunchIntentForPackage(packageName);
    }

    public String getNameForUid(int uid) {
        return mPm.getNameForUid(uid);
    }

    /**
     * Reads the archive at the given path through the system parser; the plugin configuration is
     * not consulted even when the archive is the plugin's.
     */
    public PackageInfo getPackageArchiveInfo(String archiveFilePath, int flags) {
        return mPm.getPackageArchiveInfo(archiveFilePath, flags);
    }

    public int[] getPackageGids(String packageName) throws NameNotFoundException {
        return mPm.getPackageGids(packageName);
    }

    @TargetApi(24)
    public int[] getPackageGids(String packageName, int flags) throws NameNotFoundException {
        return mPm.getPackageGids(packageName, flags);
    }

    /**
     * Version-aware twin of getPackageInfo(String, int) below, with the same routing rules; the
     * version code is kept when the name is rewritten.
     */
    @TargetApi(26)
    public PackageInfo getPackageInfo(VersionedPackage versionedPackage, int flags)
            throws NameNotFoundException {
        String packageName = versionedPackage.getPackageName();
        // TextUtils.equals treats two nulls as equal, so if setPackageName was never called, a
        // null package name takes this plugin branch.
        if (TextUtils.equals(mPackageName, packageName)) {
            // The flags go to the plugin config's getPackageInfo; the VersionedPackage's version
            // code plays no part in this branch.
            return ProxyEnvironment.getEnvironment(mTargetPackageName)
                    .getPluginConfig().getPackageInfo(flags);
        } else {
            packageName = versionedPackage.getPackageName();
            // A name such as "[com.example.app]" is unwrapped: indexOf gives 16, and substring(1,
            // 16) yields "com.example.app". Anything after the closing bracket is dropped.
            if (versionedPackage.getPackageName().startsWith("[")) {
                // A name that starts with "[" must also contain "]". Otherwise index is -1 and
                // substring throws StringIndexOutOfBoundsException instead of
                // NameNotFoundException.
                int index = versionedPackage.getPackageName().indexOf("]");
                packageName = versionedPackage.getPackageName().substring(1, index);
            }
            // A new VersionedPackage is built because the unwrapped name must be paired with the
            // caller's original version code.
            return mPm.getPackageInfo(
                    new VersionedPackage(packageName, versionedPackage.getVersionCode()), flags);
        }

    }

    /**
     * Only the method here, and its VersionedPackage twin, look at mPackageName and
     * mTargetPackageName, so both setters must run before plugin package info can be returned.
     */
    public PackageInfo getPackageInfo(String name, int flags) throws NameNotFoundException {
        if (TextUtils.equals(mPackageName, name)) {
            // The plugin answer is built from plugin config per call; the system never sees this
            // name, so no NameNotFoundException comes from this branch.
            return ProxyEnvironment.getEnvironment(mTargetPackageName)
                    .getPluginConfig().getPackageInfo(flags);
        } else {
            String packageName = name;
            // A null name that does not match mPackageName fails here with NullPointerException,
            // before the system is asked.
            if (name.startsWith("[")) {
                int index = name.indexOf("]");
                // Example: "[com.example.app]" becomes "com.example.app". A missing "]" makes
                // index -1, and substring then throws.
                packageName = name.substring(1, index);
            }
            // Names without a leading "[" reach the system unchanged, and NameNotFoundException
            // from it passes through to the caller.
            return mPm.getPackageInfo(packageName, flags);
        }
    }

    @TargetApi(21)
    public PackageInstaller getPackageInstaller() {
        return mPm.getPackageInstaller();
    }

    @TargetApi(24)
    public int getPackageUid(String packageName, int flags) throws NameNotFoundException {
        return mPm.getPackageUid(packageName, flags);
    }

    public String[] getPackagesForUid(int uid) {
        return mPm.getPackagesForUid(uid);
    }

    @TargetApi(18)
    public List<PackageInfo> getPackagesHoldingPermissions(String[] permissions, int flags) {
        return mPm.getPackagesHoldingPermissions(permissions, flags);
    }

    public PermissionGroupInfo getPermissionGroupInfo(String name, int flags)
            throws NameNotFoundException {
        return mPm.getPermissionGroupInfo(name, flags);
    }

    public PermissionInfo getPermissionInfo(String name, int flags) throws NameNotFoundException {
        return mPm.getPermissionInfo(name, flags);
    }

    /**
     * The call fills the caller's outFilters and outActivities lists, and the int it returns is
     * passed back unchanged.
     */
    public int getPreferredActivities(List<IntentFilter> outFilters, List<ComponentName> outActivities, String packageName) {
        return mPm.getPreferredActivities(outFilters, outActivities, packageName);
    }

    public List<PackageInfo> getPreferredPackages(int flags) {
        return mPm.getPreferredPackages(flags);
    }

    public ProviderInfo getProviderInfo(ComponentName component, int flags) throws NameNotFoundException {
        return mPm.getProviderInfo(component, flags);
    }

    public ActivityInfo getReceiverInfo(ComponentName component, int flags) throws NameNotFoundException {
        return mPm.getReceiverInfo(component, flags);
    }

    public Resources getResourcesForActivity(ComponentName activityName) throws NameNotFoundException {
        return mPm.getResourcesForActivity(activityName);
    }

    public Resources getResourcesForApplication(ApplicationInfo app) throws NameNotFoundException {
        return mPm.getResourcesForApplication(app);
    }

    public Resources getResourcesForApplication(String packageName) throws NameNotFoundException {
        return mPm.getResourcesForApplication(packageName);
    }

    public ServiceInfo getServiceInfo(ComponentName component, int flags) throws NameNotFoundException {
        return mPm.getServiceInfo(component, flags);
    }

    @TargetApi(26)
    public List<SharedLibraryInfo> getSharedLibraries(int flags) {
        return mPm.getSharedLibraries(flags);
    }

    public FeatureInfo[] getSystemAvailableFeatures() {
        return mPm.getSystemAvailableFeatures();
    }

    public String[] getSystemSharedLibraryNames() {
        return mPm.getSystemSharedLibraryNames();
    }

    public CharSequence getText(String packageName, int resid, ApplicationInfo appInfo) {
        return mPm.getText(packageName, resid, appInfo);
    }

    /**
     * NewApi is suppressed because the method is never called directly. The lookup by name and
     * parameter types happens at runtime, so this compiles and loads on any API level.
     */
    @SuppressLint("NewApi")
    public Drawable getUserBadgeForDensity(UserHandle user, int density) {
        // The signature passed is exactly (UserHandle, int); density is boxed into the Object
        // array and matched against the primitive int parameter.
        Object result = ReflectUtils.invokeMethod(mPm, "getUserBadgeForDensity", new Class[] {
                UserHandle.class, int.class
        }, new Object[] {
                user, density
        });
        // Any result that is not a Drawable, null included, becomes null, so callers must handle a
        // missing badge.
        if (result == null || !(result instanceof Drawable)) {
            return null;
        }
        return (Drawable) result;
    }

    /**
     * Needs API 21; badgeLocation may be null, and the drawable and user pass through untouched
     * before the system returns the badged copy.
     */
    @TargetApi(21)
    public Drawable getUserBadgedDrawableForDensity(Drawable drawable, UserHandle user, Rect badgeLocation,
            int badgeDensity) {
        return mPm.getUserBadgedDrawableForDensity(drawable, user, badgeLocation, badgeDensity);
    }

    @TargetApi(21)
    public Drawable getUserBadgedIcon(Drawable drawable, UserHandle userhandle) {
        return mPm.getUserBadgedIcon(drawable, userhandle);
    }

    @TargetApi(21)
    public CharSequence getUserBadgedLabel(CharSequence label, UserHandle user) {
        return mPm.getUserBadgedLabel(label, user);
    }

    public XmlResourceParser getXml(String packageName, int resid, ApplicationInfo appInfo) {
        return mPm.getXml(packageName, resid, appInfo);
    }

    public boolean hasSystemFeature(String featureName) {
        return mPm.hasSystemFeature(featureName);
    }

    @TargetApi(24)
    public boolean hasSystemFeature(String featureName, int version) {
        return mPm.hasSystemFeature(featureName, version);
    }

    @TargetApi(26)
    public boolean isInstantApp() {
        return mPm.isInstantApp();
    }

    @TargetApi(26)
    public boolean isInstantApp(String packageName) {
        return mPm.isInstantApp(packageName);


    }

    @TargetApi(23)
    public boolean isPermissionRevokedByPolicy(String permission, String packageName) {
        return mPm.isPermissionRevokedByPolicy(permission, packageName);
    }

    public boolean isSafeMode() {
        return mPm.isSafeMode();
    }

    public List<ResolveInfo> queryBroadcastReceivers(Intent intent, int flags) {
        return mPm.queryBroadcastReceivers(intent, flags);
    }

    public List<ProviderInfo> queryContentProviders(String processName, int uid, int flags) {
        return mPm.queryContentProviders(processName, uid, flags);
    }

    public List<InstrumentationInfo> queryInstrumentation(String targetPackage, int flags) {
        return null;
    }

    /**
     * Intents are resolved by the system only, so activities declared just in the plugin
     * configuration are not in this list.
     */
    public List<ResolveInfo> queryIntentActivities(Intent intent, int flags) {
        return mPm.queryIntentActivities(intent, flags);
    }

    public List<ResolveInfo> queryIntentActivityOptions(ComponentName caller, Intent[] specifics,
            Intent intent, int flags) {
        return mPm.queryIntentActivityOptions(caller, specifics, intent, flags);
    }

    public List<ResolveInfo> queryIntentContentProviders(Intent intent, int flags) {
        return mPm.queryIntentContentProviders(intent, flags);
    }

    public List<ResolveInfo> queryIntentServices(Intent intent, int flags) {
        return mPm.queryIntentServices(intent, flags);
    }

    public List<PermissionInfo> queryPermissionsByGroup(String group, int flags)
            throws NameNotFoundException {
        return mPm.queryPermissionsByGroup(group, flags);
    }

    @Deprecated
    public void removePackageFromPreferred(String packageName) {
        mPm.removePackageFromPreferred(packageName);
    }

    public void removePermission(String name) {
        mPm.removePermission(name);
    }

    /**
     * Resolution goes through the system unchanged; plugin-only components are not added, as with
     * the query methods above.
     */
    public ResolveInfo resolveActivity(Intent intent, int flags) {
        return mPm.resolveActivity(intent, flags);
    }

    public ProviderInfo resolveContentProvider(String authority, int flags) {
        return mPm.resolveContentProvider(authority, flags);
    }

    public ResolveInfo resolveService(Intent intent, int flags) {
        return mPm.resolveService(intent, flags);
    }

    @TargetApi(26)
    public void setApplicationCategoryHint(String packageName, int categoryHint) {
        mPm.setApplicationCategoryHint(packageName, categoryHint);
    }

    public void setApplicationEnabledSetting(String packageName, int newState, int flags) {
        mPm.setApplicationEnabledSetting(packageName, newState, flags);
    }

    public void setComponentEnabledSetting(ComponentName componentName, int newState, int flags) {
        mPm.setComponentEnabledSetting(componentName, newState, flags);
    }

    public void setInstallerPackageName(String targetPackage, String installerPackageName) {
        mPm.setInstallerPackageName(targetPackage, installerPackageName);
    }

    /**
     * Sets the name getPackageInfo answers from plugin config. Until it is set, only a null name
     * takes that path, as noted above.
     */
    public void setPackageName(String name) {
        this.mPackageName = name;
    }

    /**
     * Must name an environment that ProxyEnvironment can return. Otherwise getPackageInfo for
     * mPackageName fails when it calls getPluginConfig on the result.
     */
    public void setTargetPackageName(String name) {
        this.mTargetPackageName = name;
    }

    /**
     * Needs API 26; the cookie array is handed to the system as given, and its length is limited
     * by getInstantAppCookieMaxBytes.
     */
    @TargetApi(26)
    public void updateInstantAppCookie(byte[] cookie) {
        mPm.updateInstantAppCookie(cookie);
    }

    /**
     * Forwarded unchanged; id and verificationCode are passed as given and are not checked here.
     */
    public void verifyPendingInstall(int id, int verificationCode) {
        mPm.verifyPendingInstall(id, verificationCode);
    }
}
