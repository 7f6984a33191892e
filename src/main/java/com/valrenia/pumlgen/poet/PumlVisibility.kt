/*
 * Visibility symbols that PlantUML places in front of each entry's contents.
 */
package com.valrenia.pumlgen.poet

enum class PumlVisibility(
    val print: String,
) {
    Private("-"),
    Protected("#"),
    PackagePrivate("~"),
    Public("+"),
    None(""),
}
