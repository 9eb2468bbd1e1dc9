// The example: plays the host and the backend. It opens a project, gives the client and the backend a
// few plugins each, connects the frontend session (which reads plugin.xml and notifies the registered
// listeners) and runs the registered ShowPluginDiffAction, which opens the plugin set diff dialog.
package com.intellij.platform.example

import com.intellij.ide.plugins.ContentModuleDescriptor
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import com.intellij.ide.plugins.ModuleDependencies
import com.intellij.ide.plugins.ModuleLoadingRule
import com.intellij.ide.plugins.PluginManagerCore
import com.intellij.ide.plugins.PluginModuleId
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.DialogWrapper
import com.jetbrains.rd.ide.model.ProtocolModel
import com.jetbrains.rdclient.client.FrontendProjectSession
import java.awt.Container
import javax.swing.JTable
import javax.swing.SwingUtilities

private fun dependsOn(vararg modules: String) = ModuleDependencies(modules.map(::PluginModuleId))

fun main() {
  val backendOnly = dependsOn("intellij.platform.backend")
  val frontendPart = ContentModuleDescriptor("example.frontend", ModuleLoadingRule.OPTIONAL, dependsOn("intellij.platform.frontend"))
  PluginManagerCore.installedPlugins += listOf(
    IdeaPluginDescriptorImpl("com.example.match", "Matching Plugin", "1.0", category = "Tools", moduleDependencies = backendOnly, contentModules = listOf(frontendPart)),
    IdeaPluginDescriptorImpl("com.example.mismatch", "Mismatched Plugin", "1.2", category = "Tools"),
    IdeaPluginDescriptorImpl("com.example.theme", "Client Theme", "3.0", category = "UI", moduleDependencies = dependsOn("intellij.platform.frontend"), isUIOnly = true),
    IdeaPluginDescriptorImpl("com.intellij.java.frontend", "Java", "2025.3", category = "Languages", moduleDependencies = dependsOn("intellij.platform.frontend.split")),
  )
  val backend = ProtocolModel()
  backend.backendPlugins += listOf(
    IdeaPluginDescriptorImpl("com.example.match", "Matching Plugin", "1.0", category = "Tools", moduleDependencies = backendOnly, contentModules = listOf(frontendPart)),
    IdeaPluginDescriptorImpl("com.example.mismatch", "Mismatched Plugin", "1.3-SNAPSHOT", category = "Tools"),
    IdeaPluginDescriptorImpl("com.example.server", "Server Tools", "0.9", category = "Tools", moduleDependencies = backendOnly),
    IdeaPluginDescriptorImpl("com.intellij.java", "Java", "2025.3", category = "Languages", moduleDependencies = backendOnly),
  )

  val project = ProjectManager.getInstance().openProject("example")
  FrontendProjectSession.connect(project, backend)

  SwingUtilities.invokeLater {
    ActionManager.getInstance().getAction("ShowPluginDiffAction")!!.actionPerformed(AnActionEvent(project))
    val table = findTable(DialogWrapper.shownDialogs.last().contentPanel!!)!!
    for (row in 0 until table.rowCount) {
      println((0 until table.columnCount).joinToString(" | ") { "${table.getValueAt(row, it)}" })
    }
  }
}

private fun findTable(container: Container): JTable? =
  container.components.firstNotNullOfOrNull { it as? JTable ?: (it as? Container)?.let(::findTable) }
