// Stand-in for the client framework's backend files.
package com.jetbrains.thinclient.fs

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.jetbrains.rd.ide.model.RdFileId
import java.util.concurrent.ConcurrentHashMap

class ThinClientVirtualFile(val fileId: RdFileId) : VirtualFile("thinclient://${fileId.id}")

class ThinClientVirtualFileManager {
  private val files = ConcurrentHashMap<RdFileId, ThinClientVirtualFile>()

  fun getVirtualFile(fileId: RdFileId): VirtualFile =
    files.computeIfAbsent(fileId) { ThinClientVirtualFile(it).also { file -> VirtualFileManager.files[file.url] = file } }

  companion object {
    private val instance = ThinClientVirtualFileManager()

    fun getInstance() = instance
  }
}
