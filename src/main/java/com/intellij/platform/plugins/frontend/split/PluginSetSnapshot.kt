/*
 * Defines the queries that the diff builder runs on a plugin set. Each method takes a header from
 * that same snapshot's plugin list.
 */
package com.intellij.platform.plugins.frontend.split

import javax.swing.Icon

interface PluginSetSnapshot {
  val plugins: List<PluginHeader>
  fun isLoaded(plugin: PluginHeader): Boolean
  fun isLoaded(plugin: PluginHeader, moduleId: String): Boolean
  fun isUIOnlyPlugin(plugin: PluginHeader): Boolean
  fun isBundled(plugin: PluginHeader): Boolean
  fun isBundledUpdate(plugin: PluginHeader): Boolean
  /**
   * The icon may be null here, although the client implementation always returns one.
   */
  suspend fun loadIcon(plugin: PluginHeader, disabled: Boolean): Icon?
}
