// Stand-in for the client framework's project id lookup.
package com.jetbrains.rd.platform

import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rd.ide.model.ProjectId

fun ProjectId.toProject(): Project = ProjectManager.getInstance().openProjects.first { it.name == value }
