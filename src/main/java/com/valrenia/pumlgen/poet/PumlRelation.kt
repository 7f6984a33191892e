/*
 * Prints a directed arrow between two objects, with the quoted cardinality at the target end and
 * the property name as the label.
 */
package com.valrenia.pumlgen.poet

class PumlRelation(
    private val fromObject: String,
    private val propertyName: String,
    private val toObject: String,
    val cardinality: Cardinality,
) : PumlNamespace.Element {
    override fun toString(): String = "$fromObject --> ${cardinality.print} $toObject : $propertyName"

    enum class Cardinality(label: String) {
        One("1"),
        ZeroToOne("0..1"),
        ZeroToMany("*"),

        ;

        val print: String = "\"$label\""

        /**
         * Ordinals follow declaration order, so the later entry wins: One with ZeroToMany gives
         * ZeroToMany, and reordering the entries changes this.
         */
        fun compareAndReturnDominant(other: Cardinality): Cardinality {
            return Cardinality.entries[ordinal.coerceAtLeast(other.ordinal)]
        }
    }
}
