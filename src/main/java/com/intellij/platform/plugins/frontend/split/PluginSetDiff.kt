package com.intellij.platform.plugins.frontend.split

/**
 * contentModules holds module names only. isLoaded is compared only when both sides have the same
 * version.
 */
data class PluginState(val header: PluginHeader, val isLoaded: Boolean, val contentModules: Set<String>)

/**
 * INSTALLED: only the backend (right) has the plugin; UNINSTALLED: only the client (left) has it.
 */
enum class PluginStateDiffType {
  /**
   * LOADED means the client has the plugin loaded and the backend does not; UNLOADED is the
   * reverse. Both need equal versions; otherwise the result is VERSION_MISMATCH.
   */
  INSTALLED, UNINSTALLED, VERSION_MISMATCH, LOADED, UNLOADED, MATCH
}

/**
 * At least one side is non-null. foldSides fails on a diff with neither.
 */
data class PluginStateDiff(val leftState: PluginState?, val rightState: PluginState?, val diffType: PluginStateDiffType)

interface PluginSetDiff {
  val left: PluginSetSnapshot
  val right: PluginSetSnapshot
  val diffs: List<PluginStateDiff>
}

/**
 * Maps each present side with [left] and, when both sides are present, joins the two values with [right].
 */
fun <T> PluginStateDiff.fold(left: (PluginState) -> T, right: (T, T) -> T): T = foldSides(left, left, right)

/**
 * Like [fold], with each side's own snapshot from [setDiff].
 */
fun <T> PluginStateDiff.fold(setDiff: PluginSetDiff, left: (PluginState, PluginSetSnapshot) -> T, right: (T, T) -> T): T =
  foldSides({ left(it, setDiff.left) }, { left(it, setDiff.right) }, right)

/**
 * When both sides are present, the left value is always the first argument to combine.
 */
private fun <T> PluginStateDiff.foldSides(mapLeft: (PluginState) -> T, mapRight: (PluginState) -> T, combine: (T, T) -> T): T {
  val l = leftState
  val r = rightState
  return when {
    l != null && r != null -> combine(mapLeft(l), mapRight(r))
    l != null -> mapLeft(l)
    else -> mapRight(checkNotNull(r) { "A diff has at least one side" })
  }
}

/**
 * Joins the two values with [combine] when both are present, otherwise gives the one present, or null.
 */
fun <T : Any> Pair<T?, T?>.foldNotNull(combine: (T, T) -> T): T? {
  // For example, (2, null) gives 2 and (null, null) gives null. Only (2, 3) calls combine.
  val (l, r) = this
  return if (l != null && r != null) combine(l, r) else l ?: r
}
