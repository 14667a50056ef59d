/*
 * Stand-in for part of the plugin engine (com.baidu.megapp): the check a host hands the engine to
 * accept a plugin apk's signatures before installing it. The engine installs no plugins here.
 */
package com.baidu.megapp.pm;

import android.content.pm.Signature;

/**
 * Interface the host implements, where returning false refuses the install. Signature objects
 * compare by their encoded bytes, so equal certificates match even when they are different
 * instances.
 */
public interface ISignatureVerify {

    /**
     * @param loadFromApk   whether the signatures were read from the apk being installed
     * @param oldSignatures the installed version's signatures, or null
     * @return whether the plugin may be installed
     */
    boolean checkSignature(String packageName, boolean loadFromApk, Signature[] oldSignatures,
            Signature[] newSignatures);
}
