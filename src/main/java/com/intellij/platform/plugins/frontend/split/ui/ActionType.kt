package com.intellij.platform.plugins.frontend.split.ui

/**
 * In a sync row, a plugin that only the host has offers INSTALL on the client side.
 */
enum class ActionType {
  INSTALL, UPDATE, ENABLE
}

/**
 * The plugin id string that plugin headers carry.
 */
typealias PluginId = String
