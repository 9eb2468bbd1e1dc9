// Stand-in for the IDE platform's run dashboard component wrapper keys.
package com.intellij.platform.execution.dashboard

import com.intellij.openapi.util.Key

object RunDashboardComponentWrapper {
  val CONTENT_ID_KEY: Key<Int> = Key.create("RunDashboardContentId")
}
