// Stand-in for the IDE platform's debugger manager and utilities.
package com.intellij.xdebugger

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl

class XSourcePosition(val file: VirtualFile, val line: Int)

class XDebuggerManager {
  val breakpointManager: XBreakpointManager = XBreakpointManagerImpl()

  companion object {
    fun getInstance(project: Project): XDebuggerManager = project.service()
  }
}

object XDebuggerUtil {
  fun getInstance() = this

  fun removeBreakpoint(project: Project, breakpoint: XBreakpoint<*>) =
    (XDebuggerManager.getInstance(project).breakpointManager as XBreakpointManagerImpl).removeBreakpoint(breakpoint)
}
