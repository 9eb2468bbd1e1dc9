// Stand-in for the IDE platform's client session interfaces.
package com.intellij.openapi.client

import com.intellij.openapi.project.Project

interface ClientProjectSession {
  val project: Project
}

interface ClientSession {
  fun <T : Any> getService(serviceClass: Class<T>): T?
}
