/*
 * Checks the plugin set diff between the client's installed plugins and the backend's plugins. The
 * cases covered are the diff action's table, the merge of split frontend and backend ids, and the
 * exclusion of implementation-detail plugins. They also cover the choice among duplicate ids,
 * version comparison, load-state diff types and compatibility codes. diffOf replaces the client's
 * installed list and feeds the backend's list through a new session, then diffs the two snapshots.
 */
package plugins

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.platform.plugins.frontend.split.ClientPluginSetSnapshot
import com.intellij.platform.plugins.frontend.split.LocalPluginHeader
import com.intellij.platform.plugins.frontend.split.PluginProductModeCompatibility.Companion.determineProductModeCompatibility
import com.intellij.platform.plugins.frontend.split.PluginSetDiff
import com.intellij.platform.plugins.frontend.split.PluginStateDiffType
import com.intellij.platform.plugins.frontend.split.PluginStateDiffType.*
import com.intellij.platform.plugins.frontend.split.buildPluginSetDiffImpl
import com.intellij.platform.plugins.frontend.split.ui.getRepresentation
import connectedProject
import deps
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import plugin
import java.awt.Container
import javax.swing.JTable

/** Diffs the client's installed plugins against the backend's, through the snapshots the program uses. */
fun diffOf(client: List<IdeaPluginDescriptorImpl>, backend: List<IdeaPluginDescriptorImpl>): PluginSetDiff {
  // The installed list is global, so each call clears it before adding the client's plugins.
  PluginManagerCore.installedPlugins.apply { clear(); addAll(client) }
  val (_, session) = connectedProject()
  session.protocolModel.backendPlugins += backend
  return buildPluginSetDiffImpl(ClientPluginSetSnapshot(), session.backendPluginSet)
}

/**
 * Keys each diff by its plugin id, taking the client side when it is present; the map relies on
 * ids being unique across diffs.
 */
private fun PluginSetDiff.types(): Map<String, PluginStateDiffType> =
  diffs.associate { (it.leftState ?: it.rightState)!!.header.pluginId to it.diffType }

class PluginSetDiffTest {
  @Test
  fun `the registered action shows one row a plugin`() {
    PluginManagerCore.installedPlugins.apply {
      clear()
      addAll(listOf(plugin("a", "1.0", deps = deps("intellij.platform.backend"), optionalDeps = deps("intellij.platform.frontend"), name = "Alpha"),
                    plugin("ui", "2.0", uiOnly = true)))
    }
    val (project, session) = connectedProject()
    session.protocolModel.backendPlugins += listOf(plugin("a", "1.1", name = "Alpha"), plugin("b", "3"))

    // The action is looked up by its registered id, and its table is then read from the last
    // dialog shown.
    ActionManager.getInstance().getAction("ShowPluginDiffAction")!!.actionPerformed(AnActionEvent(project))

    val table = findTable(DialogWrapper.shownDialogs.last().contentPanel!!)!!
    val rows = (0 until table.rowCount).map { row -> (0 until table.columnCount).map { table.getValueAt(row, it) } }
    // "b" exists only on the backend, so it is INSTALLED with client version N/A. "ui" exists only
    // on the client, so it is UNINSTALLED, and it is the only row marked "+". "a" shows its name,
    // Alpha; its versions differ, and the two sides' codes are joined with " / ". The expected row
    // order follows the diff types' declaration order rather than the names.
    assertEquals(listOf(
      listOf("b", "INSTALLED", "N/A", "3", "", "b", "C?B?M?", ""),
      listOf("ui", "UNINSTALLED", "2.0", "N/A", "", "ui", "C?B?M?", "+"),
      listOf("Alpha", "VERSION_MISMATCH", "1.0", "1.1", "", "a", "C-B+M+ / C?B?M?", ""),
    ), rows)
  }

  @Test
  fun `a split plugin's frontend and backend ids give one row`() {
    // The client's com.intellij.java.frontend and the backend's com.intellij.java pair up into one
    // MATCH diff that carries the backend's id.
    val diff = diffOf(listOf(plugin("com.intellij.java.frontend", "1.0")), listOf(plugin("com.intellij.java", "1.0")))
    assertEquals(1, diff.diffs.size)
    assertEquals("com.intellij.java", diff.diffs.single().rightState!!.header.pluginId)
    assertEquals(MATCH, diff.diffs.single().diffType)
  }

