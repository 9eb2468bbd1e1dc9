// Stand-in for the client framework's CommonBreakpointHost: keeps the backend's breakpoint list in step
// with the frontend's breakpoints, leaving out those that doIgnoreBreakpoint names.
package com.jetbrains.rd.platform.codeWithMe.debugger

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointListener
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.jetbrains.codeWithMe.model.BreakpointsModel
import com.jetbrains.codeWithMe.model.LineBreakpointModel
import com.jetbrains.rd.platform.util.idea.LifetimedService

abstract class CommonBreakpointHost(val project: Project) : LifetimedService() {
  abstract val model: BreakpointsModel

  abstract fun doIgnoreBreakpoint(breakpoint: XBreakpoint<*>): Boolean
  abstract fun beforeBreakpointAdd(breakpoint: XBreakpoint<*>)

  fun bindWithModel() {
    val ids = HashMap<XBreakpoint<*>, Int>()
    var lastId = 0
    val listener = object : XBreakpointListener<XBreakpoint<*>> {
      override fun breakpointAdded(breakpoint: XBreakpoint<*>) {
        if (breakpoint !is XLineBreakpoint<*> || doIgnoreBreakpoint(breakpoint)) return
        beforeBreakpointAdd(breakpoint)
        val id = ++lastId
        ids[breakpoint] = id
        model.breakpoints[id] = LineBreakpointModel(breakpoint.type.id, breakpoint.fileUrl, breakpoint.line)
      }

      override fun breakpointRemoved(breakpoint: XBreakpoint<*>) {
        ids.remove(breakpoint)?.let(model.breakpoints::remove)
      }
    }
    val manager = XDebuggerManager.getInstance(project).breakpointManager
    manager.addBreakpointListener(listener)
    manager.allBreakpoints.forEach(listener::breakpointAdded)
  }
}
