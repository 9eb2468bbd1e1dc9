// Stand-in for the client framework's view binders: getView binds the binder that plugin.xml registers
// for the model's type.
package com.jetbrains.rd.ui.bindable

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.extensions.typeArgument
import com.jetbrains.ide.model.uiautomation.BeControl
import com.jetbrains.ide.model.uiautomation.BeLabel
import com.jetbrains.rd.util.lifetime.Lifetime
import javax.swing.JComponent
import javax.swing.JLabel

interface ViewBinder<T : Any> {
  fun bind(viewModel: T, lifetime: Lifetime): JComponent

  companion object {
    val EP_NAME = ExtensionPointName<ViewBinder<*>>("com.intellij.rdclient.viewBinder")
  }
}

@Suppress("UNCHECKED_CAST")
fun BeControl.getView(lifetime: Lifetime): JComponent {
  val binder = ViewBinder.EP_NAME.point.extensionList.firstOrNull { typeArgument(it, ViewBinder::class.java)?.isInstance(this) == true }
  return (binder as ViewBinder<BeControl>?)?.bind(this, lifetime) ?: JLabel((this as BeLabel).text)
}
