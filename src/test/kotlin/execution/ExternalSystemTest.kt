/*
 * Drives the thin client's external system task manager against the backend protocol model. Events
 * fired for one backend task id reach the listener until onEnd, and a failure reported earlier is
 * rethrown. A missing backend id runs nothing, and cancelling sends stopTask. JUnit creates a new
 * instance for each test, so every test gets its own project, backend model and received list.
 */
package execution

import com.intellij.openapi.externalSystem.ExternalSystemManager
import com.intellij.openapi.externalSystem.model.ExternalSystemException
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemBuildEvent
import com.intellij.openapi.externalSystem.task.ExternalSystemTaskManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.platform.execution.frontend.split.ThinClientExternalSystemExecutionSettings
import com.intellij.platform.execution.frontend.split.ThinClientExternalSystemHost
import com.intellij.platform.execution.frontend.split.ThinClientExternalSystemManager
import com.jetbrains.rd.ide.model.*
import connectedProject
import onEdt
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class ExternalSystemTest {
  /**
   * single() fails if no registered external system manager, or more than one, is of the thin
   * client type.
   */
  private val manager = ExternalSystemManager.EP_NAME.point.extensionList.filterIsInstance<ThinClientExternalSystemManager>().single()
  @Suppress("UNCHECKED_CAST")
  private val taskManager = manager.getTaskManagerClass().getDeclaredConstructor().newInstance() as ExternalSystemTaskManager<ThinClientExternalSystemExecutionSettings>
  private val connected = connectedProject()
  private val project = connected.first
  private val session = connected.second
  private val backend = session.protocolModel.extension<CWMExternalSystemModel>()
  /**
   * One platform task id serves both executeTasks and cancelTask, so a cancel reaches the task
   * started by execute.
   */
  private val taskId = ExternalSystemTaskId.create(manager.getSystemId(), project)
  /**
   * Callbacks arrive on other threads than the test thread, so the list must tolerate concurrent
   * writes.
   */
  private val received = CopyOnWriteArrayList<String>()
  private val listener = object : ExternalSystemTaskNotificationListener {
    override fun onTaskOutput(id: ExternalSystemTaskId, text: String, stdOut: Boolean) {
      received += "$text stdout=$stdOut"
    }

    override fun onStatusChange(event: ExternalSystemTaskNotificationEvent) {
      // A build event is written with its id and message, and any other status event with its
      // description, so one list checks both the order and the kind of event.
      received += if (event is ExternalSystemBuildEvent) "build ${event.buildEvent.id}: ${event.buildEvent.message}" else "status ${event.description}"
    }
  }

  /**
   * The backend task id travels under MODEL_ID_KEY; null stands for a task with no backend id.
   */
  private fun settings(backendId: Long?) = ThinClientExternalSystemExecutionSettings().apply { putUserData(ThinClientExternalSystemHost.MODEL_ID_KEY, backendId) }

  /**
   * executeTasks blocks until the backend reports the end, so it runs off the test thread and the
   * test can keep firing events.
   */
  private fun execute(backendId: Long?) = CompletableFuture.runAsync { taskManager.executeTasks("/p", taskId, settings(backendId), listener) }

  private fun id(n: Long) = ExternalSystemTaskIdModel(n)

  @Test
  fun `a backend task's events reach the listener until the backend reports its end`() {
    // The whole test relies on this registry flag being on.
    assertTrue(Registry.get("THIN_CLIENT_EXTERNAL_SYSTEM.system.in.process").asBoolean())
    onEdt {
      // The "early" output for task 5 is fired before execution starts, yet it is expected first
      // in the received list; the output for task 6 never appears.
      backend.onTaskOutput.fire(OnTaskOutputArgs(id(5), "early", true))
      backend.onTaskOutput.fire(OnTaskOutputArgs(id(6), "other task", true))
    }
    val run = execute(5)
    onEdt {
      backend.onTaskOutput.fire(OnTaskOutputArgs(id(5), "failed line", false))
      backend.onStatusChange.fire(OnStatusChangeArgs(id(5), ExternalSystemTaskNotificationEventModel("compiling")))
      backend.onStatusChangeBuild.fire(OnStatusChangeArgs2(id(5), BuildEventModel("b1", "built")))
      backend.onStatusChange.fire(OnStatusChangeArgs(id(6), ExternalSystemTaskNotificationEventModel("other")))
    }
    Thread.sleep(100)
    // After 100 ms the run is still going, because only onEnd finishes it.
    assertFalse(run.isDone)
    onEdt { backend.onEnd.fire(OnEndArgs(id(5))) }
    run.get(5, TimeUnit.SECONDS)
    // Task 6's status event is left out, and the remaining events keep the order in which they
    // were fired.
    assertEquals(listOf("early stdout=true", "failed line stdout=false", "status compiling", "build b1: built"), received)
  }

  @Test
  fun `a failure reported before the end is thrown`() {
    onEdt {
      // Failure and end both arrive before execution starts, yet the run still reports the
      // failure.
      backend.onFailure.fire(OnFailureArgs(id(7), "compilation failed"))
      backend.onEnd.fire(OnEndArgs(id(7)))
    }
    // get wraps the thrown error, so the ExternalSystemException is checked as the cause.
    val error = assertThrows<Exception> { execute(7).get(5, TimeUnit.SECONDS) }
    assertInstanceOf(ExternalSystemException::class.java, error.cause)
    assertEquals("compilation failed", error.cause!!.message)
  }

  @Test
  fun `without a backend id nothing runs`() {
    onEdt { backend.onTaskOutput.fire(OnTaskOutputArgs(id(8), "x", true)) }
    // With no backend id, execution returns at once and ignores task 8's output.
    execute(null).get(5, TimeUnit.SECONDS)
    assertEquals(emptyList<String>(), received)
    // Nothing was started, so cancel reports false.
    assertFalse(taskManager.cancelTask(taskId, listener))
  }

  @Test
  fun `cancelling a started task stops it on the backend`() {
    val stopped = CopyOnWriteArrayList<Long>()
    backend.stopTask.advise(session.lifetime) { stopped += it }
    val run = execute(9)
    val deadline = System.currentTimeMillis() + 5000
    // Until the running task has registered, cancelTask returns false, so the test polls it with a
    // five-second deadline.
    while (!taskManager.cancelTask(taskId, listener)) {
      assertTrue(System.currentTimeMillis() < deadline)
      Thread.sleep(10)
    }
    // The backend receives exactly one stop request, carrying backend id 9.
    assertEquals(listOf(9L), stopped)
    // Cancelling alone does not finish the run; the backend still has to report the end.
    onEdt { backend.onEnd.fire(OnEndArgs(id(9))) }
    run.get(5, TimeUnit.SECONDS)
  }
}
