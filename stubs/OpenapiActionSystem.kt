// Stand-in for the IDE platform's action system: actions are found by their id in plugin.xml.
package com.intellij.openapi.actionSystem

import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.project.Project

abstract class AnAction {
  abstract fun actionPerformed(e: AnActionEvent)
}

class AnActionEvent(val project: Project?)

interface DataContext

class ActionManager {
  fun getAction(id: String): AnAction? = PluginXml.action(id) as AnAction?

  companion object {
    private val instance = ActionManager()

    fun getInstance() = instance
  }
}
