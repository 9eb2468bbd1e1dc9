// Stand-in for the generated protocol models (the backend's side of the protocol): the example and
// the tests play the backend by firing these signals and filling these maps.
package com.jetbrains.rd.ide.model

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import com.jetbrains.codeWithMe.model.BreakpointsModel
import com.jetbrains.codeWithMe.model.ConsoleInfo
import com.jetbrains.rd.util.reactive.IAsyncSignal
import com.jetbrains.rd.util.reactive.Signal
import com.jetbrains.rd.util.reactive.ViewableMap

class ProtocolModel {
  val extensions: List<Any> = listOf(CWMExternalSystemModel(), DebuggerConsoleInfoModel(), BreakpointsModel(), ThinClientBuildModel())
  val backendPlugins = mutableListOf<IdeaPluginDescriptorImpl>()

  inline fun <reified T> extension(): T = extensions.filterIsInstance<T>().single()
}

data class ExternalSystemTaskIdModel(val id: Long)

interface ExternalSystemIdHolder {
  val id: ExternalSystemTaskIdModel
}

class ExternalSystemTaskNotificationEventModel(val description: String)

class BuildEventModel(val id: String, val message: String)

class OnTaskOutputArgs(override val id: ExternalSystemTaskIdModel, val text: String, val stdOut: Boolean) : ExternalSystemIdHolder
class OnStatusChangeArgs(override val id: ExternalSystemTaskIdModel, val event: ExternalSystemTaskNotificationEventModel) : ExternalSystemIdHolder
class OnStatusChangeArgs2(override val id: ExternalSystemTaskIdModel, val buildEvent: BuildEventModel) : ExternalSystemIdHolder
class OnFailureArgs(override val id: ExternalSystemTaskIdModel, val message: String) : ExternalSystemIdHolder
class OnEndArgs(override val id: ExternalSystemTaskIdModel) : ExternalSystemIdHolder

class CWMExternalSystemModel {
  val onTaskOutput: IAsyncSignal<OnTaskOutputArgs> = Signal()
  val onStatusChange: IAsyncSignal<OnStatusChangeArgs> = Signal()
  val onStatusChangeBuild: IAsyncSignal<OnStatusChangeArgs2> = Signal()
  val onFailure: IAsyncSignal<OnFailureArgs> = Signal()
  val onEnd: IAsyncSignal<OnEndArgs> = Signal()
  val stopTask: IAsyncSignal<Long> = Signal()
}

class ThinClientBuildModel

fun ProtocolModel.getThinClientBuildModel(): ThinClientBuildModel = extension()

class DebuggerConsoleInfoModel {
  val consoleInfoIdsMapping = ViewableMap<Int, ConsoleInfo>()
}

val ProtocolModel.debuggerConsoleInfoModel: DebuggerConsoleInfoModel get() = extension()

enum class ActionCallStrategyKind { FrontendOnly }

data class RdFileId(val id: Int)

data class ProjectId(val value: String)
