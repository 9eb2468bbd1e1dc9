// Stand-in for the IDE platform's run dashboard manager.
package com.intellij.execution.dashboard

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.ui.content.ContentManager

class RunDashboardManager {
  val dashboardContentManager = ContentManager()

  companion object {
    fun getInstance(project: Project): RunDashboardManager = project.service()
  }
}
