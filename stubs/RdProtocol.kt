// Stand-in for the client framework's protocol-extension listener.
package com.jetbrains.rd.protocol

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.rd.util.lifetime.Lifetime

interface SolutionExtListener<T : Any> {
  fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: T)

  companion object {
    val EP_NAME = ExtensionPointName<SolutionExtListener<*>>("com.intellij.rdclient.solutionExtListener")
  }
}
