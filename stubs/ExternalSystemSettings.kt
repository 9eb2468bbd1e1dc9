// Stand-in for the IDE platform's external-system settings base classes.
package com.intellij.openapi.externalSystem.settings

import com.intellij.openapi.project.Project

abstract class ExternalProjectSettings

interface ExternalSystemSettingsListener<S : ExternalProjectSettings>

abstract class AbstractExternalSystemSettings<
  SS : AbstractExternalSystemSettings<SS, PS, L>,
  PS : ExternalProjectSettings,
  L : ExternalSystemSettingsListener<PS>>(val project: Project)

abstract class AbstractExternalSystemLocalSettings(val project: Project)
