// Stand-in for the IDE platform's UI DSL: rows of cells on a DialogPanel.
package com.intellij.ui.dsl.builder

import com.intellij.openapi.ui.DialogPanel
import javax.swing.JComponent
import javax.swing.JPanel
import java.awt.BorderLayout

class Cell<T : JComponent>(val component: T) {
  /**
   * Does nothing here, while the platform's version makes the column take the spare width.
   */
  fun resizableColumn(): Cell<T> = this
}

class Row(private val row: JPanel) {
  fun <T : JComponent> scrollCell(component: T): Cell<T> = Cell(component).also { row.add(component, BorderLayout.CENTER) }
}

class Panel(private val panel: DialogPanel) {
  fun row(init: Row.() -> Unit) {
    panel.add(JPanel(BorderLayout()).also { Row(it).init() })
  }
}

fun panel(init: Panel.() -> Unit): DialogPanel = DialogPanel().also { Panel(it).init() }
