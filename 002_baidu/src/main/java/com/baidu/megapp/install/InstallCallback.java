/*
 * Single-method callback: onFinished signals completion and carries no result or error.
 */
package com.baidu.megapp.install;

public interface InstallCallback {

    void onFinished();
}
