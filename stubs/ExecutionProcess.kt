// Stand-in for the IDE platform's process handler.
package com.intellij.execution.process

import com.intellij.openapi.util.UserDataHolderBase

open class ProcessHandler : UserDataHolderBase()
