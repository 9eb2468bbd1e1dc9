// Stand-in for the IDE platform's com.intellij.util helpers.
package com.intellij.util

import com.intellij.openapi.application.Application

private val application = Application()

fun getApplication(): Application = application

fun interface Function<Param, Result> {
  fun `fun`(param: Param): Result
}

object ExceptionUtilRt {
  fun <T : Throwable> addRethrownStackAsSuppressed(throwable: T): T {
    throwable.addSuppressed(Throwable("Rethrown at"))
    return throwable
  }
}
