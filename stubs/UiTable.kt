// Stand-in for the IDE platform's JBTable.
package com.intellij.ui.table

import javax.swing.JTable
import javax.swing.table.TableModel

class JBTable(model: TableModel) : JTable(model) {
  var showGrid: Boolean
    @JvmName("isGridShown") get() = showHorizontalLines && showVerticalLines
    @JvmName("showGrid") set(value) = setShowGrid(value)
}
