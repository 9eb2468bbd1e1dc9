// Stand-in for the IDE platform's external-system task id, notification events and listener.
package com.intellij.openapi.externalSystem.model.task

import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager

/**
 * Unlike the platform's id, this one carries no task type or sequence number, and create takes no
 * type.
 */
class ExternalSystemTaskId private constructor(val projectSystemId: ProjectSystemId, private val ideProjectId: String) {
  fun findProject(): Project? = ProjectManager.getInstance().openProjects.firstOrNull { it.name == ideProjectId }

  companion object {
    fun create(projectSystemId: ProjectSystemId, project: Project) = ExternalSystemTaskId(projectSystemId, project.name)
  }
}

open class ExternalSystemTaskNotificationEvent(val id: ExternalSystemTaskId, val description: String)

interface ExternalSystemTaskNotificationListener {
  fun onTaskOutput(id: ExternalSystemTaskId, text: String, stdOut: Boolean) {}
  fun onStatusChange(event: ExternalSystemTaskNotificationEvent) {}
}
