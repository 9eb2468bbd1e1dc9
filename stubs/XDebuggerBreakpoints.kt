// Stand-in for the IDE platform's breakpoint API.
package com.intellij.xdebugger.breakpoints

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XSourcePosition

abstract class XBreakpointProperties<T>

interface XBreakpoint<P : XBreakpointProperties<*>?> {
  val type: XBreakpointType<*, *>
  val sourcePosition: XSourcePosition?
}

interface XLineBreakpoint<P : XBreakpointProperties<*>?> : XBreakpoint<P> {
  val fileUrl: String
  val line: Int
}

interface XBreakpointListener<B : XBreakpoint<*>> {
  fun breakpointAdded(breakpoint: B) {}
  fun breakpointRemoved(breakpoint: B) {}
}

interface XBreakpointManager {
  val allBreakpoints: List<XBreakpoint<*>>
  fun <B : XBreakpoint<P>, P : XBreakpointProperties<*>?> addBreakpointListener(type: XBreakpointType<B, P>, listener: XBreakpointListener<B>)
  fun addBreakpointListener(listener: XBreakpointListener<XBreakpoint<*>>)
}

abstract class XBreakpointType<B : XBreakpoint<P>, P : XBreakpointProperties<*>?>(val id: String, val title: String) {
  companion object {
    val EXTENSION_POINT_NAME = ExtensionPointName<XBreakpointType<*, *>>("com.intellij.xdebugger.breakpointType")
  }
}

abstract class XLineBreakpointType<P : XBreakpointProperties<*>?>(id: String, title: String) : XBreakpointType<XLineBreakpoint<P>, P>(id, title) {
  abstract fun createBreakpointProperties(file: VirtualFile, line: Int): P?
}
