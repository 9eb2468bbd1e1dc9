// Stand-in for the IDE platform's breakpoint manager and line breakpoints.
package com.intellij.xdebugger.impl.breakpoints

import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointListener
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import java.util.concurrent.CopyOnWriteArrayList

class XLineBreakpointImpl<P : XBreakpointProperties<*>?>(override val type: XLineBreakpointType<P>, override val fileUrl: String, override val line: Int) : XLineBreakpoint<P> {
  override val sourcePosition: XSourcePosition? get() = VirtualFileManager.findFileByUrl(fileUrl)?.let { XSourcePosition(it, line) }

  // The stand-in host draws no gutter, so there is no highlighter to refresh.
  fun updateUI() {}
}

class XBreakpointManagerImpl : XBreakpointManager {
  private val breakpoints = CopyOnWriteArrayList<XBreakpoint<*>>()
  private val listeners = CopyOnWriteArrayList<kotlin.Pair<XBreakpointType<*, *>?, XBreakpointListener<XBreakpoint<*>>>>()

  override val allBreakpoints: List<XBreakpoint<*>> get() = breakpoints.toList()

  @Suppress("UNCHECKED_CAST")
  override fun <B : XBreakpoint<P>, P : XBreakpointProperties<*>?> addBreakpointListener(type: XBreakpointType<B, P>, listener: XBreakpointListener<B>) {
    listeners += type to listener as XBreakpointListener<XBreakpoint<*>>
  }

  override fun addBreakpointListener(listener: XBreakpointListener<XBreakpoint<*>>) {
    listeners += null to listener
  }

  /**
   * The properties, temporary and initUI arguments are dropped here, while the platform's line
   * breakpoint keeps its properties and its temporary flag.
   */
  fun <T : XBreakpointProperties<*>?> addLineBreakpoint(type: XLineBreakpointType<T>, fileUrl: String, line: Int, properties: T?, temporary: Boolean, initUI: Boolean = true): XLineBreakpoint<T> {
    val breakpoint = XLineBreakpointImpl(type, fileUrl, line)
    breakpoints += breakpoint
    listenersOf(breakpoint).forEach { it.breakpointAdded(breakpoint) }
    return breakpoint
  }

  fun removeBreakpoint(breakpoint: XBreakpoint<*>) {
    if (breakpoints.remove(breakpoint)) listenersOf(breakpoint).forEach { it.breakpointRemoved(breakpoint) }
  }

  private fun listenersOf(breakpoint: XBreakpoint<*>) = listeners.filter { it.first == null || it.first === breakpoint.type }.map { it.second }
}
