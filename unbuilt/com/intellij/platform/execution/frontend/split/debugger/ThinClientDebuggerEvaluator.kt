/*
 * Evaluates debugger expressions on the thin client by sending them to the stack frame's protocol
 * model and turning the answers into XDebuggerEvaluator callbacks and promises. Both public
 * evaluate overloads end in the private one, which checks write access before any request is sent.
 * Results arrive later through advise on the task result, with the subscription bound to the
 * evaluator's lifetime. Expression-info lookup works the same way but resolves a promise, using
 * null for every outcome that is not a success with a range.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XExpression
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.evaluation.EvaluationMode
import com.intellij.xdebugger.evaluation.ExpressionInfo
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.jetbrains.codeWithMe.model.GetExpressionInfoAtOffsetArg
import com.jetbrains.codeWithMe.model.StackFrameModel
import com.jetbrains.codeWithMe.model.ValueModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.platform.codeWithMe.PlatformSplitBundle
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.document.getDocumentId
import com.jetbrains.rdclient.util.idea.toIdeaRange
import com.jetbrains.thinclient.PlatformFrontendSplitBundle
import com.jetbrains.thinclient.services.ThinClientPermissionHost
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise

class ThinClientDebuggerEvaluator(val lifetime: Lifetime, val session: XDebugSession, private val frameModel: StackFrameModel) : XDebuggerEvaluator() {

  override fun evaluate(expression: XExpression, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
    // A ThinExpression keeps its own fields; any other XExpression is reduced to its text below.
    val ideaExpression = expression as? ThinExpression
    if (ideaExpression != null) {
      evaluate(ideaExpression, callback)
      // Runs right after the request starts, not after the result arrives, because evaluate
      // returns at once.
      ideaExpression.setNew(false)
      return
    }
    val text = expression.expression
    // The string overload ignores expressionPosition, so the position is not sent.
    evaluate(text, callback, expressionPosition)
  }

  override fun evaluate(expression: String, callback: XEvaluationCallback, expressionPosition: XSourcePosition?) {
    // Plain text always becomes a ThinExpression in EXPRESSION mode with a null second argument.
    evaluate(ThinExpression(expression, null, EvaluationMode.EXPRESSION), callback)
  }

  private fun evaluate(thinExpression: ThinExpression, callback: XEvaluationCallback) {
    // Without write access the callback gets an error and no protocol call is made.
    if (!isEvaluationEnabled()) {
      callback.errorOccurred(PlatformSplitBundle.message("debugger.evaluation.no.access"))
      return
    }

    // Success wraps the returned ValueModel in a ThinClientNamedValue, Fault passes on the
    // backend's reason, and Cancelled reports a localized message.
    frameModel.evaluateExpression.start(lifetime, toCodeWithMeEvaluateArg(thinExpression, session)).result.advise(lifetime) {
      when (it) {
        is RdTaskResult.Success -> callback.evaluated(ThinClientNamedValue(lifetime, session, it.value as ValueModel))
        is RdTaskResult.Fault -> callback.errorOccurred(it.error.reasonMessage)
        is RdTaskResult.Cancelled -> callback.errorOccurred(PlatformFrontendSplitBundle.message("debugger.task.canceled"))
      }
    }
  }

  override fun getExpressionInfoAtOffsetAsync(
    project: Project,
    document: Document,
    offset: Int,
    sideEffectsAllowed: Boolean,
  ): Promise<ExpressionInfo?> {
    // Created unresolved; the protocol result or an early exit resolves it.
    val result = AsyncPromise<ExpressionInfo?>()
    val documentId = document.getDocumentId(project)

    // A document with no protocol id, or no write access, resolves the promise with null at once.
    if (documentId == null || !isEvaluationEnabled()) {
      result.setResult(null)
      return result
    }

    // A null range in a Success gives null, and Fault or Cancelled also give null, so this path
    // never rejects the promise.
    frameModel.getExpressionInfoAtOffset.start(GetExpressionInfoAtOffsetArg(documentId, offset, sideEffectsAllowed)).result.advise(lifetime) { it ->
      when (it) {
        is RdTaskResult.Success -> result.setResult(it.value?.let { range -> ExpressionInfo(range.toIdeaRange()) })
        else -> result.setResult(null)
      }
    }
    // Returned before the backend answers; callers must wait on the promise.
    return result
  }

  /**
   * Evaluation and expression lookup are allowed only for a client with write access.
   */
  private fun isEvaluationEnabled(): Boolean {
    val permissionHost = ThinClientPermissionHost.getInstance()
    return permissionHost.hasWriteAccess()
  }
}
