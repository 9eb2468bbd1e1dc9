/*
 * Checks the debugger's frontend pieces. Console infos are looked up by id from a protocol map,
 * and smart step into has its own editor action strategy. Extra debug tab components are converted
 * by id. A run dashboard wrapper view either selects the content whose process carries a matching
 * id or shows its own model.
 */
package execution

import com.intellij.execution.dashboard.RunDashboardManager
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.platform.debugger.impl.shared.XDebugSessionAdditionalTabComponentConverter
import com.intellij.platform.execution.dashboard.RunDashboardComponentWrapper
import com.intellij.platform.execution.frontend.split.debugger.FrontendConsoleViewHost
import com.intellij.ui.content.Content
import com.intellij.xdebugger.impl.actions.handlers.SmartStepEditorActionHandler
import com.jetbrains.codeWithMe.model.ConsoleInfo
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.ide.model.uiautomation.BeRunDashboardComponentWrapper
import com.jetbrains.rd.ide.model.ActionCallStrategyKind
import com.jetbrains.rd.ide.model.ProjectId
import com.jetbrains.rd.ide.model.debuggerConsoleInfoModel
import com.jetbrains.rd.ui.bindable.getView
import com.jetbrains.rdclient.editorActions.cwm.FrontendEditorActionHandlerStrategyCustomizer
import com.jetbrains.thinclient.lux.LuxClientService
import com.jetbrains.thinclient.lux.LuxComponent
import connectedProject
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import startSuspending
import java.util.concurrent.TimeUnit
import javax.swing.JLabel
import javax.swing.JPanel

class DebuggerFrontendTest {
  @Test
  fun `console infos from the backend are found by id until the backend removes them`() {
    val (_, session) = connectedProject()
    val host = FrontendConsoleViewHost.getInstance(session)
    val infos = session.protocolModel.debuggerConsoleInfoModel.consoleInfoIdsMapping
    // The lookup starts before id 7 exists; it completes only once the backend adds the entry, so
    // a missing id makes it wait rather than fail.
    val waiting = startSuspending { host.getConsoleInfo(7) }
    val info = ConsoleInfo("Console")
    infos[7] = info
    // The same object the backend put in the map is returned, not a copy.
    assertSame(info, waiting.get(5, TimeUnit.SECONDS))

    infos.remove(7)
    val afterRemoval = startSuspending { host.getConsoleInfo(7) }
    // A lookup after removal stays pending; the sleep only gives a wrong completion time to
    // happen, so this does not prove it never completes.
    Thread.sleep(300)
    assertFalse(afterRemoval.isDone)
  }

  @Test
  fun `smart step into keeps its editor actions on the frontend`() {
    val customizer = FrontendEditorActionHandlerStrategyCustomizer.EP_NAME.point.extensionList.single()
    val editor = Editor()
    val context = object : DataContext {}
    // Without SMART_STEP_DATA on the editor there is no custom strategy, even for an action in the
    // handled set.
    assertNull(customizer.getCustomStrategy("EditorEnter", editor, null, context))

    editor.putUserData(SmartStepEditorActionHandler.SMART_STEP_DATA, Any())
    for (id in listOf("EditorLeft", "EditorRight", "EditorUp", "EditorDown", "EditorTab", "EditorEnter", "EditorEscape")) {
      // The action id is passed as the assertion message so that a failure names the action.
      assertEquals(ActionCallStrategyKind.FrontendOnly, customizer.getCustomStrategy(id, editor, null, context), id)
    }
    // Actions outside the smart step set get no custom strategy even while smart step data is
    // present.
    assertNull(customizer.getCustomStrategy("EditorBackSpace", editor, null, context))
  }

  @Test
  fun `an extra debug tab component is found by id`() {
    val converter = XDebugSessionAdditionalTabComponentConverter.EP_NAME.point.extensionList.single()
    val (project, _) = connectedProject()
    val panel = JPanel()
    LuxClientService.getInstance().components[3] = LuxComponent(panel)
    assertSame(panel, converter.getComponent(project, 3))
    // A known id gives its component; an unregistered id gives null.
    assertNull(converter.getComponent(project, 4))
    // For a local panel, the frontend converter returns no id.
    assertNull(converter.convertToId(project, object : kotlinx.coroutines.CoroutineScope {}, panel))
  }

  @Test
  fun `a run dashboard wrapper selects the content of its process, else shows its own model`() {
    val (project, session) = connectedProject()
    val contentManager = RunDashboardManager.getInstance(project).dashboardContentManager
    // Two contents whose process handlers carry content ids 1 and 2; the third content, added
    // below, has no descriptor at all.
    val contents = (1..2).map { contentId ->
      Content(JPanel()).also { content ->
        val handler = ProcessHandler().apply { putUserData(RunDashboardComponentWrapper.CONTENT_ID_KEY, contentId) }
        content.putUserData(RunContentDescriptor.DESCRIPTOR_KEY, RunContentDescriptor(handler))
        contentManager.addContent(content)
      }
    }
    contentManager.addContent(Content(JPanel()))
    fun view(contentId: Int?) = BeRunDashboardComponentWrapper(ProjectId(project.name), contentId, BeLabel("own view")).getView(session.lifetime)

    // Content id 2 matches the second content, so the view is the dashboard content manager's own
    // component, and that content becomes selected.
    assertSame(contentManager.component, view(2))
    assertSame(contents[1], contentManager.selectedContent)
    // A null id falls back to the wrapper's own label model.
    assertEquals("own view", (view(null) as JLabel).text)
    assertEquals("own view", (view(9) as JLabel).text)
    // The unmatched id 9 also shows the label, and it leaves the earlier selection untouched.
    assertSame(contents[1], contentManager.selectedContent)
  }
}
