/*
 * Stand-in for part of the plugin engine (com.baidu.megapp), which loads plugin apks into the
 * host process; that cannot run here. Like MAActivity, it is only a base type.
 */
package com.baidu.megapp.ma;

/**
 * Base of the plugins' intent services; the engine starts them through a host service proxy.
 */
public class MAIntentService {
}
