/*
 * Unwraps a Result: on success it returns the value. On failure it rethrows cancellation and
 * control-flow exceptions, passes any other exception to the handler and returns null.
 */
package com.intellij.platform.plugins.frontend.split

import com.intellij.openapi.diagnostic.ControlFlowException
import com.intellij.util.ExceptionUtilRt
import java.util.concurrent.CancellationException

private inline fun <T> Result<T>.getOrHandleException(handler: (caughtException: Throwable) -> Unit): T? =
  onFailure {
    it.rethrowControlFlowException()
    handler(it)
  }.getOrNull()

private fun Throwable.rethrowControlFlowException() {
  if (this is CancellationException || this is ControlFlowException) {
    // The current stack is attached as a suppressed exception, so the rethrow site shows up in the
    // trace.
    throw ExceptionUtilRt.addRethrownStackAsSuppressed(this)
  }
}
