// Stand-in for the generated protocol models of the run, console and breakpoint parts.
package com.jetbrains.codeWithMe.model

import com.jetbrains.rd.framework.RdCall
import com.jetbrains.rd.ide.model.ProtocolModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.util.reactive.ViewableMap

class BackendRunProcessModel

class ConsoleInfo(val title: String)

open class BreakpointTypeModel(val id: String, val title: String)

class LineBreakpointTypeModel(id: String, title: String) : BreakpointTypeModel(id, title)

class CanPutAtArgs(val fileId: RdFileId, val line: Int)

class LineBreakpointModel(val typeId: String, val fileUrl: String, val line: Int)

class BreakpointsModel {
  val breakpointTypes = ViewableMap<String, BreakpointTypeModel>()
  val getCanPutAtTypes = RdCall<CanPutAtArgs, List<String>>()
  val breakpoints = ViewableMap<Int, LineBreakpointModel>()
}

val ProtocolModel.breakpointsModel: BreakpointsModel get() = extension()
