/*
 * Wraps a remote suspend-context model for the platform debugger. The active stack is wrapped once
 * at construction. The full stack list is fetched from the remote side on request and cached under
 * its own lock, so later requests skip the remote call. Faults and cancellations are reported to
 * the container as errors instead of stacks.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XSuspendContext
import com.jetbrains.codeWithMe.model.ExecutionStackModel
import com.jetbrains.codeWithMe.model.SuspendContextModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

class ThinClientSuspendContext(private val lifetime: Lifetime,
                               private val session: XDebugSession,
                               private val suspendContextModel: SuspendContextModel) : XSuspendContext() {

  /**
   * Null when the model has no active stack; otherwise this same wrapper is reused in the fetched
   * list, so the active stack keeps one identity.
   */
  private val myActiveExecutionStack = suspendContextModel.activeStack?.let { ThinClientExecutionStack(lifetime, session, it as ExecutionStackModel) }
  private val myExecutionStackCache: MutableList<ThinClientExecutionStack> = mutableListOf()

  override fun getActiveExecutionStack(): XExecutionStack? = myActiveExecutionStack

  override fun getExecutionStacks(): Nothing = throw NotImplementedError("An operation is not implemented: do not use this method")

  override fun computeExecutionStacks(container: XExecutionStackContainer) {
    synchronized(myExecutionStackCache) {
      // A non-empty cache means an earlier fetch succeeded. An empty remote result leaves it
      // empty, so the next request fetches again.
      if (myExecutionStackCache.isNotEmpty()) {
        container.addExecutionStack(myExecutionStackCache, true)
        return
      }
    }
    suspendContextModel.computeStacks.start(lifetime, Unit).result.advise(lifetime) { result ->
      when (result) {
        is RdTaskResult.Success -> {
          synchronized(myExecutionStackCache) {
            myExecutionStackCache.clear()
            result.value.mapIndexedTo(myExecutionStackCache) { _, it ->
              require(it is ExecutionStackModel)
              // A stack whose id matches the active one reuses the active wrapper.
              if (myActiveExecutionStack?.executionStackModel?.id == it.id) {
                myActiveExecutionStack
              }
              else {
                ThinClientExecutionStack(lifetime, session, it)
              }
            }
            container.addExecutionStack(myExecutionStackCache, true)
          }
        }
        is RdTaskResult.Fault -> container.errorOccurred(result.error.reasonMessage)
        is RdTaskResult.Cancelled -> container.errorOccurred(PlatformFrontendSplitBundle.message("debugger.task.canceled"))
      }
    }
  }
}
