/*
 * Shared test helpers that open a fresh project with a connected frontend session and build plugin
 * descriptors and module dependency lists. They also run a block on the Swing event thread and
 * start a suspend function from plain test code as a future.
 */
import com.intellij.ide.plugins.ContentModuleDescriptor
import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import com.intellij.ide.plugins.ModuleDependencies
import com.intellij.ide.plugins.ModuleLoadingRule
import com.intellij.ide.plugins.PluginModuleId
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.jetbrains.rdclient.client.FrontendProjectSession
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.SwingUtilities
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine

private val projectCount = AtomicInteger()

/** Opens a new project and connects its frontend session, as the host does. */
fun connectedProject(): Pair<Project, FrontendProjectSession> {
  // The first call opens "test-1", the second "test-2", and so on; the atomic counter keeps names
  // distinct even when tests open projects from several threads.
  val project = ProjectManager.getInstance().openProject("test-${projectCount.incrementAndGet()}")
  return project to FrontendProjectSession.connect(project)
}

/**
 * deps("a", "b") wraps each name as a PluginModuleId; deps() with no arguments gives the empty
 * list that plugin uses by default.
 */
fun deps(vararg modules: String) = ModuleDependencies(modules.map(::PluginModuleId))

/**
 * When optionalDeps is given, it becomes one content module named "<id>.part" with OPTIONAL
 * loading; when it is null, the plugin has no content modules.
 */
fun plugin(id: String, version: String?, loaded: Boolean = true, deps: ModuleDependencies = deps(), optionalDeps: ModuleDependencies? = null,
           implementationDetail: Boolean = false, uiOnly: Boolean = false, name: String = id) =
  IdeaPluginDescriptorImpl(id, name, version, moduleDependencies = deps, isLoaded = loaded, isImplementationDetail = implementationDetail, isUIOnly = uiOnly,
                           contentModules = listOfNotNull(optionalDeps?.let { ContentModuleDescriptor("$id.part", ModuleLoadingRule.OPTIONAL, it) }))

/** Plays the backend: the protocol delivers its events on the UI thread. */
fun onEdt(block: () -> Unit) = SwingUtilities.invokeAndWait(block)

/**
 * With no dispatcher in the context, the block runs on the calling thread up to its first
 * suspension, and then on whichever thread resumes it; its result or exception completes the
 * future that callers wait on.
 */
fun <T> startSuspending(block: suspend () -> T): CompletableFuture<T> = CompletableFuture<T>().also { future ->
  block.startCoroutine(Continuation(EmptyCoroutineContext) { result -> result.fold(future::complete, future::completeExceptionally) })
}
