/*
 * Changes a debugger value's contents through backend calls and maps each task result onto the
 * platform's editing callbacks. Both calls run within the given lifetime and answer their callback
 * once.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.diagnostic.logger
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.frame.XValueModifier
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.adviseOnce
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

class ThinClientValueModifier(private val lifetime: Lifetime, private val value: ThinClientNamedValue) : XValueModifier() {
  override fun setValue(expression: XExpression, callback: XModificationCallback) {
    // Success reports the value as modified, Fault passes on the backend's reason message, and
    // Cancelled reports a localized cancellation message.
    value.model.setValue.start(lifetime, expression.expression).result.adviseOnce(lifetime) { result: RdTaskResult<*> ->
      when (result) {
        is RdTaskResult.Success -> {
          callback.valueModified()
        }
        is RdTaskResult.Fault -> {
          callback.errorOccurred(result.error.reasonMessage)
        }
        is RdTaskResult.Cancelled -> {
          callback.errorOccurred(PlatformFrontendSplitBundle.message("debugger.task.canceled"))
        }
      }
    }
  }

  override fun calculateInitialValueEditorText(callback: XInitialValueCallback) {
    value.model.getInitialValueEditorText.start(lifetime, Unit).result.adviseOnce(lifetime) { result ->
      if (result is RdTaskResult.Success) {
        callback.setValue(result.value)
      }
      else {
        callback.setValue(null)
        logger.error("Failed to get initial value for editor text: ${if (result is RdTaskResult.Fault) result.error.reasonMessage else "Task was cancelled"}")
      }
    }
  }

  companion object {
    private val logger = logger<ThinClientValueModifier>()
  }
}
