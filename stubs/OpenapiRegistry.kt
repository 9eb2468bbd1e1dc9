// Stand-in for the IDE platform's Registry.
package com.intellij.openapi.util.registry

import java.util.concurrent.ConcurrentHashMap

class RegistryValue {
  @Volatile
  private var value = false

  fun setValue(value: Boolean) {
    this.value = value
  }

  fun asBoolean() = value
}

object Registry {
  private val values = ConcurrentHashMap<String, RegistryValue>()

  /**
   * Unknown keys read false; the platform throws instead.
   */
  fun get(key: String): RegistryValue = values.computeIfAbsent(key) { RegistryValue() }
}
