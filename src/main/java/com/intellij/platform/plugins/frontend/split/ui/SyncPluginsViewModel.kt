/*
 * Turns a plugin sync offer into rows that pair a client-side and a host-side view of each plugin,
 * with each side holding the actions the user can toggle. The view model walks the offer's diffs
 * once, at construction. It builds both sides according to each diff's type and sorts the rows
 * into matching rows and rows that need action. Because an action's selected flag is mutable, the
 * selection getters and makeSyncTask read whatever the UI has toggled since construction.
 */
package com.intellij.platform.plugins.frontend.split.ui

import com.intellij.platform.plugins.frontend.split.PluginState
import com.intellij.platform.plugins.frontend.split.PluginStateDiff
import com.intellij.platform.plugins.frontend.split.PluginStateDiffType
import com.intellij.platform.plugins.frontend.split.PluginSyncOffer
import com.intellij.platform.plugins.frontend.split.SyncTask
import com.intellij.platform.plugins.frontend.split.fold

/**
 * An action offered on one side of a row. Only selected is mutable, and the selection getters
 * filter on it; version holds the target update version for INSTALL and UPDATE actions and stays
 * null for ENABLE.
 */
data class PluginAction(
  val type: ActionType,
  val enabled: Boolean,
  var selected: Boolean,
  val pluginId: PluginId,
  val version: String? = null,
)

/**
 * One side (client or host) of a plugin row.
 */
data class PluginItemWithActions(
  val pluginState: PluginState?,
  val pluginId: PluginId,
  val name: String,
  val vendor: String?,
  val version: String?, // Installed version
  val updateVersion: String?, // Version of an available update
  val isEnabled: Boolean,
  val actions: List<PluginAction>
)

/**
 * A row of the sync list. Either side may be null, for example for a MATCH diff whose left or
 * right state is absent.
 */
data class PluginPair(
  val clientItem: PluginItemWithActions?,
  val hostItem: PluginItemWithActions?
)

/**
 * Pre-calculates the plugin rows shown for syncing client and host plugins.
 */
class SyncPluginsViewModel(internal val advice: PluginSyncOffer) {

  /**
   * Rows from INSTALLED and UNINSTALLED diffs that passed their update checks, in diff order. Each
   * has exactly one preselected INSTALL action, on the side that lacks the plugin.
   */
  val actionPluginPairs: List<PluginPair>
  /**
   * Rows from MATCH diffs, in diff order, with each present side built by buildClientItem or
   * buildHostItem.
   */
  val matchingPluginPairs: List<PluginPair>

