/*
 * Checks the sync view model built from a PluginSyncOffer. It covers which diffs become matching
 * rows and which become action rows with install actions, how the selected actions feed
 * makeSyncTask, and that a plugin present only on the client needs install on backend to be
 * allowed. offer gives every diff the same plugin id on both sides.
 */
package plugins

import com.intellij.ide.plugins.PluginNode
import com.intellij.platform.plugins.frontend.split.PluginSetDiff
import com.intellij.platform.plugins.frontend.split.PluginStateDiff
import com.intellij.platform.plugins.frontend.split.PluginSyncOffer
import com.intellij.platform.plugins.frontend.split.ui.ActionType
import com.intellij.platform.plugins.frontend.split.ui.SyncPluginsViewModel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import plugin

class SyncPluginsViewModelTest {
  private val clientUpdate = PluginNode("Host Only", "Vendor", "2.0")
  /**
   * This update has no name, so the host item is expected to fall back to the plugin id.
   */
  private val backendUpdate = PluginNode(null, null, "3.0")

  private fun offer(diff: PluginSetDiff, installOnBackend: Boolean = true): PluginSyncOffer {
    fun idOf(d: PluginStateDiff) = (d.leftState ?: d.rightState)!!.header.pluginId
    return PluginSyncOffer(
      pluginDiff = diff,
      clientPluginIdByDiff = diff.diffs.associateWith(::idOf),
      clientUpdates = mapOf("host.only" to clientUpdate),
      backendPluginIdByDiff = diff.diffs.associateWith(::idOf),
      backendUpdates = mapOf("client.only" to backendUpdate, "client.unloaded" to backendUpdate),
      isInstallOnBackendAllowed = installOnBackend,
      clientCustomRepoPlugins = emptyList(),
    )
  }

  /**
   * Of these plugins, the assertions expect only "same" as a matching row, and only client.only
   * and host.only as action rows.
   */
  private val diff = diffOf(
    listOf(plugin("same", "1"), plugin("com.intellij", "1"), plugin("client.only", "1"), plugin("client.unloaded", "1", loaded = false), plugin("mismatch", "1")),
    listOf(plugin("same", "1"), plugin("com.intellij", "1"), plugin("host.only", "1"), plugin("host.no.update", "1"), plugin("mismatch", "2")))

  @Test
  fun `an offer gives matching rows, action rows and a sync task of the selected installs`() {
    val model = SyncPluginsViewModel(offer(diff))

    assertEquals(listOf("same"), model.matchingPluginPairs.map { it.clientItem!!.pluginId })
    assertEquals(setOf("client.only" to "client.only", "host.only" to "host.only"),
                 model.actionPluginPairs.map { it.clientItem!!.pluginId to it.hostItem!!.pluginId }.toSet())

    val hostOnly = model.actionPluginPairs.single { it.hostItem!!.pluginId == "host.only" }
    // host.only's client item carries a single INSTALL action, and takes its name and version from
    // the client update.
    assertEquals(listOf(ActionType.INSTALL), hostOnly.clientItem!!.actions.map { it.type })
    assertEquals("Host Only" to "2.0", hostOnly.clientItem!!.name to hostOnly.clientItem!!.updateVersion)
    val clientOnly = model.actionPluginPairs.single { it.clientItem!!.pluginId == "client.only" }
    assertEquals("client.only" to "3.0", clientOnly.hostItem!!.name to clientOnly.hostItem!!.updateVersion)

    // With the default selection, host.only is selected on the client side and client.only on the
    // host side, and makeSyncTask collects their update nodes.
    assertEquals(listOf("host.only"), model.getSelectedClientActions().map { it.pluginId })
    assertEquals(listOf("client.only"), model.getSelectedHostActions().map { it.pluginId })
    val task = model.makeSyncTask()
    assertEquals(listOf(clientUpdate), task.clientUpdates)
    assertEquals(listOf(backendUpdate), task.backendUpdates)
  }

  @Test
  fun `unselected installs stay out of the sync task`() {
    val model = SyncPluginsViewModel(offer(diff))
    // Deselecting every client item action empties clientUpdates, while backendUpdates are
    // unaffected.
    model.actionPluginPairs.flatMap { it.clientItem!!.actions }.forEach { it.selected = false }
    assertEquals(emptyList<PluginNode>(), model.makeSyncTask().clientUpdates)
    assertEquals(listOf(backendUpdate), model.makeSyncTask().backendUpdates)
  }

  @Test
  fun `a client-only plugin needs install on backend allowed`() {
    val model = SyncPluginsViewModel(offer(diff, installOnBackend = false))
    // With install on backend disallowed, the client.only row disappears and host.only remains.
    assertEquals(listOf("host.only"), model.actionPluginPairs.map { it.hostItem!!.pluginId })
  }
}
