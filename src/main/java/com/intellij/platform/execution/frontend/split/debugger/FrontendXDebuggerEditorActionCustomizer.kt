/*
 * Makes smart-step-into editor actions run only on the frontend while the editor holds smart-step
 * debug data. Every other action, or any editor without that data, gets null, which means no
 * custom strategy.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.xdebugger.impl.actions.handlers.SmartStepEditorActionHandler
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rdclient.editorActions.cwm.FrontendEditorActionHandlerStrategyCustomizer

internal class FrontendXDebuggerEditorActionCustomizer : FrontendEditorActionHandlerStrategyCustomizer {
  override fun getCustomStrategy(
    actionId: String,
    editor: Editor,
    caret: Caret?,
    dataContext: DataContext,
  ): ActionCallStrategyKind? {
    // The data check runs first, so without smart-step data the action id is never looked at.
    if (!SmartStepEditorActionHandler.hasSmartStepDebugData(editor)) return null

    // Only ids listed in SMART_STEP_INTO_EDITOR_ACTION_HANDLER_IDS are redirected.
    if (actionId !in SMART_STEP_INTO_EDITOR_ACTION_HANDLER_IDS) return null

    return ActionCallStrategyKind.FrontendOnly
  }
}
