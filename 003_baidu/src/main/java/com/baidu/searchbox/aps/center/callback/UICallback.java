/*
 * Gives the center hook points for the host to override: parsing commands from a plugin's JSON
 * string, extra list entries, a package filter, screen animations, and lifecycle notices tagged
 * with a PageType. The nested holder classes fix their id or package name at construction, while
 * names, icons and listeners are public fields set afterwards.
 */
package com.baidu.searchbox.aps.center.callback;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import java.util.List;
import java.util.Set;

/**
 * The host's part in the plugin center's screens: the commands a plugin offers, extra entries in the
 * center's lists, the entries it hides, the animation of its screens, and word of their life cycle.
 * The host names its subclass in the manifest meta-data "aps.plugin.callback.ui"; each method here
 * adds nothing.
 */
public abstract class UICallback {

    /**
     * Which screen of the center an event concerns (1 is the plugin list).
     */
    public static class PageType {
        public final int type;
        public final String packageName;

        public PageType(int type, String packageName) {
            this.type = type;
            this.packageName = packageName;
        }
    }

    /**
     * A command a plugin offers in the center, under the given package (or type) name.
     */
    public static class CommonCmd {

        /**
         * Runs the command.
         */
        public interface OnClickListener {
            void onClick();
        }

        /**
         * Final and reachable only through getPackageName, so a command stays tied to the package
         * it was made for while its name and listener can still be changed.
         */
        private final String packageName;
        public String name;
        public OnClickListener listener;

        public CommonCmd(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /**
     * An entry the host adds to the center's lists; each action without a listener is not offered.
     */
    public static class ListItem {
        /**
         * Fixed in the same way as CommonCmd's package name; the host picks the value, and nothing
         * here checks it for uniqueness.
         */
        private final String id;
        public String name;
        public Drawable icon;
        public CommonCmd.OnClickListener enterListener;
        public CommonCmd.OnClickListener openListener;
        public CommonCmd.OnClickListener installListener;

        public ListItem(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    /**
     * @return the commands described by the plugin's command list
     */
    public List<CommonCmd> parseCmdList(Context context, String type, String jsonStr) {
        // Returns null unless overridden; a subclass that overrides it decides how jsonStr is
        // read.
        return null;
    }

    /**
     * @return the command run when the plugin's entry is tapped, or null for none
     */
    public CommonCmd parseDefaultCmd(Context context, String type, String jsonStr) {
        return null;
    }

    /**
     * Both extra-item methods return null unless overridden.
     */
    public List<ListItem> getExtraInstalledListItems(Context context) {
        return null;
    }

    public List<ListItem> getExtraUninstalledListItems(Context context) {
        return null;
    }

    /**
     * @return the packages the center does not list
     */
    public Set<String> getFilterList() {
        // Returns null unless overridden.
        return null;
    }

    /**
     * @return the animation a center screen opens with, or 0 for the default
     */
    public int getStartEnterAnim(Context context) {
        return 0;
    }

    /**
     * @return the animation the screen below leaves with, or 0 for the default
     */
    public int getStartExitAnim(Context context) {
        return 0;
    }

    /**
     * The lifecycle hooks do nothing by default. Each receives the PageType, so one override can
     * tell screens apart by type and packageName.
     */
    public void onActivityCreated(Activity activity, Bundle savedInstanceState, PageType pageType) {
    }

    public void onActivityStarted(Activity activity, PageType pageType) {
    }

    public void onActivityResumed(Activity activity, PageType pageType) {
    }

    public void onActivityPaused(Activity activity, PageType pageType) {
    }

    public void onActivityStopped(Activity activity, PageType pageType) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState, PageType pageType) {
    }

    public void onActivityDestroyed(Activity activity, PageType pageType) {
    }
}
