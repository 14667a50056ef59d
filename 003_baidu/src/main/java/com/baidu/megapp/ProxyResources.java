/*
 * Only getIdentifier is overridden: a 0 from the plugin's own table triggers a second lookup in
 * the host's resources.
 */
package com.baidu.megapp;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * A plugin's resources: those of its apk, with the host's looked up by name when the plugin has
 * none of that name.
 */
public class ProxyResources extends Resources {

    private final Resources hostResources;

    public ProxyResources(AssetManager assets, DisplayMetrics metrics, Configuration config, Resources hostResources) {
        super(assets, metrics, config);
        this.hostResources = hostResources;
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        int id = super.getIdentifier(name, defType, defPackage);
        // Plugin ids win, so a name both define gives the plugin's id. A host id comes back only
        // when the plugin has none, and with no host resources the 0 stands.
        if (id == 0 && hostResources != null) {
            id = hostResources.getIdentifier(name, defType, defPackage);
        }
        return id;
    }
}
