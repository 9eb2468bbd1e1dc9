package com.intellij.platform.execution.frontend.split.debugger

/**
 * The editor actions that the smart step into handler takes over while a step target is being chosen:
 * moving between targets, choosing one and cancelling.
 */
internal val SMART_STEP_INTO_EDITOR_ACTION_HANDLER_IDS: Set<String> = setOf(
  "EditorLeft",
  "EditorRight",
  "EditorUp",
  "EditorDown",
  "EditorTab",
  "EditorEnter",
  "EditorEscape",
)
