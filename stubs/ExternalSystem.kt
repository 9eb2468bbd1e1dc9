// Stand-in for the IDE platform's external-system manager interface.
package com.intellij.openapi.externalSystem

import com.intellij.execution.configurations.SimpleJavaParameters
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.externalSystem.model.ProjectSystemId
import com.intellij.openapi.externalSystem.model.settings.ExternalSystemExecutionSettings
import com.intellij.openapi.externalSystem.service.project.ExternalSystemProjectResolver
import com.intellij.openapi.externalSystem.settings.AbstractExternalSystemLocalSettings
import com.intellij.openapi.externalSystem.settings.AbstractExternalSystemSettings
import com.intellij.openapi.externalSystem.settings.ExternalProjectSettings
import com.intellij.openapi.externalSystem.settings.ExternalSystemSettingsListener
import com.intellij.openapi.externalSystem.task.ExternalSystemTaskManager
import com.intellij.openapi.fileChooser.FileChooserDescriptor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Pair
import com.intellij.util.Function

interface ExternalSystemManager<
  ProjectSettings : ExternalProjectSettings,
  SettingsListener : ExternalSystemSettingsListener<ProjectSettings>,
  Settings : AbstractExternalSystemSettings<Settings, ProjectSettings, SettingsListener>,
  LocalSettings : AbstractExternalSystemLocalSettings,
  ExecutionSettings : ExternalSystemExecutionSettings> {
  fun enhanceRemoteProcessing(parameters: SimpleJavaParameters)
  fun getSystemId(): ProjectSystemId
  fun getSettingsProvider(): Function<Project, Settings>
  fun getLocalSettingsProvider(): Function<Project, LocalSettings>
  fun getExecutionSettingsProvider(): Function<Pair<Project, String?>, ExecutionSettings>
  fun getProjectResolverClass(): Class<out ExternalSystemProjectResolver<ExecutionSettings>>
  fun getTaskManagerClass(): Class<out ExternalSystemTaskManager<ExecutionSettings>>
  fun getExternalProjectDescriptor(): FileChooserDescriptor

  companion object {
    val EP_NAME = ExtensionPointName<ExternalSystemManager<*, *, *, *, *>>("com.intellij.externalSystemManager")
  }
}
