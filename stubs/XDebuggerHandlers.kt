// Stand-in for the IDE platform's smart step into editor handler.
package com.intellij.xdebugger.impl.actions.handlers

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

object SmartStepEditorActionHandler {
  val SMART_STEP_DATA: Key<Any> = Key.create("SmartStepData")

  fun hasSmartStepDebugData(editor: Editor) = editor.getUserData(SMART_STEP_DATA) != null
}
