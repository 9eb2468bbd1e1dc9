// Stand-in for the IDE platform's debugger tab component converter interface.
package com.intellij.platform.debugger.impl.shared

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import kotlinx.coroutines.CoroutineScope
import javax.swing.JComponent

interface XDebugSessionAdditionalTabComponentConverter {
  fun convertToId(project: Project, sessionTabScope: CoroutineScope, component: JComponent): Int?
  fun getComponent(project: Project, id: Int): JComponent?

  companion object {
    val EP_NAME = ExtensionPointName<XDebugSessionAdditionalTabComponentConverter>("com.intellij.xdebugger.sessionAdditionalTabComponentConverter")
  }
}
