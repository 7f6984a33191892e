package com.valrenia.pumlgen

import com.valrenia.npl.naming.namespaceToPackagePath
import java.nio.file.Path
import kotlin.io.path.relativeTo

/**
 * filePath is computed once at construction and is not part of equals or hashCode.
 */
data class Name(val moduleName: String, val fileName: String) {
    // Source path relative to the "npl" directory, without the ".npl" extension
    val filePath = Path.of(namespaceToPackagePath(moduleName), fileName).relativeTo(Path.of("npl")).toString().removeSuffix(".npl")
}
