/*
 * Prints one class or enum box in PlantUML syntax. The name carries a spot marker, a letter in a
 * colored circle, built from spot and color. Each entry's line is indented inside braces, so an
 * empty fields list gives an empty body.
 */
package com.valrenia.pumlgen.poet

class PumlObject(
    private val simpleName: String,
    private val type: Type,
    private val spot: Char,
    private val color: PumlColor,
    private val fields: List<Entry>,
) : PumlNamespace.Element {
    override fun toString(): String {
        val outType = type.print
        val outColor = color.print
        val outFields = fields.joinToString(System.lineSeparator()) { it.toString() }
        return """
        |$outType $simpleName << ($spot,$outColor) >> {
        |${outFields.prependIndent("    ")}
        |}
        """.trimMargin()
    }

    enum class Type(val print: String) {
        EnumType("enum"),
        ClassType("class"),
    }

    enum class EntryQualifier(val print: String) {
        Field("field"),
        Method("method"),
    }

    class Entry(
        private val visibility: PumlVisibility,
        private val qualifier: EntryQualifier,
        private val contents: String,
    ) {
        /**
         * Prints, for example, "{field} -name" for a private field, while None visibility adds
         * nothing, as in "{method} run()".
         */
        override fun toString(): String = "{${qualifier.print}} ${visibility.print}$contents"
    }
}
