// Stand-in for the reactive protocol library's signals, properties and viewable maps.
package com.jetbrains.rd.util.reactive

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import java.util.concurrent.CopyOnWriteArrayList

interface IAsyncSignal<T> {
  fun advise(lifetime: Lifetime, handler: (T) -> Unit)
  fun fire(value: T)
}

class Signal<T> : IAsyncSignal<T> {
  private val handlers = CopyOnWriteArrayList<(T) -> Unit>()

  override fun advise(lifetime: Lifetime, handler: (T) -> Unit) {
    if (!lifetime.isAlive) return
    handlers += handler
    lifetime.onTermination { handlers.remove(handler) }
  }

  override fun fire(value: T) = handlers.forEach { it(value) }
}

class WriteOnceProperty<T : Any> {
  @Volatile
  private var value: T? = null
  private val signal = Signal<T>()

  /**
   * A second set overwrites the value and fires again here, while rd's write-once property allows
   * only one value.
   */
  fun set(value: T) {
    this.value = value
    signal.fire(value)
  }

  fun adviseOnce(lifetime: Lifetime, handler: (T) -> Unit) {
    value?.let(handler) ?: lifetime.createNested().let { once -> signal.advise(once) { once.terminate(); handler(it) } }
  }
}

class ViewableMap<K : Any, V : Any> {
  private val map = LinkedHashMap<K, V>()
  private val views = CopyOnWriteArrayList<View>()

  private inner class View(val lifetime: Lifetime, val handler: (Lifetime, K, V) -> Unit) {
    val entryLifetimes = HashMap<K, LifetimeDefinition>()

    fun add(key: K, value: V) = handler(lifetime.createNested().also { entryLifetimes[key] = it }, key, value)
    fun remove(key: K) = entryLifetimes.remove(key)?.terminate()
  }

  fun view(lifetime: Lifetime, handler: (Lifetime, K, V) -> Unit) {
    val view = View(lifetime, handler)
    views += view
    lifetime.onTermination { views.remove(view) }
    map.toList().forEach { (key, value) -> view.add(key, value) }
  }

  operator fun set(key: K, value: V) {
    remove(key)
    map[key] = value
    views.forEach { it.add(key, value) }
  }

  fun remove(key: K) {
    if (map.remove(key) != null) views.forEach { it.remove(key) }
  }
}
