package com.intellij.platform.plugins.frontend.split

object SplitPlugins {

  internal data class SplitPlugin(val clientCompatibleId: String, val backendCompatibleId: String)

  /**
   * Tries to find the correct split plugin entry for a given [id].
   * This checks both (frontend and backend) siblings of a split plugin,
   * allowing to determine the [SplitPlugin] pair also from a single pluginId.
   */
  internal fun getSplitPlugin(id: String): SplitPlugin? {
    /**
     * The first entry whose frontend or backend id equals the given id wins, so an id may appear
     * in only one pair. Returns null for plugins that are not split.
     */
    return getSplitPlugins().firstOrNull { it.clientCompatibleId == id || it.backendCompatibleId == id  }
  }

  /**
   * A new list is built on every call. Backend ids follow no shared naming pattern, so each pair
   * must be listed explicitly.
   */
  internal fun getSplitPlugins(): List<SplitPlugin> = listOf(
  // Go
    SplitPlugin("org.jetbrains.plugins.go.frontend", "org.jetbrains.plugins.go"),

    // Java
    SplitPlugin("com.intellij.java.frontend", "com.intellij.java"),

    // JavaScript
    SplitPlugin("com.intellij.javascript.frontend", "JavaScript"),

    // PHP
    SplitPlugin("com.intellij.php.frontend", "com.jetbrains.php"),

    // Database
    SplitPlugin("org.jetbrains.plugins.database.frontend", "com.intellij.database"),

    // Ruby
    SplitPlugin("org.jetbrains.plugins.ruby.frontend", "org.jetbrains.plugins.ruby"),

    // Kotlin
    SplitPlugin("com.intellij.kotlin.frontend", "org.jetbrains.kotlin"),

    // CSS
    SplitPlugin("com.intellij.css.frontend", "com.intellij.css"),

    // Python
    SplitPlugin("com.intellij.python.frontend", "PythonCore"),

    // C++
    SplitPlugin("org.jetbrains.plugins.cpp.frontend", "org.jetbrains.plugins.clion.radler")

  )
}
