/*
 * A three-way result that keeps UNKNOWN apart from a definite INCOMPATIBLE.
 */
package com.intellij.platform.plugins.frontend.split

enum class ProductModeCompatibility {
  COMPATIBLE, INCOMPATIBLE, UNKNOWN
}
