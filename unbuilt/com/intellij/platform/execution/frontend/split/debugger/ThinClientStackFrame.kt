/*
 * Adapts a remote frame model into the platform's XStackFrame, so the debugger UI can show,
 * compare and expand it like a local frame. Source position, locals and the evaluator are each
 * built on demand from the same frame model, using the frame's lifetime and session. Locals are
 * fetched through the model's computeLocals call, and the tooltip, icon, text and background all
 * come from the model's presentation.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.diagnostic.logger
import com.intellij.ui.ColoredTextContainer
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XStackFrame
import com.jetbrains.codeWithMe.model.SourcePositionModel
import com.jetbrains.codeWithMe.model.StackFrameModel
import com.jetbrains.rd.ide.model.AbstractColor
import com.jetbrains.rd.platform.colors.toColor
import com.jetbrains.rd.ui.icons.fromModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.util.idea.ui.toSimpleTextAttributes

import javax.swing.JComponent

class ThinClientStackFrame(private val lifetime: Lifetime,
                           private val session: XDebugSession,
                           val frameModel: StackFrameModel) : XStackFrame() {

  /**
   * Null when the model carries no position; otherwise each call wraps the position model again
   * through ThinClientSourcePosition.create.
   */
  override fun getSourcePosition(): XSourcePosition? =
    frameModel.sourcePosition?.let { ThinClientSourcePosition.create(it as SourcePositionModel) }

  /**
   * Frames are equal when their fragment texts, joined in order, match: fragments "foo" and "bar"
   * give "foo, bar".
   */
  override fun getEqualityObject(): Any = frameModel.presentation.fragments.parts.joinToString { it.text }

  override fun computeChildren(node: XCompositeNode) {
    // An obsolete node no longer wants children, so no remote call is started.
    if (node.isObsolete) return
    ThinClientValueContainerBase.computeChildren(frameModel.computeLocals, Unit, session, lifetime, node, logger)
  }

  override fun getEvaluator(): XDebuggerEvaluator = ThinClientDebuggerEvaluator(lifetime, session, frameModel)

  override fun customizePresentation(component: ColoredTextContainer) {
    // The background is set only when the row is not showing the focused or unfocused selection
    // color, so the selection highlight is kept.
    if (component is JComponent &&
        component.background != UIUtil.getListSelectionBackground(true) &&
        component.background != UIUtil.getListSelectionBackground(false)) {
      val color = frameModel.presentation.backgroundColor?.let { (it as AbstractColor).toColor() } ?: UIUtil.getListBackground()
      component.background = color
    }
    frameModel.presentation.apply {
      component.setToolTipText(tooltipText)
      component.setIcon(icon?.fromModel())
      fragments.parts.forEach {
        component.append(it.text, it.toSimpleTextAttributes())
      }
    }
  }

  companion object {
    private val logger = logger<ThinClientStackFrame>()
  }
}
