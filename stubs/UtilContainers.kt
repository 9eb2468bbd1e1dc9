// Stand-in for the IDE platform's ContainerUtil.
package com.intellij.util.containers

import java.util.Collections
import java.util.WeakHashMap

object ContainerUtil {
  /**
   * Iterating needs a lock on the map here, unlike the platform's concurrent map.
   */
  fun <K : Any, V : Any> createConcurrentWeakMap(): MutableMap<K, V> = Collections.synchronizedMap(WeakHashMap())
}
