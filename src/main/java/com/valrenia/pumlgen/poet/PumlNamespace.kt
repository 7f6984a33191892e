/*
 * Prints a namespace block around its elements, with every line of their rendered text indented by
 * four spaces.
 */
package com.valrenia.pumlgen.poet

class PumlNamespace(val name: String, val elements: List<Element>) : PumlFile.Element {
    override fun toString(): String {
        val outElements = elements.joinToString(System.lineSeparator()) { it.toString() }
        return """
        |namespace $name {
        |${outElements.prependIndent("    ")}
        |}
        """.trimMargin()
    }

    sealed interface Element
}
