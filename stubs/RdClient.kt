// Stand-in for the client framework's frontend session. connect starts a session the way the host does:
// it notifies the registered ClientSessionListeners, then the SolutionExtListeners of each protocol
// model extension whose type they take.
package com.jetbrains.rdclient.client

import com.intellij.openapi.client.ClientProjectSession
import com.intellij.openapi.client.ClientSession
import com.intellij.openapi.extensions.PluginXml
import com.intellij.openapi.extensions.instantiate
import com.intellij.openapi.extensions.typeArgument
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.platform.plugins.frontend.split.LocalPluginHeader
import com.intellij.platform.plugins.frontend.split.PluginHeader
import com.intellij.platform.plugins.frontend.split.PluginSetSnapshot
import com.jetbrains.rd.ide.model.ProtocolModel
import com.jetbrains.rd.protocol.SolutionExtListener
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdclient.connection.ClientSessionListener

class FrontendProjectSession(override val project: Project, val protocolModel: ProtocolModel) : ClientProjectSession, ClientSession {
  val lifetime = LifetimeDefinition()
  private val services = HashMap<Class<*>, Any>()

  @Synchronized
  override fun <T : Any> getService(serviceClass: Class<T>): T? =
    if (!PluginXml.isClientService(serviceClass)) null
    else serviceClass.cast(services.getOrPut(serviceClass) { instantiate(serviceClass, this) })

  /** The backend's installed plugins, as the backend reports them. */
  val backendPluginSet: PluginSetSnapshot = object : PluginSetSnapshot {
    override val plugins: List<PluginHeader> get() = protocolModel.backendPlugins.map(::LocalPluginHeader)
    private fun descriptor(plugin: PluginHeader) = (plugin as LocalPluginHeader).descriptor
    override fun isLoaded(plugin: PluginHeader) = descriptor(plugin).isLoaded
    override fun isLoaded(plugin: PluginHeader, moduleId: String) = descriptor(plugin).contentModules.first { it.moduleName == moduleId }.isLoaded
    override fun isUIOnlyPlugin(plugin: PluginHeader) = descriptor(plugin).isUIOnly
    override fun isBundled(plugin: PluginHeader) = descriptor(plugin).isBundled
    override fun isBundledUpdate(plugin: PluginHeader) = descriptor(plugin).run { isBundled && isUpdatedBundled }
    override suspend fun loadIcon(plugin: PluginHeader, disabled: Boolean) = null
  }

  companion object {
    private val SESSION = Key.create<FrontendProjectSession>("frontend.project.session")

    @Suppress("UNCHECKED_CAST")
    fun connect(project: Project, protocolModel: ProtocolModel = ProtocolModel()): FrontendProjectSession {
      val session = FrontendProjectSession(project, protocolModel)
      project.putUserData(SESSION, session)
      PluginXml.listeners(ClientSessionListener::class.java).forEach {
        (it as ClientSessionListener).projectSessionInitialized(session.lifetime, session)
      }
      for (model in protocolModel.extensions) {
        SolutionExtListener.EP_NAME.point.extensionList
          .filter { typeArgument(it, SolutionExtListener::class.java)?.isInstance(model) == true }
          .forEach { (it as SolutionExtListener<Any>).extensionCreated(session.lifetime, session, model) }
      }
      return session
    }

    internal fun of(project: Project) = project.getUserData(SESSION) ?: error("No frontend session for ${project.name}")
  }
}

fun Project.getFrontendProjectSession(): FrontendProjectSession = FrontendProjectSession.of(this)

@get:JvmName("frontendProjectSession")
val Project.frontendProjectSession: FrontendProjectSession get() = FrontendProjectSession.of(this)

fun ClientProjectSession.getProtocolModel(): ProtocolModel = (this as FrontendProjectSession).protocolModel

@get:JvmName("protocolModel")
val ClientProjectSession.protocolModel: ProtocolModel get() = getProtocolModel()
