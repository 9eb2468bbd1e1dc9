// Stand-in for the IDE platform's file chooser descriptors.
package com.intellij.openapi.fileChooser

class FileChooserDescriptor(val chooseFiles: Boolean, val chooseFolders: Boolean)

object FileChooserDescriptorFactory {
  fun createSingleFileDescriptor() = FileChooserDescriptor(chooseFiles = true, chooseFolders = false)
}
