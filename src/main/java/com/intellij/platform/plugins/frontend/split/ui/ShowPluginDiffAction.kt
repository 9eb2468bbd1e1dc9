/*
 * Turns each PluginStateDiff into short display strings for the diff dialog, and provides the
 * action that builds the diff and opens that dialog. Each text helper passes fold a per-side
 * mapping and a merge lambda that keeps a single value when both sides agree and otherwise joins
 * them as "left / right". Compatibility is encoded as C, B and M letters, each followed by "+",
 * "-" or "?".
 */
package com.intellij.platform.plugins.frontend.split.ui

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.platform.plugins.frontend.split.ClientPluginSetSnapshot
import com.intellij.platform.plugins.frontend.split.PluginProductModeCompatibility
import com.intellij.platform.plugins.frontend.split.PluginSetDiff
import com.intellij.platform.plugins.frontend.split.PluginStateDiff
import com.intellij.platform.plugins.frontend.split.ProductModeCompatibility
import com.intellij.platform.plugins.frontend.split.buildPluginSetDiffImpl
import com.intellij.platform.plugins.frontend.split.fold
import com.jetbrains.rdclient.client.frontendProjectSession

internal fun getRepresentationPluginName(pluginStateDiff: PluginStateDiff): String {
  return pluginStateDiff.fold({ it.header.name }, { l,r -> if (l == r) l else "$l / $r" })
}

internal fun getRepresentationCategory(pluginStateDiff: PluginStateDiff): String {
  return pluginStateDiff.fold({ it.header.category ?: "" }, { l,r -> if (l == r) l else "$l / $r" })
}

internal fun getRepresentationPluginId(pluginStateDiff: PluginStateDiff): String {
  return pluginStateDiff.fold({ it.header.pluginId }, { l,r -> if (l == r) l else "$l / $r" })
}

/**
 * Gives "+" when the set diff's snapshot marks the state's header as UI-only, and an empty string
 * otherwise. The two sides merge like the other columns.
 */
internal fun isUIOnly(pluginStateDiff: PluginStateDiff, setDiff: PluginSetDiff): String {
  return pluginStateDiff.fold(setDiff, { s, snapshot -> getPlus(snapshot.isUIOnlyPlugin(s.header)) }, { l,r -> if (l == r) l else "$l / $r" })
}

private fun getPlus(plus: Boolean): String {
  return if (plus) "+" else ""
}

/**
 * For example, client COMPATIBLE, backend INCOMPATIBLE and monolith UNKNOWN give "C+B-M?".
 */
internal fun getRepresentation(compatibility: PluginProductModeCompatibility): String {
  return "C" + getSym(compatibility.client) + "B" + getSym(compatibility.backend) + "M" + getSym(compatibility.monolith)
}

private fun getSym(compatibility: ProductModeCompatibility): String {
  return when(compatibility) {
    ProductModeCompatibility.COMPATIBLE -> "+"
    ProductModeCompatibility.INCOMPATIBLE -> "-"
    ProductModeCompatibility.UNKNOWN -> "?"
  }
}

/**
 * Diffs the client's installed plugins (left) against the backend's plugin set (right) and shows the
 * result.
 */
internal class ShowPluginDiffAction : AnAction() {
  override fun actionPerformed(e: AnActionEvent) {
    // Without a project there is no frontend session to read the backend set from, so the action
    // does nothing.
    val project = e.project ?: return
    // The client snapshot is the left side and the backend plugin set is the right side, which
    // matches the dialog's Client and Backend columns.
    val setDiff = buildPluginSetDiffImpl(ClientPluginSetSnapshot(), project.frontendProjectSession.backendPluginSet)
    PluginSetDiffDialog(project, setDiff).show()
  }
}
