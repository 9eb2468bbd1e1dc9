// Stand-in for the IDE platform's Java run parameters.
package com.intellij.execution.configurations

class SimpleJavaParameters
