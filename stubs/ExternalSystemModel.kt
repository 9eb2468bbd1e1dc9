// Stand-in for the IDE platform's external-system model types.
package com.intellij.openapi.externalSystem.model

class ProjectSystemId(val id: String)

class ExternalSystemException(message: String?) : RuntimeException(message)
