// Stand-in for the IDE platform's virtual files.
package com.intellij.openapi.vfs

import java.util.concurrent.ConcurrentHashMap

open class VirtualFile(val url: String)

object VirtualFileManager {
  internal val files = ConcurrentHashMap<String, VirtualFile>()

  /**
   * Only URLs registered in files resolve here; the platform looks files up through their file
   * system.
   */
  fun findFileByUrl(url: String): VirtualFile? = files[url]
}
