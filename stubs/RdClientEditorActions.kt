// Stand-in for the client framework's editor action strategy customizer.
package com.jetbrains.rdclient.editorActions.cwm

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.ide.model.ActionCallStrategyKind

interface FrontendEditorActionHandlerStrategyCustomizer {
  fun getCustomStrategy(actionId: String, editor: Editor, caret: Caret?, dataContext: DataContext): ActionCallStrategyKind?

  companion object {
    val EP_NAME = ExtensionPointName<FrontendEditorActionHandlerStrategyCustomizer>("com.intellij.rdclient.editorActionHandlerStrategyCustomizer")
  }
}
