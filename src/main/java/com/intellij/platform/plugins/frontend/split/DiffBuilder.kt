/*
 * Compares two plugin snapshots, left and right, and gives each plugin id one difference type.
 * Each side is first reduced to a single state per plugin id, and plugins marked as implementation
 * details are dropped. For a split plugin, the left side is looked up by its client-compatible id
 * and the right side by its backend-compatible id, so the pair counts as one plugin. Versions are
 * compared as build numbers after the text following SNAPSHOT is cut off.
 */
package com.intellij.platform.plugins.frontend.split

import com.intellij.openapi.util.BuildNumber

/**
 * Matches SNAPSHOT and everything after it, so "1.0-SNAPSHOT-7" becomes "1.0-SNAPSHOT" before
 * parsing.
 */
private val snapshotSuffixRegex: Regex = Regex("SNAPSHOT.*")

internal fun buildPluginSetDiffImpl(left: PluginSetSnapshot, right: PluginSetSnapshot): PluginSetDiff {
  val leftPluginsMap = buildMap(left).filter { !it.value.header.isImplementationDetail }.toMutableMap()
  val rightPluginsMap = buildMap(right).filter { !it.value.header.isImplementationDetail }.toMutableMap()

  // The union of ids from both sides, so plugins found on only one side are still visited.
  val uniqueIds = (leftPluginsMap.keys + rightPluginsMap.keys).distinct()

  val diffs = buildList {
    for (id in uniqueIds) {
      val splitPlugin = SplitPlugins.getSplitPlugin(id)
      val clientCompatibleId = splitPlugin?.clientCompatibleId ?: id
      val backendCompatibleId = splitPlugin?.backendCompatibleId ?: id

      // Entries are removed once they are matched, so an id whose entries were already used by an
      // earlier pair gives two nulls and is skipped.
      val leftInfo = leftPluginsMap.remove(clientCompatibleId)
      val rightInfo = rightPluginsMap.remove(backendCompatibleId)
      if (leftInfo == null && rightInfo == null) continue

      // The order of checks matters: a missing side wins, then a version difference, and the load
      // state is compared only when the versions are equal.
      val diffType = when {
        leftInfo == null -> PluginStateDiffType.INSTALLED
        rightInfo == null -> PluginStateDiffType.UNINSTALLED
        compareBuildNumbers(leftInfo.header.version.toBuildNumber(), rightInfo.header.version.toBuildNumber()) != 0 -> PluginStateDiffType.VERSION_MISMATCH
        // LOADED means the plugin is loaded on the left only, and UNLOADED means it is loaded on
        // the right only.
        leftInfo.isLoaded && !rightInfo.isLoaded -> PluginStateDiffType.LOADED
        !leftInfo.isLoaded && rightInfo.isLoaded -> PluginStateDiffType.UNLOADED
        else -> PluginStateDiffType.MATCH
      }

      add(PluginStateDiff(leftInfo, rightInfo, diffType))
    }
  }

  return object : PluginSetDiff {
    override val left: PluginSetSnapshot = left
    override val right: PluginSetSnapshot = right
    override val diffs: List<PluginStateDiff> = diffs
  }
}

/**
 * Groups the states by plugin id so that duplicate installs of one id end up in one list before
 * they are reduced.
 */
private fun buildMap(snapshot: PluginSetSnapshot): Map<String, PluginState> {
  return snapshot
    .plugins
    .map { header ->
      val isLoaded = snapshot.isLoaded(header)
      val contentModules = header.contentModules.map { it.moduleId }.toHashSet()
      PluginState(header, isLoaded, contentModules)
    }
    .groupBy { it.header.pluginId }
    .let(::disambiguate)
}

/**
 * Return map of unique plugins based on plugin's id.
 *
 * In case of multiple plugins with the same id, prefer the one that is loaded.
 * Otherwise, prefer the one with the highest version.
 */
private fun disambiguate(map: Map<String, List<PluginState>>): Map<String, PluginState> {
  // groupBy never creates empty lists, so last() cannot throw. The sort is ascending with a null
  // version lowest, so a plugin with no version is chosen only when every candidate lacks one.
  return map.mapValues { (_, pluginVersions) ->
    pluginVersions.firstOrNull { it.isLoaded }
    ?: pluginVersions.sortedWith { lhs, rhs ->
      val leftVersion = lhs.header.version
      val rightVersion = rhs.header.version
      when {
        leftVersion == rightVersion -> 0
        leftVersion == null -> -1
        rightVersion == null -> 1
        else -> compareBuildNumbers(leftVersion.toBuildNumber(), rightVersion.toBuildNumber())
      }
    }.last()
  }
}

/**
 * Gives null both for a null version and for text that BuildNumber cannot parse.
 */
private fun String?.toBuildNumber(): BuildNumber? {
  return this?.let { BuildNumber.fromStringOrNull(it.replace(snapshotSuffixRegex, "SNAPSHOT")) }
}

/**
 * A null sorts below any build number, and two nulls count as equal.
 */
private fun compareBuildNumbers(a: BuildNumber?, b: BuildNumber?): Int = when {
  a == b -> 0
  a == null -> -1
  b == null -> 1
  else -> a.compareTo(b)
}
