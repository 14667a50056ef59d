package com.baidu.megapp.bridge;

import com.baidu.megapp.ma.MAActivity;

/**
 * A host activity that runs a plugin activity in its place.
 */
public interface ProxyActivity {

    /**
     * The plugin activity this one runs, or null when it runs none.
     */
    MAActivity getTarget();
}
