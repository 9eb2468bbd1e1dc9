// Stand-in for the client framework's Lux service: components the backend sent, by id.
package com.jetbrains.thinclient.lux

import java.util.concurrent.ConcurrentHashMap
import javax.swing.JComponent

class LuxComponent(val panel: JComponent)

class LuxClientService {
  val components = ConcurrentHashMap<Int, LuxComponent>()

  fun getComponentById(id: Int): LuxComponent? = components[id]

  companion object {
    private val instance = LuxClientService()

    fun getInstance() = instance
  }
}
