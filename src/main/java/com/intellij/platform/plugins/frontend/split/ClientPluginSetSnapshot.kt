/*
 * Answers plugin-set queries for the plugins installed in the running process by reading the local
 * plugin manager. Every header in the plugin list wraps a local descriptor, and each query casts
 * its argument back to that wrapper, so a header from another kind of snapshot fails with a
 * ClassCastException. The list is built on first access and reused after that.
 */
package com.intellij.platform.plugins.frontend.split

import com.intellij.ide.plugins.DynamicPlugins
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.plugins.newui.PluginLogo
import javax.swing.Icon

class ClientPluginSetSnapshot : PluginSetSnapshot {
  /**
   * Computed once, so plugins installed or removed later do not show up in this snapshot.
   */
  override val plugins: List<PluginHeader> by lazy {
    PluginManagerCore.getPluginSet().allPlugins.map(::LocalPluginHeader)
  }

  override fun isLoaded(plugin: PluginHeader): Boolean {
    val descriptor = (plugin as LocalPluginHeader).descriptor
    return PluginManagerCore.isLoaded(descriptor)
  }

  override fun isLoaded(plugin: PluginHeader, moduleId: String): Boolean {
    val descriptor = (plugin as LocalPluginHeader).descriptor
    // Throws NoSuchElementException if the plugin has no content module with this id, instead of
    // returning false.
    val moduleDescriptor = descriptor.contentModules.first { it.moduleName == moduleId }
    return PluginManagerCore.isLoaded(moduleDescriptor)
  }

  override fun isUIOnlyPlugin(plugin: PluginHeader): Boolean {
    val descriptor = (plugin as LocalPluginHeader).descriptor
    return DynamicPlugins.isUIOnlyDynamicPlugin(descriptor)
  }

  override fun isBundled(plugin: PluginHeader): Boolean {
    val descriptor = (plugin as LocalPluginHeader).descriptor
    return descriptor.isBundled
  }

  override fun isBundledUpdate(plugin: PluginHeader): Boolean {
    val descriptor = (plugin as LocalPluginHeader).descriptor
    return PluginManagerCore.isUpdatedBundledPlugin(descriptor)
  }

  override suspend fun loadIcon(plugin: PluginHeader, disabled: Boolean): Icon {
    val descriptor = (plugin as LocalPluginHeader).descriptor
    return PluginLogo.getIcon(descriptor, false, false, disabled)
  }
}
