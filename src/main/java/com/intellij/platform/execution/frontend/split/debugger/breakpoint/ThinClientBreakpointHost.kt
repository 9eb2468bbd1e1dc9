/*
 * Keeps frontend breakpoints in step with the backend's breakpoint model. Once a project session
 * starts, the host binds to the model and watches for temporary line breakpoints, asks the backend
 * which line breakpoint types fit that line, toggles a real breakpoint of those types and removes
 * the temporary one. As the backend announces breakpoint types, each is wrapped in a local type
 * and registered as an extension for as long as that type exists. A counter shared across these
 * registrations picks the next local line breakpoint type.
 */
package com.intellij.platform.execution.frontend.split.debugger.breakpoint

import com.intellij.openapi.Disposable
import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.platform.frontend.split.FrontendProcessInfo
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XDebuggerUtil
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointListener
import com.intellij.xdebugger.breakpoints.XBreakpointManager
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.impl.XDebuggerUtilImpl
import com.intellij.xdebugger.impl.breakpoints.XBreakpointManagerImpl
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl
import com.jetbrains.codeWithMe.model.BreakpointsModel
import com.jetbrains.codeWithMe.model.CanPutAtArgs
import com.jetbrains.codeWithMe.model.LineBreakpointModel
import com.jetbrains.codeWithMe.model.LineBreakpointTypeModel
import com.jetbrains.codeWithMe.model.breakpointsModel
import com.jetbrains.rd.framework.RdTaskResult
import com.jetbrains.rd.ide.model.RdFileId
import com.jetbrains.rd.platform.codeWithMe.debugger.CommonBreakpointHost
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdclient.client.frontendProjectSession
import com.jetbrains.rdclient.client.protocolModel
import com.jetbrains.rdclient.connection.ClientSessionListener
import com.jetbrains.thinclient.fs.ThinClientVirtualFile
import com.jetbrains.thinclient.fs.ThinClientVirtualFileManager

@Service(Service.Level.PROJECT)
internal class ThinClientBreakpointHost(project: Project) : CommonBreakpointHost(project), Disposable {
  /**
   * Counter of line breakpoint types handed out; it is incremented before use, so the first type
   * created looks up index 1.
   */
  private var lastUsedBreakpointTypeId = 0

  override val model: BreakpointsModel
    get() = project.frontendProjectSession.protocolModel.breakpointsModel

  /**
   * Session hook that starts the host's model binding and request listening for each project
   * session, except in the controller process, where it does nothing.
   */
  class MySessionListener : ClientSessionListener {
    override fun projectSessionInitialized(lifetime: Lifetime, session: ClientProjectSession) {
      if (FrontendProcessInfo.isController()) {
        return
      }

      with(ThinClientBreakpointHost.getInstance(session.project)) {
        bindWithModel()

        /* Listen to breakpoints of the temporary breakpoint type to learn at which position and line the user wishes to place a breakpoint.
        When such a breakpoint appears, the backend is asked which line breakpoint types can be put there,
        a real breakpoint is toggled with those types and the temporary breakpoint is removed.
         */
        listenBreakpointRequests()
      }
    }
  }

  /**
   * Resolves the backend's type ids for this file and line into locally registered
   * ThinClientLineBreakpointType extensions, then hands them to block.
   */
  private fun getCanPutAtTypesAsync(fileId: RdFileId, line: Int, block: (typesList: List<XLineBreakpointType<*>>) -> Unit) {
    // adviseOnce: the block runs for the call's one result and the subscription goes with it.
    // Any non-success result, including cancellation, counts as no types available.
    model.getCanPutAtTypes.start(serviceLifetime, CanPutAtArgs(fileId, line)).result.adviseOnce(serviceLifetime) { result ->
      when (result) {
        !is RdTaskResult.Success -> {
          block(emptyList())
        }
        else -> {
          // A set makes the id lookup in the filter below constant-time, and duplicate ids
          // collapse.
          val typeIds = result.value.toSet()
          // Only local types whose id is among the returned ids are passed on, so an id with no
          // registered extension is dropped silently.
          block(XBreakpointType.EXTENSION_POINT_NAME.point.extensionList.filterIsInstance<ThinClientLineBreakpointType>().filter { it.id in typeIds })
        }
      }
    }
  }

