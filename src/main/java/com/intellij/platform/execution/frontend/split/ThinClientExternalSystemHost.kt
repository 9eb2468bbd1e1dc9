/*
 * Project-level service that receives external system task events from a CWMExternalSystemModel
 * and lets callers subscribe to the events of a single task id. The nested Listener binds the
 * model when the extension is created, wrapping each model signal in a CollectingSignal. The
 * lateinit signal fields and cancelTask must not be used before that binding. cancelTask sends a
 * task id back through the model's stopTask signal.
 */
package com.intellij.platform.execution.frontend.split

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.util.getApplication
import com.jetbrains.codeWithMe.model.BackendRunProcessModel
import com.jetbrains.rd.ide.model.CWMExternalSystemModel
import com.jetbrains.rd.ide.model.ExternalSystemIdHolder
import com.jetbrains.rd.ide.model.OnEndArgs
import com.jetbrains.rd.ide.model.OnFailureArgs
import com.jetbrains.rd.ide.model.OnStatusChangeArgs
import com.jetbrains.rd.ide.model.OnStatusChangeArgs2
import com.jetbrains.rd.ide.model.OnTaskOutputArgs
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.IAsyncSignal

@Service(Service.Level.PROJECT)
internal class ThinClientExternalSystemHost(val project: Project) : LifetimedService() {

  private lateinit var externalSystemModel: CWMExternalSystemModel

  lateinit var onTaskOutput: CollectingSignal<OnTaskOutputArgs>
  lateinit var onStatusChange: CollectingSignal<OnStatusChangeArgs>
  lateinit var onStatusChangeBuild: CollectingSignal<OnStatusChangeArgs2>
  lateinit var onFailure: CollectingSignal<OnFailureArgs>
  lateinit var onEnd: CollectingSignal<OnEndArgs>

  companion object {
    val MODEL_ID_KEY: Key<Long> = Key.create("thin.client.external.system.original.id")
    val PROCESS_MODEL: Key<BackendRunProcessModel> = Key.create("thin.client.external.system.process.model")
    private val logger = Logger.getInstance(ThinClientExternalSystemHost::class.java)
  }

  internal class Listener : SolutionExtListener<CWMExternalSystemModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: CWMExternalSystemModel) {
      val service = session.project.service<ThinClientExternalSystemHost>()
      // Each call rebinds the service, replacing the model and all five signal wrappers created by
      // an earlier call.
      service.bindWithModel(model)
    }
  }

  private fun bindWithModel(model: CWMExternalSystemModel) {
    externalSystemModel = model
    onTaskOutput = CollectingSignal(model.onTaskOutput)
    onStatusChange = CollectingSignal(model.onStatusChange)
    onStatusChangeBuild = CollectingSignal(model.onStatusChangeBuild)
    onFailure = CollectingSignal(model.onFailure)
    onEnd = CollectingSignal(model.onEnd)
  }

  fun cancelTask(originalId: Long) {
    // Throws UninitializedPropertyAccessException if called before bindWithModel has run, because
    // externalSystemModel is lateinit.
    externalSystemModel.stopTask.fire(originalId)
  }

  // Buffers events per id until a handler for that id subscribes, then replays them.
  inner class CollectingSignal<T : ExternalSystemIdHolder>(private val signal: IAsyncSignal<T>) {

    private val collectedEvents: MutableMap<Long, MutableList<T>> = mutableMapOf()

    /**
     * Number of live subscriptions per id; events for an id are buffered only while its count is
     * zero.
     */
    private var counter: MutableMap<Long, Int> = mutableMapOf()

    init {
      signal.advise(serviceLifetime) { event ->
        if (counter.getOrDefault(event.id.id, 0) == 0) {
          val events = collectedEvents.getOrPut(event.id.id) { mutableListOf() }
          events.add(event)
        }
      }
    }

    fun adviseWithId(lifetime: Lifetime, id: Long, handler: (T) -> Unit) {
      getApplication().invokeLater {
        // Buffered events are replayed before the live subscription is added below, so earlier
        // events reach the handler in arrival order.
        collectedEvents.getOrPut(id) { mutableListOf() }.forEach(handler)
        // Clearing after the replay keeps a later subscriber to the same id from receiving these
        // events a second time.
        collectedEvents.getOrPut(id) { mutableListOf() }.clear()
        counter[id] = counter.getOrDefault(id, 0) + 1

        this.signal.advise(lifetime) {
          if (it.id.id == id) {
            handler(it)
          }
        }

        // Two subscribers for id 5 raise its count to 2, and it returns to 0 only after both
        // lifetimes end, which resumes buffering for that id.
        lifetime.onTermination {
          counter[id] = counter.getOrDefault(id, 0) - 1
        }
      }
    }
  }
}
