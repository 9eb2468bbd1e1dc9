// Stand-in for the reactive protocol library's lifetimes.
package com.jetbrains.rd.util.lifetime

open class Lifetime {
  private val actions = ArrayList<() -> Unit>()

  @Volatile
  var isAlive = true
    private set

  fun onTermination(action: () -> Unit) {
    if (synchronized(actions) { isAlive.also { if (it) actions += action } }) return
    action()
  }

  fun createNested(): LifetimeDefinition = LifetimeDefinition().also { onTermination(it::terminate) }

  protected fun terminateNow() {
    val toRun = synchronized(actions) {
      if (!isAlive) return
      isAlive = false
      actions.toList()
    }
    toRun.asReversed().forEach { it() }
  }
}

class LifetimeDefinition : Lifetime() {
  val lifetime: Lifetime get() = this

  fun terminate() = terminateNow()
}
