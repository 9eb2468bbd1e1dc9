/*
 * Builds a modal dialog that lists every entry of a PluginSetDiff as one row in a
 * read-only-looking Swing table, with client values from the left state and backend values from
 * the right state. The whole table is built once in createPanel and stored in dialogPanel, which
 * createCenterPanel then returns. Cell text comes from the formatting helpers in
 * ShowPluginDiffAction.kt.
 */
package com.intellij.platform.plugins.frontend.split.ui

import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.DialogPanel
import com.intellij.openapi.ui.DialogWrapper
import com.intellij.platform.plugins.frontend.split.PluginProductModeCompatibility
import com.intellij.platform.plugins.frontend.split.PluginSetDiff
import com.intellij.platform.plugins.frontend.split.foldNotNull
import com.intellij.ui.dsl.builder.panel
import com.intellij.ui.table.JBTable
import java.awt.Dimension
import javax.swing.JComponent
import javax.swing.JScrollPane
import javax.swing.table.DefaultTableModel

internal class PluginSetDiffDialog(project: Project?, val setDiff: PluginSetDiff) : DialogWrapper(project) {

  /**
   * Declared above the init block so it is built before init() runs, because init() calls
   * createCenterPanel, which returns this field.
   */
  private val dialogPanel = createPanel()

  init {
    title = "Plugin Set Diff"
    init()
  }

  private fun createPanel(): DialogPanel {

    val columnNames = arrayOf("Plugin Name",
                              "Diff Type",
                              "Client Version",
                              "Backend Version",
                              "Category",
                              "Plugin ID",
                              "Compatibility (Client/Backend/Monolith)",
                              "is UI only",)
    // The model starts with zero rows, and one row is added per diff below.
    val model = DefaultTableModel(columnNames, 0)

    // sortedBy is stable, so the last sort dominates: rows group by diffType, then by category
    // within a type, then by name within a category.
    val sortedDiffs = setDiff.diffs
      .sortedBy(::getRepresentationPluginName)
      .sortedBy(::getRepresentationCategory)
      .sortedBy { diff -> diff.diffType }

    sortedDiffs
      .forEach { diff ->

        val clientVersion = diff.leftState?.header?.version ?: "N/A"
        // A side with no state shows "N/A" for its version, and its compatibility stays null.
        val backendVersion = diff.rightState?.header?.version ?: "N/A"
        val clientCompatibility = diff.leftState?.header?.let(PluginProductModeCompatibility::determineProductModeCompatibility)
        val backendCompatibility = diff.rightState?.header?.let(PluginProductModeCompatibility::determineProductModeCompatibility)

        // In the compatibility cell, equal client and backend codes collapse to one value, while
        // differing ones join as, for example, "C+B+M+ / C+B-M+".
        model.addRow(
          arrayOf(
            getRepresentationPluginName(diff),
            diff.diffType.name,
            clientVersion,
            backendVersion,
            getRepresentationCategory(diff),
            getRepresentationPluginId(diff),
            (clientCompatibility?.let(::getRepresentation) to backendCompatibility?.let(::getRepresentation)).foldNotNull({ l,r -> if (l == r) l else "$l / $r" }),
            isUIOnly(diff, setDiff),
          )
        )
      }

    val table = JBTable(model).apply {
      showGrid = true
      // With auto-resize off, columns keep the widths below and the table scrolls sideways. The
      // last column, "is UI only", gets no preferred width.
      autoResizeMode = javax.swing.JTable.AUTO_RESIZE_OFF
      columnModel.getColumn(0).preferredWidth = 300
      columnModel.getColumn(1).preferredWidth = 100
      columnModel.getColumn(2).preferredWidth = 130
      columnModel.getColumn(3).preferredWidth = 130
      columnModel.getColumn(4).preferredWidth = 150
      columnModel.getColumn(5).preferredWidth = 300
      columnModel.getColumn(6).preferredWidth = 150
    }

    return panel {
      row {
        val scrollPane = JScrollPane(table).also { pane ->
          pane.preferredSize = Dimension(1200, 550)
        }
        scrollCell(scrollPane)
          .resizableColumn()
      }
    }
  }

  override fun createCenterPanel(): JComponent {
    return dialogPanel
  }
}
