package com.intellij.platform.plugins.frontend.split

import com.intellij.ide.plugins.PluginNode
import com.intellij.platform.plugins.frontend.split.ui.PluginId

/**
 * What can be done to bring the client's and the backend's plugins together: the updates available on
 * each side, keyed by plugin id, and the id each diff has on that side.
 */
data class PluginSyncOffer(
  val pluginDiff: PluginSetDiff,
  val clientPluginIdByDiff: Map<PluginStateDiff, PluginId>,
  val clientUpdates: Map<PluginId, PluginNode>,
  val backendPluginIdByDiff: Map<PluginStateDiff, PluginId>,
  val backendUpdates: Map<PluginId, PluginNode>,
  val isInstallOnBackendAllowed: Boolean,
  val clientCustomRepoPlugins: List<PluginNode>,
)

/**
 * The plugins to install on each side.
 */
data class SyncTask(
  val clientCustomRepoPlugins: List<PluginNode>,
  val clientUpdates: List<PluginNode>,
  val backendUpdates: List<PluginNode>,
)
