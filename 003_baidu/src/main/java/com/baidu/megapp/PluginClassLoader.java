/*
 * Every loadClass call goes to the path loader chosen in the constructor. By default the dex
 * loader's parent is the host's loader, so host classes win. In plugin-first mode its parent is
 * the platform's boot loader, so plugin classes win, and a class found in neither falls back to
 * the host loader. When injected, the path loader is the host's own loader and plugin-first is
 * forced off.
 */
package com.baidu.megapp;

import android.content.Context;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * Loads a plugin's classes. They come from its "path class loader": a DexClassLoader over the
 * plugin apk, or, when the apk has been injected into the host's class loader, the host's loader
 * itself.
 */
public class PluginClassLoader extends ClassLoader {

    /**
     * Loader option: look in the plugin's own classes before the host's, so a plugin can bring its
     * own copy of a library the host also has.
     */
    public static final int OPTION_PLUGIN_FIRST = 1;

    private final ClassLoader pathClassLoader;
    private final ClassLoader hostClassLoader;
    private final boolean pluginFirst;

    /**
     * @param dataRoot the plugin's data folder; its optimized dex goes to dalvik-cache in it
     * @param injected whether the apk is (to be) injected into the host's class loader
     * @param options  {@link #OPTION_PLUGIN_FIRST} or 0
     */
    public PluginClassLoader(String apkPath, String dataRoot, String libDir, Context context, boolean injected,
            int options) {
        super(context.getClassLoader());
        hostClassLoader = context.getClassLoader();
        // Plugin-first needs a separate dex loader, so injection cancels it; e.g. injected with
        // options 1 still gives false.
        pluginFirst = !injected && (options & OPTION_PLUGIN_FIRST) != 0;
        if (injected) {
            pathClassLoader = hostClassLoader;
        } else {
            File optimizedDir = new File(dataRoot, "dalvik-cache");
            optimizedDir.mkdirs();
            // Plugin-first: the dex loader sees only the platform's classes above the plugin's.
            ClassLoader parent = pluginFirst ? ClassLoader.getSystemClassLoader().getParent() : hostClassLoader;
            pathClassLoader = new DexClassLoader(apkPath, optimizedDir.getAbsolutePath(), libDir, parent);
        }
    }

    public ClassLoader getPathClassLoader() {
        return pathClassLoader;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        try {
            // The resolve flag isn't passed on; the delegate loader resolves in its own way.
            return pathClassLoader.loadClass(name);
        } catch (ClassNotFoundException e) {
            if (pluginFirst) {
                return hostClassLoader.loadClass(name);
            }
            // Outside plugin-first the host loader is already the dex loader's parent, so looking
            // there again would find nothing new.
            throw e;
        }
    }
}
