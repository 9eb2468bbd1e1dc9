/*
 * Fills a debugger tree node with children fetched through a remote call. Children come either as
 * a one-shot list or as a live list that streams batches and can ask for more. Both entry points
 * run on the UI thread under the default modality. They do nothing when the node is obsolete, the
 * lifetime has ended or the call is unbound. Results pass through handleResult, and each
 * successful batch goes to addChildrenWithGroups.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.ModalityUiUtil
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValueChildrenList
import com.jetbrains.codeWithMe.model.ChildrenListLive
import com.jetbrains.codeWithMe.model.ImmutableListChildrenWrapper
import com.jetbrains.codeWithMe.model.ValueGroupModel
import com.jetbrains.codeWithMe.model.ValueModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.ide.model.ValueEntityModelBase
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.IViewableList

object ThinClientValueContainerBase {
  fun <T> computeChildrenLive(call: RdCall<T, ChildrenListLive>,
                              arg: T,
                              session: XDebugSession,
                              lifetime: Lifetime,
                              node: XCompositeNode,
                              logger: Logger) {
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
      if (node.isObsolete || lifetime.isNotAlive || !call.isBound) return@invokeLaterIfNeeded
      // On success, each Add event on the live list delivers one batch of children. Any other list
      // event is rejected with an exception.
      call.start(lifetime, arg).result.advise(lifetime) { result ->
        result.handleResult(node) { liveParams ->
          liveParams.children.advise(lifetime) { action ->
            when (action) {
              is IViewableList.Event.Add ->
                addChildrenWithGroups((action.newValue as ImmutableListChildrenWrapper).list, session, lifetime, node, logger)
              else -> throw IllegalArgumentException("Only Add event is allowed for live children list, received event: $action")
            }
          }
          // When more children remain, the node shows a control with that count. Clicking it fires
          // getNextChildren, and the reply comes back as another Add event.
          liveParams.tooManyChildren.advise(lifetime) { remaining ->
            node.tooManyChildren(remaining) {
              // A click after the lifetime has ended is ignored.
              if (lifetime.isNotAlive) return@tooManyChildren
              liveParams.getNextChildren.fire(Unit)
            }
          }
        }
      }
    }
  }

  fun <T> computeChildren(call: RdCall<T, List<ValueEntityModelBase>>,
                          arg: T,
                          session: XDebugSession,
                          lifetime: Lifetime,
                          node: XCompositeNode,
                          logger: Logger) {
    ModalityUiUtil.invokeLaterIfNeeded(ModalityState.defaultModalityState()) {
      if (node.isObsolete || lifetime.isNotAlive || !call.isBound) return@invokeLaterIfNeeded
      call.start(lifetime, arg).result.advise(lifetime) { result ->
        result.handleResult(node) { fields ->
          addChildrenWithGroups(fields, session, lifetime, node, logger)
        }
      }
    }
  }

  /**
   * Success passes the value on. A fault shows its reason on the node, and a cancellation shows a
   * fixed message there.
   */
  private fun <R> RdTaskResult<R>.handleResult(node: XCompositeNode, block: (R) -> Unit) = when (this) {
    is RdTaskResult.Success -> block(value)
    is RdTaskResult.Fault -> node.setErrorMessage(error.reasonMessage)
    is RdTaskResult.Cancelled -> node.setErrorMessage("Task was cancelled")
  }

  private fun addChildrenWithGroups(
    fields: List<ValueEntityModelBase>,
    session: XDebugSession,
    lifetime: Lifetime,
    node: XCompositeNode,
    logger: Logger
  ) {
    if (node.isObsolete) return

    val children = XValueChildrenList()
    // Groups seen before the first value go to the top, later ones to the bottom: models [group A,
    // value x, group B] give top group A, child x and bottom group B.
    var wasValueList = false
    for (child in fields) {
      when (child) {
        is ValueModel -> {
          wasValueList = true
          children.add(ThinClientNamedValue(lifetime, session, child))
        }
        is ValueGroupModel -> {
          // groups seen before any value go on top, later ones at the bottom
          val group = ThinClientValueGroup(lifetime, session, child)
          (if (!wasValueList) children.topGroups else children.bottomGroups).add(group)
        }
        else -> logger.error("Unknown type of model: " + child.javaClass)
      }
    }
    // The true flag marks this batch as the last one for the node.
    node.addChildren(children, true)
  }
}
