/*
 * Frontend converter for extra debug-session tab components: it produces no id for any component
 * and maps an id back to a Swing panel through LuxClientService.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.project.Project
import com.intellij.platform.debugger.impl.shared.XDebugSessionAdditionalTabComponentConverter
import com.jetbrains.thinclient.lux.LuxClientService
import kotlinx.coroutines.CoroutineScope
import javax.swing.JComponent

class FrontendXDebugSessionAdditionalTabComponentConverter : XDebugSessionAdditionalTabComponentConverter {
  override fun convertToId(project: Project, sessionTabScope: CoroutineScope, component: JComponent): Int? {
    // Returns null for every component, whatever the project or scope.
    return null
  }
  override fun getComponent(project: Project, id: Int): JComponent? {
    // Null when LuxClientService has no component registered under this id.
    return LuxClientService.getInstance().getComponentById(id)?.panel
  }
}
