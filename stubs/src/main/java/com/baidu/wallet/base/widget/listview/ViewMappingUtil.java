// Stand-in for the wallet SDK's view binder (com.baidu.wallet.base.widget.listview
// .ViewMappingUtil): fills each @bind field of a target with the view of that id name under root.
package com.baidu.wallet.base.widget.listview;

import android.view.View;

import java.lang.reflect.Field;

public class ViewMappingUtil {

    public static void mapView(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                bind b = field.getAnnotation(bind.class);
                if (b == null) {
                    continue;
                }
                int id = root.getResources().getIdentifier(b.value(), "id", root.getContext().getPackageName());
                if (id == 0) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, root.findViewById(id));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
