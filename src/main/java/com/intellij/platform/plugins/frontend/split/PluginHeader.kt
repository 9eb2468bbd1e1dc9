package com.intellij.platform.plugins.frontend.split

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import com.intellij.ide.plugins.ModuleDependencies
import com.intellij.ide.plugins.ModuleLoadingRule

/**
 * What a plugin set diff needs to know of one plugin, whichever side it comes from.
 */
open class PluginHeader(
  val pluginId: String,
  val name: String,
  val version: String?,
  val vendor: String?,
  val category: String?,
  val isImplementationDetail: Boolean,
  val moduleDependencies: ModuleDependencies,
  val contentModules: List<ContentModuleHeader>,
)

/**
 * A content module's dependencies count as well as the plugin's own. A dependency added in an
 * optional module changes the plugin's compatibility codes.
 */
class ContentModuleHeader(val moduleId: String, val loadingRule: ModuleLoadingRule, val moduleDependencies: ModuleDependencies)

/**
 * A header read from an installed plugin's descriptor, which it keeps for the snapshot's lookups.
 */
class LocalPluginHeader(val descriptor: IdeaPluginDescriptorImpl) : PluginHeader(
  pluginId = descriptor.pluginId,
  name = descriptor.name,
  version = descriptor.version,
  vendor = descriptor.vendor,
  category = descriptor.category,
  isImplementationDetail = descriptor.isImplementationDetail,
  moduleDependencies = descriptor.moduleDependencies,
  contentModules = descriptor.contentModules.map { ContentModuleHeader(it.moduleName, it.loadingRule, it.moduleDependencies) },
)
