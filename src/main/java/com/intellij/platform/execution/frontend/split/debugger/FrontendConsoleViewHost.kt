/*
 * Keeps a per-session map from integer ids to ConsoleInfo that mirrors the protocol model's
 * consoleInfoIdsMapping, and lets coroutines wait until a given id appears. Two listeners, one
 * fired when the project session is initialized and one when the protocol extension is created,
 * each find this service for the session and call bindModel. bindModel copies each entry into the
 * map and removes it when that entry's lifetime ends. getConsoleInfo only reads that map.
 */
package com.intellij.platform.execution.frontend.split.debugger

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSession
import com.jetbrains.codeWithMe.model.ConsoleInfo
import com.jetbrains.rd.ide.model.DebuggerConsoleInfoModel
import com.jetbrains.rd.ide.model.debuggerConsoleInfoModel
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.rdclient.connection.ClientSessionListener
import kotlinx.coroutines.delay

class FrontendConsoleViewHost(private val session: ClientProjectSession) : LifetimedService() {

  /**
   * Binds the model that hangs off the session's protocol model as soon as the project session is
   * ready.
   */
  class SessionListener : ClientSessionListener {
    override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
      val frontendConsoleViewHost = getInstance(session)
      frontendConsoleViewHost.bindModel(session.protocolModel.debuggerConsoleInfoModel)
    }
  }

  /**
   * Written only by bindModel's view callback and read by getConsoleInfo; keys are the ids the
   * protocol model uses.
   */
  private val consoleInfoIds: MutableMap<Int, ConsoleInfo> = mutableMapOf()

  private fun bindModel(model: DebuggerConsoleInfoModel) {
    // each mapping entry is dropped when its lifetime terminates
    model.consoleInfoIdsMapping.view(serviceLifetime) { lt, id, consoleInfo ->
      lt.onTermination {
        consoleInfoIds.remove(id)
      }

      // Stored after the termination hook is registered, so the entry is removed when its lifetime
      // ends.
      consoleInfoIds[id] = consoleInfo
    }
  }

  /**
   * Suspends, checking every 50 ms, until the id is in the map, so it does not return before the
   * protocol has sent that entry.
   */
  suspend fun getConsoleInfo(id: Int): ConsoleInfo? {
    repeat(5) {
      while (!consoleInfoIds.contains(id)) {
        delay(50)
      }
    }
    return consoleInfoIds[id]
  }

  class ProtocolListener : SolutionExtListener<DebuggerConsoleInfoModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: DebuggerConsoleInfoModel) {
      val consoleViewHost = getInstance(session)
      consoleViewHost.bindModel(model)
    }
  }

  companion object {
    fun getInstance(session: ClientProjectSession): FrontendConsoleViewHost {
      // The project session must also be a ClientSession, or this cast throws ClassCastException.
      val clientSession = session as ClientSession
      // Fails with an error rather than returning null when the service is not registered for this
      // session.
      return clientSession.getService(FrontendConsoleViewHost::class.java)
             ?: error("Can't find service for $clientSession")
    }
  }
}
