/*
 * Presents a protocol ExecutionStackModel as an XExecutionStack. The top frame is built from the
 * model when the stack is created. computeStackFrames either serves frames from a local cache or
 * asks the backend through computeFrames. Only a fetch that starts at index 0 fills the cache and
 * replaces the top frame, and dropStackFrameCache empties the cache so that the next call fetches
 * again.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import com.jetbrains.codeWithMe.model.ExecutionStackModel
import com.jetbrains.codeWithMe.model.StackFrameModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.ComputeFramesArg
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.thinclient.PlatformFrontendSplitBundle

class ThinClientExecutionStack(private val lifetime: Lifetime, private val session: XDebugSession, internal val executionStackModel: ExecutionStackModel) : XExecutionStack(executionStackModel.displayName) {
  /**
   * Mutable because a fresh fetch from index 0 replaces it with that result's first frame.
   */
  private var topFrame: ThinClientStackFrame? = executionStackModel.topFrame?.let { ThinClientStackFrame(lifetime, session, it as StackFrameModel) }
  /**
   * Holds the full list from index 0 and is guarded by its own monitor, since callbacks may fill
   * it on another thread.
   */
  private val myStackFrameCache: MutableList<XStackFrame> = mutableListOf()

  internal fun dropStackFrameCache() {
    myStackFrameCache.clear()
  }

  override fun getTopFrame(): XStackFrame? {
    return topFrame
  }

  override fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer) {
    synchronized(myStackFrameCache) {
      if (myStackFrameCache.isNotEmpty()) {
        // The cache starts at frame 0, so drop skips the frames before the requested index: with
        // 10 cached frames and firstFrameIndex 3, the last 7 are added.
        container.addStackFrames(myStackFrameCache.drop(firstFrameIndex), true)
        return
      }
    }
    // The lock is released before this request, so two calls made while the cache is empty can
    // both reach the backend.
    val framesComputeResult = executionStackModel.computeFrames.start(lifetime, ComputeFramesArg(firstFrameIndex)).result
    framesComputeResult.advise(lifetime) {
      when (it) {
        is RdTaskResult.Success -> {
          val frames: List<ThinClientStackFrame> = it.value.map { frame -> ThinClientStackFrame(lifetime, session, frame as StackFrameModel) }
          // An empty result leaves the earlier top frame in place.
          if (firstFrameIndex == 0 && frames.isNotEmpty()) {
            topFrame = frames[0]
          }
          // Only a list that starts at 0 is cached; a partial list would shift the offsets that
          // drop relies on.
          if (firstFrameIndex == 0) {
            synchronized(myStackFrameCache) {
              myStackFrameCache.clear()
              myStackFrameCache.addAll(frames)
            }
          }
          // Passes true as the last argument, so every call hands the container its frames in a
          // single batch.
          container.addStackFrames(frames, true)
        }
        is RdTaskResult.Fault -> container.errorOccurred(it.error.reasonMessage)
        is RdTaskResult.Cancelled -> container.errorOccurred(PlatformFrontendSplitBundle.message("debugger.task.canceled"))
      }
    }
  }
}
