// Stand-in for the IDE platform's logging and ControlFlowException.
package com.intellij.openapi.diagnostic

interface ControlFlowException

class Logger(private val name: String) {
  fun error(message: String) = System.err.println("ERROR [$name] $message")

  companion object {
    fun getInstance(cls: Class<*>) = Logger(cls.name)
  }
}

inline fun <reified T : Any> logger(): Logger = Logger.getInstance(T::class.java)
