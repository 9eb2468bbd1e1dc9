// Stand-in for the IDE platform's plugin logos: a blank placeholder icon.
package com.intellij.ide.plugins.newui

import com.intellij.ide.plugins.IdeaPluginDescriptorImpl
import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

object PluginLogo {
  fun getIcon(descriptor: IdeaPluginDescriptorImpl, big: Boolean, error: Boolean, disabled: Boolean): Icon = object : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth() = if (big) 80 else 40
    override fun getIconHeight() = if (big) 80 else 40
  }
}