  init {
    val matchingPairs = mutableListOf<PluginPair>()
    val actionNeededPairs = mutableListOf<PluginPair>()

    // A diff of any type other than the three handled below produces no row.
    for (diff in advice.pluginDiff.diffs) {
      if (shouldSkipPlugin(diff)) continue

      val pair = when (diff.diffType) {

        // --- CASE 1: Match (Both installed) ---
        PluginStateDiffType.MATCH -> {
          val clientItem = diff.leftState?.let { buildClientItem(diff, it) }
          val hostItem = diff.rightState?.let { buildHostItem(diff, it) }
          PluginPair(clientItem, hostItem)
        }

        // --- CASE 2: Installed on Host ONLY ---
        PluginStateDiffType.INSTALLED -> {
          // An INSTALLED diff without a right state is skipped entirely instead of producing a
          // half-empty row.
          val hostState = diff.rightState ?: continue

          // Only offered when the client has an update for it
          val clientPluginId = advice.clientPluginIdByDiff[diff]
          // The update is resolved in two steps: the diff maps to a client plugin id, and that id
          // maps to an update entry. A miss at either step leaves clientUpdate null, and the row
          // is dropped.
          val clientUpdate = clientPluginId?.let { advice.clientUpdates[it] }

          // Example: the host has the plugin loaded and the client can fetch version 2.0. The
          // client side becomes a placeholder with version null, updateVersion 2.0 and a
          // preselected INSTALL action. If the host copy is not loaded, no row is made.
          if (clientUpdate != null && hostState.isLoaded) {
            // Name and vendor fall back to the host header when the update entry lacks them.
            val clientItem = PluginItemWithActions(
              pluginState = null,
              pluginId = clientPluginId,
              name = clientUpdate.name ?: hostState.header.name,
              vendor = clientUpdate.vendor ?: hostState.header.vendor,
              version = null,
              updateVersion = clientUpdate.version,
              isEnabled = false,
              actions = listOf(
                PluginAction(ActionType.INSTALL, true, true, clientPluginId, clientUpdate.version)
              )
            )

            val hostItem = PluginItemWithActions(
              pluginState = hostState,
              pluginId = hostState.header.pluginId,
              name = hostState.header.name,
              vendor = hostState.header.vendor,
              version = hostState.header.version,
              updateVersion = null,
              isEnabled = hostState.isLoaded,
              actions = emptyList() // No action on Host
            )

            PluginPair(clientItem, hostItem)
          } else null
        }

        // --- CASE 3: Installed on Client ONLY ---
        PluginStateDiffType.UNINSTALLED -> {
          val clientState = diff.leftState ?: continue

          // We only care if Host can install it
          val backendPluginId = advice.backendPluginIdByDiff[diff]
          val backendUpdate = backendPluginId?.let { advice.backendUpdates[it] }

          // Unlike the host-only case, this also needs isInstallOnBackendAllowed, so when backend
          // installs are disallowed no client-only plugin gets a row.
          if (backendUpdate != null && advice.isInstallOnBackendAllowed && clientState.isLoaded) {

            val clientItem = PluginItemWithActions(
              pluginState = clientState,
              pluginId = clientState.header.pluginId,
              name = clientState.header.name,
              vendor = clientState.header.vendor,
              version = clientState.header.version,
              updateVersion = null,
              isEnabled = clientState.isLoaded,
              actions = emptyList() // No action on Client
            )

            // The host side mirrors the client placeholder above: no installed version, the
            // backend update's version, and one preselected INSTALL action keyed by the backend
            // plugin id.
            val hostItem = PluginItemWithActions(
              pluginState = null,
              pluginId = backendPluginId,
              name = backendUpdate.name ?: clientState.header.name,
              vendor = backendUpdate.vendor ?: clientState.header.vendor,
              version = null,
              updateVersion = backendUpdate.version,
              isEnabled = false,
              actions = listOf(
                PluginAction(ActionType.INSTALL, true, true, backendPluginId, backendUpdate.version)
              )
            )

            PluginPair(clientItem, hostItem)
          } else null
        }

        else -> null
      }

      pair?.let {
        // Only the diff type decides the list; whether the pair carries actions does not.
        if (diff.diffType == PluginStateDiffType.MATCH) matchingPairs.add(it)
        else actionNeededPairs.add(it)
      }
    }

    matchingPluginPairs = matchingPairs
    actionPluginPairs = actionNeededPairs
  }

  /**
   * Returns true when the implementation-detail flags of the diff's states, combined with OR,
   * report true, or when the plugin id taken from fold equals "com.intellij". For the id, the
   * combiner keeps its first argument.
   */
  private fun shouldSkipPlugin(diff: PluginStateDiff): Boolean = diff.fold (
    left = { it.header.isImplementationDetail },
    right = { a, b -> a || b},
  ) || diff.fold (
    left = { it.header.pluginId },
    right = { left, _ -> left },
  ) == "com.intellij"

