// Stand-in for the IDE platform's editor types.
package com.intellij.openapi.editor

import com.intellij.openapi.util.UserDataHolderBase

open class Editor : UserDataHolderBase()

interface Caret

class Document
