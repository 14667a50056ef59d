package com.baidu.browser.core;

/**
 * Marks a type whose name and members the host program reaches from outside (interfaces handed in
 * by the host, classes named from script); such types keep their names in a shrunk build.
 */
public interface INoProGuard {
}
