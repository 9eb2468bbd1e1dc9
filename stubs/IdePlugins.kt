// Stand-in for the IDE platform's installed plugin set and plugin descriptors.
package com.intellij.ide.plugins

import java.util.concurrent.CopyOnWriteArrayList

class PluginModuleId(val name: String)

class ModuleDependencies(val modules: List<PluginModuleId>)

enum class ModuleLoadingRule(val required: Boolean) { REQUIRED(true), EMBEDDED(true), OPTIONAL(false), ON_DEMAND(false) }

open class PluginModuleDescriptor(val moduleDependencies: ModuleDependencies, val isLoaded: Boolean)

class ContentModuleDescriptor(
  val moduleName: String,
  val loadingRule: ModuleLoadingRule,
  moduleDependencies: ModuleDependencies = ModuleDependencies(emptyList()),
  isLoaded: Boolean = true,
) : PluginModuleDescriptor(moduleDependencies, isLoaded)

class IdeaPluginDescriptorImpl(
  val pluginId: String,
  val name: String,
  val version: String?,
  val vendor: String? = null,
  val category: String? = null,
  moduleDependencies: ModuleDependencies = ModuleDependencies(emptyList()),
  val contentModules: List<ContentModuleDescriptor> = emptyList(),
  isLoaded: Boolean = true,
  val isBundled: Boolean = false,
  val isUpdatedBundled: Boolean = false,
  val isUIOnly: Boolean = false,
  val isImplementationDetail: Boolean = false,
) : PluginModuleDescriptor(moduleDependencies, isLoaded)

class PluginSet(val allPlugins: List<IdeaPluginDescriptorImpl>)

object PluginManagerCore {
  /** The plugins installed in this (the client's) IDE. */
  val installedPlugins = CopyOnWriteArrayList<IdeaPluginDescriptorImpl>()

  fun getPluginSet() = PluginSet(installedPlugins.toList())
  fun isLoaded(descriptor: PluginModuleDescriptor) = descriptor.isLoaded
  fun isUpdatedBundledPlugin(descriptor: IdeaPluginDescriptorImpl) = descriptor.isBundled && descriptor.isUpdatedBundled
}

object DynamicPlugins {
  /**
   * Reads a flag; the platform instead works this out from the extensions the plugin declares.
   */
  fun isUIOnlyDynamicPlugin(descriptor: IdeaPluginDescriptorImpl) = descriptor.isUIOnly
}

class PluginNode(val name: String?, val vendor: String?, val version: String?)
