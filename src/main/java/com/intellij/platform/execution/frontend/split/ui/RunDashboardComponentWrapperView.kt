/*
 * Binds a run-dashboard wrapper view model to a Swing component. When the model has a content id,
 * it looks for the project's dashboard content with a matching id, selects it and returns the
 * dashboard's shared component. Otherwise it builds the view from the nested content model.
 */
package com.intellij.platform.execution.frontend.split.ui

import com.intellij.execution.dashboard.RunDashboardManager
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.platform.execution.dashboard.RunDashboardComponentWrapper
import com.jetbrains.ide.model.uiautomation.BeRunDashboardComponentWrapper
import com.jetbrains.rd.platform.toProject
import com.jetbrains.rd.ui.bindable.ViewBinder
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rd.util.lifetime.Lifetime

import javax.swing.JComponent

class RunDashboardComponentWrapperView : ViewBinder<BeRunDashboardComponentWrapper> {
  override fun bind(viewModel: BeRunDashboardComponentWrapper, lifetime: Lifetime): JComponent {
    // A null content id skips the dashboard lookup and goes straight to the nested model's view.
    val modelContentId = viewModel.contentId ?: return viewModel.contentModel.getView(lifetime)

    val project = viewModel.projectId.toProject()
    val contentManager = RunDashboardManager.getInstance(project).dashboardContentManager
    // Reuse the dashboard content whose process handler carries the same content id
    contentManager.contents.forEach { content ->
      val contentId = content.getUserData(RunContentDescriptor.DESCRIPTOR_KEY)?.processHandler?.getUserData(RunDashboardComponentWrapper.CONTENT_ID_KEY)
      if (modelContentId == contentId) {
        contentManager.setSelectedContent(content)
        // This returns the manager's whole component rather than the content's own, so the content
        // must be selected first for the match to be the one shown.
        return contentManager.component
      }
    }

    // If no content matches, this falls back to the same nested view as the null-id case.
    return viewModel.contentModel.getView(lifetime)
  }
}
