/*
 * Builds a whole PlantUML document: commands come first, then each element's own rendering, all
 * inside @startuml and @enduml markers. write saves that text to a .puml file under a base path.
 * Unless commands are passed in, only "hide empty members" is printed.
 */
package com.valrenia.pumlgen.poet

import java.io.File
import java.nio.file.Path

data class PumlFile(
    val filePath: String,
    val elements: List<Element>,
    val commands: List<Command> = listOf(Command.HideEmptyMembers),
) {
    override fun toString(): String {
        val outCommands = commands.joinToString(System.lineSeparator()) { it.print }
        val outElements = elements.joinToString(System.lineSeparator()) { it.toString() }
        return """
        |@startuml
        |$outCommands
        |$outElements
        |@enduml
        """.trimMargin()
    }

    fun write(path: Path) {
        val fullPath =
            "$path${File.separator}$filePath.puml"
        // Cutting at the last separator means any folders inside filePath are created before the
        // file is written.
        val directory = fullPath.substringBeforeLast(File.separator)
        File(directory).mkdirs()
        File(fullPath).writeText(this.toString())
    }

    sealed interface Element

    enum class Command(val print: String) {
        HideEmptyMembers("hide empty members"),
    }
}
