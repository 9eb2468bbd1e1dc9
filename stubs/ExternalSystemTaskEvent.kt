// Stand-in for the IDE platform's external-system build event wrapper.
package com.intellij.openapi.externalSystem.model.task.event

import com.intellij.build.events.BuildEvent
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationEvent

class ExternalSystemBuildEvent(id: ExternalSystemTaskId, val buildEvent: BuildEvent) : ExternalSystemTaskNotificationEvent(id, buildEvent.message)
