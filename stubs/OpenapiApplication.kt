// Stand-in for the IDE platform's Application: invokeLater runs on the Swing event thread.
package com.intellij.openapi.application

import javax.swing.SwingUtilities

class Application {
  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
}
