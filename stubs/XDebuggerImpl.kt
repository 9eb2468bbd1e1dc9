// Stand-in for the IDE platform's breakpoint toggling: a line breakpoint of the first allowed type is
// added at the position, or the one there is removed.
package com.intellij.xdebugger.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl

object XDebuggerUtilImpl {
  /**
   * The editor and selectVariantByPositionColumn are ignored here, while the platform uses them to
   * choose among breakpoint variants at the position.
   */
  fun toggleAndReturnLineBreakpoint(
    project: Project,
    types: List<XLineBreakpointType<*>>,
    position: XSourcePosition,
    selectVariantByPositionColumn: Boolean,
    temporary: Boolean,
    editor: Editor?,
    canRemove: Boolean,
  ): XLineBreakpoint<*>? {
    val manager = XDebuggerManager.getInstance(project).breakpointManager as XBreakpointManagerImpl
    val existing = manager.allBreakpoints.filterIsInstance<XLineBreakpoint<*>>()
      .firstOrNull { it.type in types && it.fileUrl == position.file.url && it.line == position.line }
    if (existing != null) {
      if (canRemove) manager.removeBreakpoint(existing)
      return null
    }
    return manager.add(types.first(), position, temporary)
  }

  private fun <P : XBreakpointProperties<*>?> XBreakpointManagerImpl.add(type: XLineBreakpointType<P>, position: XSourcePosition, temporary: Boolean) =
    addLineBreakpoint(type, position.file.url, position.line, type.createBreakpointProperties(position.file, position.line), temporary, true)
}
