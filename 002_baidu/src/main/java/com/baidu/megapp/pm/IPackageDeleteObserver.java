package com.baidu.megapp.pm;

/**
 * Told how a plugin's removal ended.
 */
public interface IPackageDeleteObserver {

    /**
     * @param returnCode {@link MAPackageManager#DELETE_SUCCEEDED} or a failure code
     */
    void packageDeleted(String packageName, int returnCode);
}
