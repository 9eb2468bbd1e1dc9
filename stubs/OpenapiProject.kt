// Stand-in for the IDE platform's Project and ProjectManager.
package com.intellij.openapi.project

import com.intellij.openapi.extensions.instantiate
import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.CopyOnWriteArrayList

class Project(val name: String) : UserDataHolderBase() {
  private val services = HashMap<Class<*>, Any>()

  /**
   * Creates any class asked for; the platform returns null for unregistered ones.
   */
  @Synchronized
  fun <T : Any> getService(serviceClass: Class<T>): T = serviceClass.cast(services.getOrPut(serviceClass) { instantiate(serviceClass, this) })
}

class ProjectManager {
  val openProjects: List<Project> get() = projects.toList()

  fun openProject(name: String): Project = Project(name).also(projects::add)

  companion object {
    private val projects = CopyOnWriteArrayList<Project>()
    private val instance = ProjectManager()

    fun getInstance() = instance
  }
}
