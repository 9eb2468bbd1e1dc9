/*
 * Plugs the thin client's external system into the platform's generic settings classes through
 * empty subclasses, and turns protocol event models into platform events. The notification
 * converter pairs a task id supplied by the caller with the model's description. The build event
 * converter wraps the model's id and message in an anonymous event.
 */
package com.intellij.platform.execution.frontend.split

import com.intellij.build.events.BuildEvent
import com.intellij.openapi.externalSystem.model.settings.ExternalSystemExecutionSettings
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent
import com.intellij.openapi.externalSystem.settings.AbstractExternalSystemLocalSettings
import com.intellij.openapi.externalSystem.settings.AbstractExternalSystemSettings
import com.intellij.openapi.externalSystem.settings.ExternalProjectSettings
import com.intellij.openapi.externalSystem.settings.ExternalSystemSettingsListener
import com.intellij.openapi.project.Project
import com.jetbrains.rd.ide.model.BuildEventModel
import com.jetbrains.rd.ide.model.ExternalSystemTaskNotificationEventModel
import com.jetbrains.rd.ide.model.ThinClientBuildModel

// The tasks run on the backend, so the frontend keeps no settings of its own for this system.

class ThinClientExternalProjectSettings : ExternalProjectSettings()

interface ThinClientExternalSystemSettingsListener : ExternalSystemSettingsListener<ThinClientExternalProjectSettings>

class ThinClientExternalSystemSettings(project: Project) :
    AbstractExternalSystemSettings<ThinClientExternalSystemSettings, ThinClientExternalProjectSettings, ThinClientExternalSystemSettingsListener>(project)

class ThinClientExternalSystemLocalSettings(project: Project) : AbstractExternalSystemLocalSettings(project)

// Carries the backend's task id under ThinClientExternalSystemHost.MODEL_ID_KEY.
class ThinClientExternalSystemExecutionSettings : ExternalSystemExecutionSettings()

/**
 * The task id comes from the caller rather than from the model, so the caller chooses which
 * platform task the event belongs to.
 */
internal fun ExternalSystemTaskNotificationEventModel.fromModel(id: ExternalSystemTaskId): ExternalSystemTaskNotificationEvent =
    ExternalSystemTaskNotificationEvent(id, description)

internal fun BuildEventModel.fromProtocolModel(project: Project, buildModel: ThinClientBuildModel): BuildEvent {
    /**
     * Inside the object expression below, this would mean the new BuildEvent, so the receiver is
     * captured under another name first.
     */
    val model = this
    return object : BuildEvent {
        /**
         * Both values are read once, when the object is built, so later changes to the model do
         * not show through.
         */
        override val id: Any = model.id
        override val message: String = model.message
    }
}
