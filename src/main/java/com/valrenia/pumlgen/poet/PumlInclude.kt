package com.valrenia.pumlgen.poet

/**
 * Includes the file that PumlFile.write puts at "<dir>/<path>.puml", relative to a file in <dir>.
 */
class PumlInclude(val path: String) : PumlFile.Element {
    override fun toString(): String = "!include $path.puml"
}
