// Stand-in for the IDE platform's extension area: reads the module's META-INF/plugin.xml and serves
// its actions, extensions, listeners and client services.
package com.intellij.openapi.extensions

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import org.w3c.dom.Element
import java.lang.reflect.ParameterizedType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import javax.xml.parsers.DocumentBuilderFactory

object PluginXml {
  private val root: Element by lazy {
    val stream = javaClass.getResourceAsStream("/META-INF/plugin.xml") ?: error("META-INF/plugin.xml not found")
    stream.use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it).documentElement }
  }
  private val instances = HashMap<String, Any>()

  private fun elements(tag: String): List<Element> = root.getElementsByTagName(tag).let { list -> (0 until list.length).map { list.item(it) as Element } }

  @Synchronized
  fun instance(className: String): Any = instances.getOrPut(className) { instantiate(Class.forName(className)) }

  fun action(id: String): Any? = elements("action").firstOrNull { it.getAttribute("id") == id }?.let { instance(it.getAttribute("class")) }

  /**
   * Reads only the implementation attribute, ignoring order and the other attributes the platform
   * honors.
   */
  fun extensions(epName: String): List<Any> = elements("extensions").flatMap { extensions ->
    val namespace = extensions.getAttribute("defaultExtensionNs")
    val children = extensions.childNodes
    (0 until children.length).mapNotNull { children.item(it) as? Element }
      .filter { "$namespace.${it.tagName}" == epName }
      .map { instance(it.getAttribute("implementation")) }
  }

  fun listeners(topic: Class<*>): List<Any> = elements("listener").filter { it.getAttribute("topic") == topic.name }.map { instance(it.getAttribute("class")) }

  /**
   * Any value of the client attribute counts; the platform tells kinds such as local and remote
   * apart by it.
   */
  fun isClientService(serviceClass: Class<*>): Boolean =
    elements("projectService").any { it.hasAttribute("client") && it.getAttribute("serviceImplementation") == serviceClass.name }
}

class ExtensionPoint<T : Any>(private val name: String) {
  private val registered = CopyOnWriteArrayList<T>()

  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T> get() = PluginXml.extensions(name).map { it as T } + registered

  fun registerExtension(extension: T, parentDisposable: Disposable) {
    registered += extension
    Disposer.register(parentDisposable) { registered.remove(extension) }
  }
}

class ExtensionPointName<T : Any>(private val name: String) {
  @Suppress("UNCHECKED_CAST")
  val point: ExtensionPoint<T> get() = points.computeIfAbsent(name) { ExtensionPoint<T>(name) } as ExtensionPoint<T>

  companion object {
    private val points = ConcurrentHashMap<String, ExtensionPoint<*>>()
  }
}

internal fun <T> instantiate(cls: Class<T>, vararg args: Any): T {
  val constructor = cls.declaredConstructors
    .filter { c -> c.parameterCount == 0 || c.parameterCount == args.size && c.parameterTypes.indices.all { c.parameterTypes[it].isInstance(args[it]) } }
    .maxBy { it.parameterCount }
  constructor.isAccessible = true
  return cls.cast(constructor.newInstance(*args.take(constructor.parameterCount).toTypedArray()))
}

/** The class that [instance] gives for the first type parameter of [generic], as the host matches listeners and binders to models. */
internal fun typeArgument(instance: Any, generic: Class<*>): Class<*>? =
  generateSequence<Class<*>>(instance.javaClass) { it.superclass }
    .flatMap { it.genericInterfaces.asSequence() }
    .filterIsInstance<ParameterizedType>()
    .firstOrNull { it.rawType == generic }
    ?.actualTypeArguments?.firstOrNull() as? Class<*>
