/*
 * Named colors for the PlantUML spot circle drawn beside each object's name.
 */
package com.valrenia.pumlgen.poet

enum class PumlColor(
    val print: String,
) {
    Orchid("orchid"),
    LightGrey("lightgrey"),
    Orange("orange"),
    Green("green"),
}
