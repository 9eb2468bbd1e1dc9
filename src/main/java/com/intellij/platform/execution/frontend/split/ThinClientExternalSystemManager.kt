/*
 * Mirrors tasks of a remote external system on the thin client: the manager supplies settings
 * providers, a project resolver and a task manager. When executeTasks runs, it reads the remote
 * task id from the execution settings and subscribes to the host's signals for that id. It
 * forwards output, status and build events to the local listener, then blocks until the end signal
 * and rethrows any reported failure. cancelTask uses the local-to-remote id map that executeTasks
 * fills.
 */
package com.intellij.platform.execution.frontend.split

import com.intellij.execution.configurations.SimpleJavaParameters
import com.intellij.openapi.components.service
import com.intellij.openapi.externalSystem.ExternalSystemManager
import com.intellij.openapi.externalSystem.model.ExternalSystemException
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener
import com.intellij.openapi.externalSystem.model.task.event.ExternalSystemBuildEvent
import com.intellij.openapi.externalSystem.service.project.ExternalSystemProjectResolver
import com.intellij.openapi.externalSystem.task.ExternalSystemTaskManager
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.registry.Registry
import com.intellij.util.Function
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.rd.ide.model.getThinClientBuildModel
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.client.getFrontendProjectSession
import com.jetbrains.rdclient.client.getProtocolModel
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

class ThinClientExternalSystemManager : ExternalSystemManager<ThinClientExternalProjectSettings, ThinClientExternalSystemSettingsListener, ThinClientExternalSystemSettings, ThinClientExternalSystemLocalSettings, ThinClientExternalSystemExecutionSettings> {

    companion object {
        val SYSTEM_ID = ProjectSystemId("THIN_CLIENT_EXTERNAL_SYSTEM")
    }

    init {
        // The registry key is built from SYSTEM_ID, so it matches the id getSystemId reports; each
        // construction sets it to true again.
        Registry.get("${SYSTEM_ID.id}.system.in.process").setValue(true)
    }

    override fun enhanceRemoteProcessing(parameters: SimpleJavaParameters) { }

    override fun getSystemId() = SYSTEM_ID

    override fun getSettingsProvider() = Function(::ThinClientExternalSystemSettings)

    override fun getLocalSettingsProvider() = Function(::ThinClientExternalSystemLocalSettings)

    /**
     * The project and path in the pair are ignored, and each call returns fresh default settings.
     */
    override fun getExecutionSettingsProvider() = Function { _:  Pair<Project, String?> -> ThinClientExternalSystemExecutionSettings() }

    override fun getProjectResolverClass() = ThinClientExternalSystemProjectResolver::class.java

    override fun getTaskManagerClass() = ThinClientExternalSystemTaskManager::class.java

    override fun getExternalProjectDescriptor() = FileChooserDescriptorFactory.createSingleFileDescriptor()

    class ThinClientExternalSystemProjectResolver : ExternalSystemProjectResolver<ThinClientExternalSystemExecutionSettings> {
        // Always returns false, so a resolve started under this system cannot be cancelled from
        // here.
        override fun cancelTask(taskId: ExternalSystemTaskId, listener: ExternalSystemTaskNotificationListener): Boolean = false
    }

    class ThinClientExternalSystemTaskManager : ExternalSystemTaskManager<ThinClientExternalSystemExecutionSettings> {

        /**
         * Concurrent because cancelTask can run on another thread while executeTasks is blocked;
         * weak keys let entries go once a task id is no longer referenced.
         */
        private val originalIdMap = ContainerUtil.createConcurrentWeakMap<ExternalSystemTaskId, Long>()

        override fun cancelTask(id: ExternalSystemTaskId, listener: ExternalSystemTaskNotificationListener): Boolean {
            // Returns false when executeTasks has not yet recorded this id, for example when it
            // returned early for lack of a model id.
            val originalId = originalIdMap[id] ?: return false
            val project = id.findProject() ?: return false
            val host = project.service<ThinClientExternalSystemHost>()
            host.cancelTask(originalId)
            return true
        }

        override fun executeTasks(
            projectPath: String,
            id: ExternalSystemTaskId,
            settings: ThinClientExternalSystemExecutionSettings,
            listener: ExternalSystemTaskNotificationListener,
        ) {
            val project = id.findProject() ?: return
            val host = project.service<ThinClientExternalSystemHost>()

            // Without MODEL_ID_KEY in the settings the call returns quietly: no listener events
            // and no exception.
            val originalId: Long = settings.getUserData(ThinClientExternalSystemHost.MODEL_ID_KEY) ?: return
            originalIdMap.put(id, originalId)

            // The callbacks below may fire on other threads, so their results reach this blocked
            // thread through atomics.
            val exception = AtomicReference<Exception?>(null)
            val isFinished = AtomicBoolean(false)
            val lifetime = LifetimeDefinition()
            host.onTaskOutput.adviseWithId(lifetime.lifetime, originalId) { model ->
                listener.onTaskOutput(id, model.text, model.stdOut)
            }
            host.onStatusChange.adviseWithId(lifetime.lifetime, originalId) { model ->
                listener.onStatusChange(model.event.fromModel(id))
            }
            host.onStatusChangeBuild.adviseWithId(lifetime.lifetime, originalId) { model ->
                val protocolModel = project.getFrontendProjectSession().getProtocolModel()
                val buildModel = protocolModel.getThinClientBuildModel()
                // The build model is fetched on every build event rather than cached.
                listener.onStatusChange(ExternalSystemBuildEvent(id, model.buildEvent.fromProtocolModel(project, buildModel)))
            }
            host.onFailure.adviseWithId(lifetime.lifetime, originalId) { model ->
                exception.set(model.message.let(::ExternalSystemException))
            }
            host.onEnd.adviseWithId(lifetime.lifetime, originalId) { model ->
                isFinished.set(true)
            }

            // Block until the remote side reports the end of the task
            var spins = 0L
            // There is no timeout: the loop ends only when onEnd fires. The first 100 passes just
            // yield; after that it sleeps spins/100 ms, e.g. 1 ms at pass 101 and 10 ms at pass
            // 1000, so the wait grows linearly.
            while (!isFinished.get()) {
                if (spins++ < 100L) Thread.yield() else Thread.sleep(spins / 100)
            }
            // Terminating the lifetime drops every subscription before any failure is rethrown, so
            // no late events reach the listener.
            lifetime.terminate()
            exception.get()?.let { throw it }
        }
    }

}
