/*
 * Works out from a plugin's module dependencies whether it can run as a client, a backend or a
 * monolith. A dependency declared by the plugin itself counts as required. A dependency declared
 * by a content module counts as required or optional depending on that module's loading rule, and
 * it can only raise a level, never lower it. Depending on the frontend split module also implies
 * depending on the frontend module. Each mode is then rated incompatible, compatible or unknown
 * from these levels.
 */
package com.intellij.platform.plugins.frontend.split

internal class PluginProductModeCompatibility(
  val client: ProductModeCompatibility,
  val backend: ProductModeCompatibility,
  val monolith: ProductModeCompatibility,
) {
  companion object {
    private const val FRONTEND_MODULE_ID = "intellij.platform.frontend"
    private const val FRONTEND_SPLIT_MODULE_ID = "intellij.platform.frontend.split"
    private const val BACKEND_MODULE_ID = "intellij.platform.backend"

    fun determineProductModeCompatibility(plugin: PluginHeader): PluginProductModeCompatibility {
      var backendRequirement = Requirement.UNKNOWN
      var frontendRequirement = Requirement.UNKNOWN
      var frontendSplitRequirement = Requirement.UNKNOWN

      for (dependencyModuleId in plugin.moduleDependencies.modules) {
        when (dependencyModuleId.name) {
          FRONTEND_SPLIT_MODULE_ID -> {
            frontendSplitRequirement = Requirement.REQUIRED
            frontendRequirement = Requirement.REQUIRED
          }
          FRONTEND_MODULE_ID -> {
            frontendRequirement = Requirement.REQUIRED
          }
          BACKEND_MODULE_ID -> {
            backendRequirement = Requirement.REQUIRED
          }
        }
      }

      for (contentModule in plugin.contentModules) {
        // A content module that does not have to load only makes its dependencies optional for the
        // plugin as a whole.
        val contentModuleRequirement = if (contentModule.loadingRule.required) Requirement.REQUIRED else Requirement.OPTIONAL
        for (dependencyModuleId in contentModule.moduleDependencies.modules) {
          when (dependencyModuleId.name) {
            FRONTEND_SPLIT_MODULE_ID -> {
              // coerceAtLeast follows the enum's declaration order, so a REQUIRED level set
              // earlier by the plugin itself stays REQUIRED.
              frontendSplitRequirement = frontendSplitRequirement.coerceAtLeast(contentModuleRequirement)
              frontendRequirement = frontendRequirement.coerceAtLeast(contentModuleRequirement)
            }
            FRONTEND_MODULE_ID -> {
              frontendRequirement = frontendRequirement.coerceAtLeast(contentModuleRequirement)
            }
            BACKEND_MODULE_ID -> {
              backendRequirement = backendRequirement.coerceAtLeast(contentModuleRequirement)
            }
          }
        }
      }

      // Example: the plugin depends on the backend and has an optional content module that depends
      // on the frontend. Backend is REQUIRED and frontend is OPTIONAL, so the client is
      // INCOMPATIBLE, the backend is COMPATIBLE and the monolith is COMPATIBLE.
      val client = if (backendRequirement == Requirement.REQUIRED) {
        ProductModeCompatibility.INCOMPATIBLE
      } else if (frontendRequirement >= Requirement.OPTIONAL) {
        ProductModeCompatibility.COMPATIBLE
      } else {
        ProductModeCompatibility.UNKNOWN
      }

      val backend = if (frontendRequirement == Requirement.REQUIRED) {
        ProductModeCompatibility.INCOMPATIBLE
      } else if (backendRequirement >= Requirement.OPTIONAL) {
        ProductModeCompatibility.COMPATIBLE
      } else {
        ProductModeCompatibility.UNKNOWN
      }

      // Only a required split-frontend dependency rules out monolith mode, and COMPATIBLE needs at
      // least some dependency on both the frontend and the backend.
      val monolith = if (frontendSplitRequirement == Requirement.REQUIRED) {
        ProductModeCompatibility.INCOMPATIBLE
      } else if (frontendRequirement >= Requirement.OPTIONAL && backendRequirement >= Requirement.OPTIONAL) {
        ProductModeCompatibility.COMPATIBLE
      } else {
        ProductModeCompatibility.UNKNOWN
      }

      return PluginProductModeCompatibility(client, backend, monolith)
    }

    /**
     * Declaration order sets the comparison order used above: UNKNOWN < OPTIONAL < REQUIRED.
     */
    private enum class Requirement {
      UNKNOWN, OPTIONAL, REQUIRED
    }
  }
}
