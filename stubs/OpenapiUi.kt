// Stand-in for the IDE platform's dialogs on plain Swing. Building a dialog needs no display; show()
// opens a window when there is one, and on a headless host only records the dialog as shown.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project
import java.awt.BorderLayout
import java.awt.GraphicsEnvironment
import javax.swing.BoxLayout
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.WindowConstants

class DialogPanel : JPanel() {
  init {
    layout = BoxLayout(this, BoxLayout.Y_AXIS)
  }
}

abstract class DialogWrapper(@Suppress("UNUSED_PARAMETER") project: Project?) {
  var title: String = ""
  var contentPanel: JComponent? = null
    private set

  protected abstract fun createCenterPanel(): JComponent?

  protected fun init() {
    contentPanel = createCenterPanel()
  }

  /**
   * Returns at once, while the platform's modal show() blocks until the dialog closes.
   */
  fun show() {
    shownDialogs += this
    if (GraphicsEnvironment.isHeadless()) return
    JDialog(null as java.awt.Frame?, title).apply {
      defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
      contentPanel?.let { contentPane.add(it, BorderLayout.CENTER) }
      pack()
      setLocationRelativeTo(null)
      isVisible = true
    }
  }

  companion object {
    val shownDialogs = mutableListOf<DialogWrapper>()
  }
}
