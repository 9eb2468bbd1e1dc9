// Stand-in for the IDE platform's tool window contents.
package com.intellij.ui.content

import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent
import javax.swing.JPanel

class Content(val component: JComponent) : UserDataHolderBase()

class ContentManager {
  private val contentList = CopyOnWriteArrayList<Content>()
  /**
   * This panel stays empty here, while the platform's panel shows the selected content.
   */
  val component: JComponent = JPanel()
  val contents: Array<Content> get() = contentList.toTypedArray()
  var selectedContent: Content? = null
    private set

  fun addContent(content: Content) {
    contentList += content
  }

  fun setSelectedContent(content: Content) {
    selectedContent = content
  }
}
