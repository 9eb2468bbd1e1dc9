package com.intellij.platform.execution.frontend.split.debugger.breakpoint

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.jetbrains.codeWithMe.model.BreakpointTypeModel
import com.jetbrains.codeWithMe.model.LineBreakpointTypeModel

/**
 * A line breakpoint type of the backend, with the backend's id and title.
 */
internal open class ThinClientLineBreakpointType(model: LineBreakpointTypeModel) : XLineBreakpointType<XBreakpointProperties<*>>(model.id, model.title) {
  /**
   * Returns null, so breakpoints of this type are made without properties.
   */
  override fun createBreakpointProperties(file: VirtualFile, line: Int): XBreakpointProperties<*>? = null
}

/**
 * Any other breakpoint type of the backend.
 */
internal class ThinClientCustomBreakpointType(model: BreakpointTypeModel) :
  XBreakpointType<XBreakpoint<XBreakpointProperties<*>>, XBreakpointProperties<*>>(model.id, model.title)

/**
 * The type of the breakpoint that a click in the gutter places first; it is replaced by a real one.
 */
internal class TemporaryLineBreakpointType : XLineBreakpointType<XBreakpointProperties<*>>("thin.client.temporary.line", "Temporary Line Breakpoint") {
  /**
   * Returns null. The breakpoint is replaced by a real one, so it needs no properties.
   */
  override fun createBreakpointProperties(file: VirtualFile, line: Int): XBreakpointProperties<*>? = null
}

/**
 * The host tells breakpoint types apart by their class, so each backend line type takes a class of its
 * own from this fixed list. Slot 0 makes nothing: type ids start from 1.
 */
internal object BreakpointTypesCollection {
  /**
   * These classes add nothing to the base. They exist only so that each backend line type gets a
   * distinct class.
   */
  private class LineType1(model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(model)
  private class LineType2(model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(model)
  private class LineType3(model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(model)
  private class LineType4(model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(model)
  private class LineType5(model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(model)
  private class LineType6(model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(model)
  private class LineType7(model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(model)
  private class LineType8(model: LineBreakpointTypeModel) : ThinClientLineBreakpointType(model)

  /**
   * Builds a new list on each call. Index i builds the class for the i-th line type, and index 0
   * builds nothing. With eight classes, a ninth or later line type finds no entry and is not
   * registered: of ten such types, only the first eight appear.
   */
  fun getBreakpointTypesList(): List<(Project, LineBreakpointTypeModel) -> ThinClientLineBreakpointType?> = listOf(
    { _, _ -> null },
    { _, model -> LineType1(model) },
    { _, model -> LineType2(model) },
    { _, model -> LineType3(model) },
    { _, model -> LineType4(model) },
    { _, model -> LineType5(model) },
    { _, model -> LineType6(model) },
    { _, model -> LineType7(model) },
    { _, model -> LineType8(model) },
  )
}
