// Stand-in for the IDE platform's util classes: keys, user data, Pair, BuildNumber and Disposer.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

class Key<T>(private val name: String) {
  override fun toString() = name

  companion object {
    fun <T> create(name: String) = Key<T>(name)
  }
}

open class UserDataHolderBase {
  private val data = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getUserData(key: Key<T>): T? = data[key] as T?

  fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) data.remove(key) else data[key] = value
  }
}

/**
 * Unlike the platform's Pair, this one has no equals or hashCode.
 */
class Pair<A, B>(val first: A, val second: B)

class BuildNumber private constructor(private val components: List<Int>) : Comparable<BuildNumber> {
  override fun compareTo(other: BuildNumber): Int {
    for (i in 0 until maxOf(components.size, other.components.size)) {
      val result = components.getOrElse(i) { 0 }.compareTo(other.components.getOrElse(i) { 0 })
      if (result != 0) return result
    }
    return 0
  }

  override fun equals(other: Any?) = other is BuildNumber && compareTo(other) == 0
  override fun hashCode() = components.dropLastWhile { it == 0 }.hashCode()
  override fun toString() = components.joinToString(".") { if (it == Int.MAX_VALUE) "SNAPSHOT" else "$it" }

  companion object {
    /**
     * Also splits on '-', so a product-code prefix such as "IC-233.1" gives null, which the
     * platform parses.
     */
    fun fromStringOrNull(version: String): BuildNumber? =
      BuildNumber(version.split('.', '-').map { if (it == "SNAPSHOT") Int.MAX_VALUE else it.toIntOrNull()?.takeIf { n -> n >= 0 } ?: return null })
  }
}

object Disposer {
  private val children = WeakHashMap<Disposable, MutableList<Disposable>>()

  @Synchronized
  fun register(parent: Disposable, child: Disposable) {
    children.getOrPut(parent) { mutableListOf() } += child
  }

  fun dispose(disposable: Disposable) {
    synchronized(this) { children.remove(disposable) }?.asReversed()?.forEach(::dispose)
    disposable.dispose()
  }
}
