// Stand-in for the IDE platform's FileDocumentManager.
package com.intellij.openapi.fileEditor

import com.intellij.openapi.editor.Document
import com.intellij.openapi.vfs.VirtualFile

class FileDocumentManager {
  // The stand-in host opens no editors, so no document is ever loaded.
  fun getCachedDocument(file: VirtualFile): Document? = null

  companion object {
    private val instance = FileDocumentManager()

    fun getInstance() = instance
  }
}
