/*
 * Contract for objects whose cached state CacheRegistry.clearCache can drop.
 */
package com.baidu.hi.logic;

/**
 * Cache的统一interface
 *
 */
public interface Cacheable {
  public void clearCache();

}