  private fun listenBreakpointRequests() {
    // Exactly one TemporaryLineBreakpointType extension must be registered; with zero or several,
    // an error is logged and no listener is installed.
    val breakpointTypes = XBreakpointType.EXTENSION_POINT_NAME.point.extensionList.filterIsInstance<TemporaryLineBreakpointType>()
    if (breakpointTypes.isEmpty()) {
      logger.error("Failed to find TemporaryLineBreakpointType")
      return
    }

    if (breakpointTypes.size > 1) {
      logger.error("Multiple TemporaryLineBreakpointType was registered")
      return
    }

    val tempBreakpointType = breakpointTypes.single()
    val listener = object : XBreakpointListener<XLineBreakpoint<XBreakpointProperties<*>>> {
      override fun breakpointAdded(breakpoint: XLineBreakpoint<XBreakpointProperties<*>>) {
        // A breakpoint without a source position, or in a file that is not a
        // ThinClientVirtualFile, triggers no backend request.
        val pos = breakpoint.sourcePosition ?: return
        val fileId = findFileId(pos.file) ?: return

        val line = pos.line
        getCanPutAtTypesAsync(fileId, line) { types ->
          if (types.isNotEmpty()) {
            // Replace the temporary breakpoint with one of the types available at this line
            XDebuggerUtilImpl.toggleAndReturnLineBreakpoint(project, types, pos, true, false, null, true)
          }

          // Runs after the backend answers whether or not a real breakpoint was toggled, so the
          // temporary breakpoint is removed even when no type fits the line.
          XDebuggerUtil.getInstance().removeBreakpoint(project, breakpoint)
        }
      }
    }
    // The listener is registered only for the temporary type, so adding ordinary breakpoints does
    // not trigger it.
    XDebuggerManager.getInstance(project).breakpointManager.addBreakpointListener(tempBreakpointType, listener)
  }

  /**
   * Mirrors each backend breakpoint type as a local XBreakpointType extension, except in the
   * controller process.
   */
  class MyProtocolListener : SolutionExtListener<BreakpointsModel> {
    override fun extensionCreated(lifetime: Lifetime, session: ClientProjectSession, model: BreakpointsModel) {
      if (FrontendProcessInfo.isController()) {
        return
      }

      // Line breakpoint type models get the next local line type from the host, and all other
      // models are wrapped as ThinClientCustomBreakpointType.
      model.breakpointTypes.view(lifetime) { typeLifetime, _, typeModel ->
        val breakpointType = when (typeModel) {
          is LineBreakpointTypeModel -> {
            ThinClientBreakpointHost.getInstance(session.project).pickNextBreakpointType(typeModel)
          }
          else -> ThinClientCustomBreakpointType(typeModel)
        }

        if (breakpointType == null) {
          logger.error("Failed to create a breakpoint type, skip sync of $typeModel")
          return@view
        }

        // The extension is tied to a disposable nested in the type's lifetime, so it is
        // unregistered when the backend drops that type.
        XBreakpointType.EXTENSION_POINT_NAME.point.registerExtension(breakpointType, typeLifetime.createNestedDisposable())
      }
    }
  }

  /**
   * The counter advances even when lookup fails, so each call uses a new index: the third line
   * type model asks for index 3 whatever happened to the first two.
   */
  private fun pickNextBreakpointType(typeModel: LineBreakpointTypeModel): ThinClientLineBreakpointType? {
    lastUsedBreakpointTypeId++
    val typeId = lastUsedBreakpointTypeId
    // getOrNull returns null once the index passes the end of the list; a creator that returns
    // null also falls through to the error below.
    val breakpointTypeCreator = BreakpointTypesCollection.getBreakpointTypesList().getOrNull(typeId)
    if (breakpointTypeCreator != null) {
      breakpointTypeCreator.invoke(project, typeModel)?.let { return it }
    }

    logger.error("No available line breakpoint types, required type id: $typeId")
    return null
  }

  /**
   * Adds a line breakpoint of this type at the model's line, with properties the type builds for
   * that file and line.
   */
  fun <P : XBreakpointProperties<*>?> XLineBreakpointType<P>.addLineBreakpointImpl(breakpointManager: XBreakpointManager,
                                                                                   file: VirtualFile,
                                                                                   model: LineBreakpointModel): XLineBreakpoint<P> {
    val breakpoint = (breakpointManager as XBreakpointManagerImpl).addLineBreakpoint(this,
                                                                                     file.url,
                                                                                     model.line,
                                                                                     createBreakpointProperties(file,
                                                                                                                model.line),
                                                                                     false,
                                                                                     false)
    // getCachedDocument does not load the file, so the UI is refreshed only when the document is
    // already in memory.
    if (FileDocumentManager.getInstance().getCachedDocument(file) != null) {
      (breakpoint as XLineBreakpointImpl<*>).updateUI()
    }

    return breakpoint
  }

  fun findFile(fileId: RdFileId): VirtualFile = ThinClientVirtualFileManager.getInstance().getVirtualFile(fileId)
  /**
   * Null for any file that is not a ThinClientVirtualFile, which callers treat as a file with no
   * backend counterpart.
   */
  fun findFileId(file: VirtualFile): RdFileId? = (file as? ThinClientVirtualFile)?.fileId

  override fun doIgnoreBreakpoint(breakpoint: XBreakpoint<*>): Boolean {
    // Temporary line breakpoints are reported as ignored; every other type returns false.
    return breakpoint.type is TemporaryLineBreakpointType
  }

  override fun beforeBreakpointAdd(breakpoint: XBreakpoint<*>) {
  }

  companion object {
    private val logger = logger<ThinClientBreakpointHost>()

    fun getInstance(project: Project): ThinClientBreakpointHost = project.service()
  }
}
