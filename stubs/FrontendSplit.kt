// Stand-in for the IDE platform's frontend process info.
package com.intellij.platform.frontend.split

object FrontendProcessInfo {
  @Volatile
  var controller = false

  fun isController() = controller
}