  @Test
  fun `implementation-detail plugins are left out`() {
    val diff = diffOf(listOf(plugin("hidden", "1", implementationDetail = true), plugin("shown", "1")), listOf(plugin("hidden", "1", implementationDetail = true)))
    // "hidden" is dropped on both sides, and "shown" exists only on the client, so it is
    // UNINSTALLED.
    assertEquals(mapOf("shown" to UNINSTALLED), diff.types())
  }

  @Test
  fun `of duplicate ids the loaded plugin wins, else the highest version`() {
    // For dup, the loaded 1.0 beats the unloaded 2.0 and matches the backend. For old, both copies
    // are unloaded, so 1.10 wins over 1.9 numerically; it then matches the loaded backend 1.10 as
    // UNLOADED.
    val diff = diffOf(
      listOf(plugin("dup", "2.0", loaded = false), plugin("dup", "1.0"), plugin("old", "1.9", loaded = false), plugin("old", "1.10", loaded = false)),
      listOf(plugin("dup", "1.0"), plugin("old", "1.10")))
    assertEquals(mapOf("dup" to MATCH, "old" to UNLOADED), diff.types())
  }

  @Test
  fun `versions compare as build numbers, ignoring text after SNAPSHOT`() {
    val diff = diffOf(
      listOf(plugin("snap", "1.0-SNAPSHOT-abc"), plugin("zeros", "2.0"), plugin("newer", "1.0-SNAPSHOT"), plugin("bad", "x")),
      listOf(plugin("snap", "1.0-SNAPSHOT-def"), plugin("zeros", "2.0.0"), plugin("newer", "1.0.99"), plugin("bad", "1.0")))
    // Text after SNAPSHOT is ignored, so snap matches, and 2.0 equals 2.0.0. 1.0-SNAPSHOT differs
    // from 1.0.99, and the unparsable "x" counts as a mismatch.
    assertEquals(mapOf("snap" to MATCH, "zeros" to MATCH, "newer" to VERSION_MISMATCH, "bad" to VERSION_MISMATCH), diff.types())
  }

  @Test
  fun `load state differences count only at equal versions`() {
    val diff = diffOf(
      listOf(plugin("l", "1"), plugin("u", "1", loaded = false), plugin("v", "1", loaded = false)),
      listOf(plugin("l", "1", loaded = false), plugin("u", "1"), plugin("v", "2")))
    // l is loaded only on the client, so it is LOADED, and u is the reverse, so it is UNLOADED. v
    // differs in version, and that outranks its load state.
    assertEquals(mapOf("l" to LOADED, "u" to UNLOADED, "v" to VERSION_MISMATCH), diff.types())
  }

  @Test
  fun `compatibility codes follow module dependencies`() {
    fun code(descriptor: IdeaPluginDescriptorImpl) = getRepresentation(determineProductModeCompatibility(LocalPluginHeader(descriptor)))
    assertEquals("C-B+M+", code(plugin("p", "1", deps = deps("intellij.platform.backend"), optionalDeps = deps("intellij.platform.frontend"))))
    assertEquals("C+B-M-", code(plugin("p", "1", deps = deps("intellij.platform.frontend.split"))))
    assertEquals("C+B+M+", code(plugin("p", "1", optionalDeps = deps("intellij.platform.frontend", "intellij.platform.backend"))))
    assertEquals("C+B-M+", code(plugin("p", "1", deps = deps("intellij.platform.frontend"), optionalDeps = deps("intellij.platform.frontend.split", "intellij.platform.backend"))))
    // A plugin with no module dependencies gets "?" in every position.
    assertEquals("C?B?M?", code(plugin("p", "1")))
  }
}

/**
 * Searches nested containers depth first and returns the first JTable found.
 */
private fun findTable(container: Container): JTable? =
  container.components.firstNotNullOfOrNull { it as? JTable ?: (it as? Container)?.let(::findTable) }
