// Stand-in for the IDE platform's external-system execution settings: a user-data holder.
package com.intellij.openapi.externalSystem.model.settings

import com.intellij.openapi.util.UserDataHolderBase

abstract class ExternalSystemExecutionSettings : UserDataHolderBase()
