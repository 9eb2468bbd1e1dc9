// Stand-in for the IDE platform's lifetime-to-disposable bridge.
package com.intellij.openapi.rd

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import com.jetbrains.rd.util.lifetime.Lifetime

fun Lifetime.createNestedDisposable(): Disposable {
  val disposable = object : Disposable {
    override fun dispose() {}
  }
  onTermination { Disposer.dispose(disposable) }
  return disposable
}
