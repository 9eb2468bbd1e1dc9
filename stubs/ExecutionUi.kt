// Stand-in for the IDE platform's run content descriptor.
package com.intellij.execution.ui

import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.util.Key

class RunContentDescriptor(val processHandler: ProcessHandler?) {
  companion object {
    val DESCRIPTOR_KEY: Key<RunContentDescriptor> = Key.create("Descriptor")
  }
}