  /**
   * Builds the client side from an installed state. Actions depend on the diff type:
   * VERSION_MISMATCH may add a preselected UPDATE, and UNLOADED adds a preselected ENABLE for a
   * state that is not loaded.
   */
  private fun buildClientItem(diff: PluginStateDiff, state: PluginState): PluginItemWithActions {
    val actions = mutableListOf<PluginAction>()

    // Logic: What can I do with this Left Plugin?
    when (diff.diffType) {
      // If mismatch, and we can update it
      PluginStateDiffType.VERSION_MISMATCH -> {
        val clientPluginId = advice.clientPluginIdByDiff[diff]
        val clientUpdate = clientPluginId?.let { advice.clientUpdates[it] }
        // An update to the version already installed is not offered. For example, installed 1.3
        // and update 1.3 add no action, while update 1.4 adds UPDATE to 1.4.
        if (clientUpdate != null && clientUpdate.version != state.header.version) {
          actions.add(PluginAction(ActionType.UPDATE, true, true, clientPluginId, clientUpdate.version))
        }
      }
      // If unloaded, we can enable it
      PluginStateDiffType.UNLOADED -> {
        if (!state.isLoaded) {
          actions.add(PluginAction(ActionType.ENABLE, true, true, state.header.pluginId))
        }
      }
      else -> {}
    }

    // updateVersion comes from the same client lookup whether or not an action was added, so the
    // row can show an available version even when it equals the installed one.
    return PluginItemWithActions(
      pluginState = state,
      pluginId = state.header.pluginId,
      name = state.header.name,
      vendor = state.header.vendor,
      version = state.header.version,
      updateVersion = advice.clientPluginIdByDiff[diff]?.let { advice.clientUpdates[it]?.version },
      isEnabled = state.isLoaded,
      actions = actions
    )
  }

  private fun buildHostItem(diff: PluginStateDiff, state: PluginState): PluginItemWithActions {
    val actions = mutableListOf<PluginAction>()

    // Logic: What can I do with this Right Plugin?

    if (advice.isInstallOnBackendAllowed) {
      // Every host action depends on isInstallOnBackendAllowed. When it is false, the item still
      // reports updateVersion but has an empty action list.
      when (diff.diffType) {
        // If mismatch, and we can push an update to Host
        PluginStateDiffType.VERSION_MISMATCH -> {
          val backendPluginId = advice.backendPluginIdByDiff[diff]
          val backendUpdate = backendPluginId?.let { advice.backendUpdates[it] }
          if (backendUpdate != null && backendUpdate.version != state.header.version) {
            actions.add(PluginAction(ActionType.UPDATE, true, true, backendPluginId, backendUpdate.version))
          }
        }
        // If not loaded on Host, offer enabling it (not selected by default)
        PluginStateDiffType.LOADED -> {
          if (!state.isLoaded) {
            // Unlike the client ENABLE action, this one starts unselected, so it takes effect only
            // if the user ticks it.
            actions.add(PluginAction(ActionType.ENABLE, true, false, state.header.pluginId))
          }
        }
        else -> {}
      }
    }

    return PluginItemWithActions(
      pluginState = state,
      pluginId = state.header.pluginId,
      name = state.header.name,
      vendor = state.header.vendor,
      version = state.header.version,
      updateVersion = advice.backendPluginIdByDiff[diff]?.let { advice.backendUpdates[it]?.version },
      isEnabled = state.isLoaded,
      actions = actions
    )
  }

  // Helpers to gather all selected actions
  fun getSelectedClientActions(): List<PluginAction> {
    // The list is rebuilt on each call from the current selected flags: action-needed rows first,
    // then matching rows, with null sides skipped.
    return (actionPluginPairs + matchingPluginPairs).mapNotNull { it.clientItem }
      .flatMap { item -> item.actions.filter { it.selected } }
  }

  fun getSelectedHostActions(): List<PluginAction> {
    return (actionPluginPairs + matchingPluginPairs).mapNotNull { it.hostItem }
      .flatMap { item -> item.actions.filter { it.selected } }
  }

  /**
   * Only selected INSTALL actions become entries, each found by scanning the update map for the
   * action's plugin id. firstNotNullOf throws if no entry has that id, so each action's id must
   * still be a key of the map it was built from.
   */
  internal fun makeSyncTask(): SyncTask = SyncTask(
    clientCustomRepoPlugins = advice.clientCustomRepoPlugins,
    clientUpdates = getSelectedClientActions().mapNotNull { action ->
      if(action.type == ActionType.INSTALL) advice.clientUpdates.firstNotNullOf { (id, node) -> if (id == action.pluginId) node else null }
      else null
    },
    backendUpdates = getSelectedHostActions().mapNotNull { action ->
      if(action.type == ActionType.INSTALL) advice.backendUpdates.firstNotNullOf { (id, node) -> if (id == action.pluginId) node else null }
      else null
    },
  )
}
