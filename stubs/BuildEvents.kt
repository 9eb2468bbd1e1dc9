// Stand-in for the IDE platform's build events.
package com.intellij.build.events

interface BuildEvent {
  val id: Any
  val message: String
}
