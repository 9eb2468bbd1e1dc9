// Stand-in for the IDE platform's external-system project resolver interface.
package com.intellij.openapi.externalSystem.service.project

import com.intellij.openapi.externalSystem.model.settings.ExternalSystemExecutionSettings
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskId
import com.intellij.openapi.externalSystem.model.task.ExternalSystemTaskNotificationListener

/**
 * The platform's resolver also declares resolveProjectInfo, which is absent here.
 */
interface ExternalSystemProjectResolver<S : ExternalSystemExecutionSettings> {
  fun cancelTask(taskId: ExternalSystemTaskId, listener: ExternalSystemTaskNotificationListener): Boolean
}
