/*
 * Keeps a process-wide synchronized list of Cacheable objects: register adds to it, and clearCache
 * calls clearCache on each entry.
 */
package com.baidu.hi.logic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cache注册表
 *
 */
public class CacheRegistry {

  private static final List<Cacheable> sCacheables = Collections
          .synchronizedList(new ArrayList<Cacheable>());

  private static void addCache(Cacheable cache) {
    if (cache != null) {
      sCacheables.add(cache);
    }
  }

  private static void removeCache(Cacheable cache) {
    if (cache != null) {
      sCacheables.remove(cache);
    }
  }

  /**
   * 注册cache对象
   *
   * @param cache Cacheable
   */
  public static void register(Cacheable cache) {
    // Removing first means a re-registered cache appears only once, so clearCache reaches it once.
    removeCache(cache);
    addCache(cache);
  }

  /**
   * 清除所有注册Cache的缓存
   */
  public static void clearCache() {
    if (sCacheables != null) {
      for (Cacheable cacheable : sCacheables) {
        if (cacheable != null) {
          cacheable.clearCache();
        }
      }
    }
  }

}
