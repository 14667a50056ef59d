/*
 * Answers whether any stored app declares an extension at a given point. On each call it fetches
 * the app list from EappManager2 and scans every app's extensions, stopping at the first match.
 */
package com.baidu.hi.eapp.logic;

import android.text.TextUtils;

import com.baidu.hi.eapp.entity.EappEntity;
import com.baidu.hi.eapp.entity.json.EappExtensionEntity;

import java.util.List;

/**
 * Tells the contact and call screens which extension panels the corp's apps offer.
 */
public class EappContactManager {

    private static volatile EappContactManager instance;

    public static EappContactManager getInstance() {
        if (instance == null) {
            synchronized (EappContactManager.class) {
                if (instance == null) {
                    instance = new EappContactManager();
                }
            }
        }
        return instance;
    }

    private EappContactManager() {
    }

    /**
     * @param point an extension point, such as "calling_panel"
     * @return true when one of the stored apps declares an extension at that point
     */
    public boolean isPanelEnabled(String point) {
        List<EappEntity> apps = EappManager2.getInstance().getAllEapps();
        // A null list or a null point means no panel, without any scan.
        if (apps == null || point == null) {
            return false;
        }
        for (EappEntity app : apps) {
            // Apps whose extension text is empty or exactly "[]" are skipped before getExtensions
            // is called on them.
            if (TextUtils.isEmpty(app.getExtension()) || "[]".equals(app.getExtension())) {
                continue;
            }
            for (EappExtensionEntity extension : app.getExtensions()) {
                // Calling equals on point keeps a null extension point from matching. For example,
                // with point "calling_panel", an app whose text is "[]" is skipped, and the next
                // app declaring calling_panel returns true.
                if (point.equals(extension.getExtPoint())) {
                    return true;
                }
            }
        }
        return false;
    }
}
