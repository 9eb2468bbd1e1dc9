// Stand-in for the reactive protocol library's calls: start runs the handler that the backend side set.
package com.jetbrains.rd.framework

import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.WriteOnceProperty

sealed class RdTaskResult<out T> {
  class Success<out T>(val value: T) : RdTaskResult<T>()
  class Cancelled : RdTaskResult<Nothing>()
  class Fault(val error: Throwable) : RdTaskResult<Nothing>()
}

class RdTask<T> {
  val result = WriteOnceProperty<RdTaskResult<T>>()
}

class RdCall<TReq, TRes> {
  private var handler: ((Lifetime, TReq) -> TRes)? = null

  fun set(handler: (Lifetime, TReq) -> TRes) {
    this.handler = handler
  }

  /**
   * Finished before start returns; an rd call finishes when the other side replies.
   */
  fun start(lifetime: Lifetime, request: TReq): RdTask<TRes> = RdTask<TRes>().also { task ->
    task.result.set(
      if (!lifetime.isAlive) RdTaskResult.Cancelled()
      else try {
        RdTaskResult.Success(handler!!(lifetime, request))
      }
      catch (e: Exception) {
        RdTaskResult.Fault(e)
      }
    )
  }
}
