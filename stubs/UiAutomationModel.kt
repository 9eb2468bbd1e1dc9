// Stand-in for the generated UI protocol models.
package com.jetbrains.ide.model.uiautomation

import com.jetbrains.rd.ide.model.ProjectId

abstract class BeControl

class BeLabel(val text: String) : BeControl()

class BeRunDashboardComponentWrapper(val projectId: ProjectId, val contentId: Int?, val contentModel: BeControl) : BeControl()
