/*
 * Checks how backend breakpoint types show up in the platform's breakpoint type extension list.
 * Line types each get a distinct class, and other types become custom types. Types leave when the
 * backend removes them or when the session's lifetime ends. Only eight line types fit, and the
 * controller process registers none. placeInGutter drives a temporary gutter breakpoint through
 * the backend's getCanPutAtTypes answer and records the type ids the backend sees.
 */
package execution

import com.intellij.platform.execution.frontend.split.debugger.breakpoint.TemporaryLineBreakpointType
import com.intellij.platform.execution.frontend.split.debugger.breakpoint.ThinClientCustomBreakpointType
import com.intellij.platform.execution.frontend.split.debugger.breakpoint.ThinClientLineBreakpointType
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl
import com.jetbrains.codeWithMe.model.BreakpointTypeModel
import com.jetbrains.codeWithMe.model.LineBreakpointTypeModel
import com.jetbrains.codeWithMe.model.breakpointsModel
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.thinclient.fs.ThinClientVirtualFileManager
import connectedProject
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class BreakpointTest {
  /**
   * The list is read fresh on each call, so each call reflects the registrations made up to that
   * moment.
   */
  private fun registeredTypes() = XBreakpointType.EXTENSION_POINT_NAME.point.extensionList

  @Test
  fun `backend breakpoint types are registered until the backend drops them`() {
    val (_, session) = connectedProject()
    val types = session.protocolModel.breakpointsModel.breakpointTypes
    types["t.java"] = LineBreakpointTypeModel("t.java", "Java Line")
    types["t.kotlin"] = LineBreakpointTypeModel("t.kotlin", "Kotlin Line")
    types["t.exception"] = BreakpointTypeModel("t.exception", "Exception")

    // The "t." prefix filter keeps out the other registered types, such as the temporary line
    // type.
    val lineTypes = registeredTypes().filterIsInstance<ThinClientLineBreakpointType>().filter { it.id.startsWith("t.") }
    assertEquals(listOf("t.java" to "Java Line", "t.kotlin" to "Kotlin Line"), lineTypes.map { it.id to it.title })
    // Two line types give two distinct classes, because each takes its own preallocated class
    // slot.
    assertEquals(2, lineTypes.map { it.javaClass }.distinct().size)
    assertEquals(listOf("t.exception"), registeredTypes().filterIsInstance<ThinClientCustomBreakpointType>().map { it.id }.filter { it.startsWith("t.") })

    types.remove("t.kotlin")
    // Removing one key drops only that type, and the remaining types keep their order.
    assertEquals(listOf("t.java", "t.exception"), registeredTypes().map { it.id }.filter { it.startsWith("t.") })
    session.lifetime.terminate()
    // Ending the session's lifetime unregisters every type the session added.
    assertEquals(emptyList<String>(), registeredTypes().map { it.id }.filter { it.startsWith("t.") })
  }

  @Test
  fun `line types beyond the preallocated classes are skipped`() {
    val (_, session) = connectedProject()
    // Ten line types are offered, but only s.1 to s.8 are expected: the collection has eight
    // classes after the empty slot 0.
    for (i in 1..10) session.protocolModel.breakpointsModel.breakpointTypes["s.$i"] = LineBreakpointTypeModel("s.$i", "Line $i")
    assertEquals((1..8).map { "s.$it" }, registeredTypes().map { it.id }.filter { it.startsWith("s.") })
    session.lifetime.terminate()
  }

  @Test
  fun `the controller process registers no types`() {
    // The flag is global, so the finally block resets it and later tests in the same process still
    // register types.
    FrontendProcessInfo.controller = true
    try {
      val (_, session) = connectedProject()
      session.protocolModel.breakpointsModel.breakpointTypes["c.java"] = LineBreakpointTypeModel("c.java", "Java Line")
      assertTrue(registeredTypes().none { it.id == "c.java" })
    }
    finally {
      FrontendProcessInfo.controller = false
    }
  }

  /** Places a temporary breakpoint at line 4 of a backend file with the backend answering [answer]; gives the breakpoints left and the type ids the backend's list ever held. */
  private fun placeInGutter(answer: () -> List<String>): Pair<List<String>, List<String>> {
    val (project, session) = connectedProject()
    val backend = session.protocolModel.breakpointsModel
    val synced = mutableListOf<String>()
    // Records the type id of every breakpoint the backend's list receives, including any that are
    // later removed.
    backend.breakpoints.view(session.lifetime) { _, _, model -> synced += model.typeId }
    backend.breakpointTypes["g.a"] = LineBreakpointTypeModel("g.a", "A")
    backend.breakpointTypes["g.b"] = LineBreakpointTypeModel("g.b", "B")
    backend.getCanPutAtTypes.set { _, args -> assertEquals(4, args.line); answer() }

    val manager = XDebuggerManager.getInstance(project).breakpointManager as XBreakpointManagerImpl
    val temporaryType = registeredTypes().filterIsInstance<TemporaryLineBreakpointType>().single()
    manager.addLineBreakpoint(temporaryType, ThinClientVirtualFileManager.getInstance().getVirtualFile(RdFileId(1)).url, 4, null, false)

    // Each remaining breakpoint is written as "typeId@line" so that one list comparison checks
    // both its type and its position.
    val left = manager.allBreakpoints.map { "${it.type.id}@${(it as XLineBreakpoint<*>).line}" }
    session.lifetime.terminate()
    return left to synced
  }

  @Test
  fun `a gutter breakpoint becomes a real one of an allowed type`() {
    // With g.b allowed, the temporary breakpoint is replaced by a g.b breakpoint on the same line,
    // and the backend receives exactly that one type.
    assertEquals(listOf("g.b@4") to listOf("g.b"), placeInGutter { listOf("g.b") })
  }

  @Test
  fun `with no allowed type or a failed call the temporary breakpoint just goes`() {
    assertEquals(emptyList<String>() to emptyList<String>(), placeInGutter { emptyList() })
    // Both an empty answer and a thrown error leave no breakpoint behind and send nothing to the
    // backend.
    assertEquals(emptyList<String>() to emptyList<String>(), placeInGutter { error("backend failed") })
  }
}
