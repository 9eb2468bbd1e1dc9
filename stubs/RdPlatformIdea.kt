// Stand-in for the client framework's LifetimedService.
package com.jetbrains.rd.platform.util.idea

import com.intellij.openapi.Disposable
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.LifetimeDefinition

abstract class LifetimedService : Disposable {
  private val definition = LifetimeDefinition()
  val serviceLifetime: Lifetime get() = definition

  override fun dispose() = definition.terminate()
}
