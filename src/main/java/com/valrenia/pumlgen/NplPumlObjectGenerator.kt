/*
 * Turns parsed protos, keyed by source URL, into PlantUML files. Each proto whose type name is not
 * derived, and which is a protocol, enum, union or struct, is converted by NplPumlCreator and
 * keyed by its module and source file name. Protos sharing a key are grouped so that each key
 * yields one PumlFile holding one namespace. An extra "includes" file then references every
 * generated file, and input with no convertible protos yields an empty list.
 */
package com.valrenia.pumlgen

import com.google.common.collect.Multimap
import com.valrenia.npl.lang.EnumProto
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtocolProto
import com.valrenia.npl.lang.StructProto
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.UnionProto
import com.valrenia.npl.naming.DerivedTypeNameUtils
import com.valrenia.npl.naming.NamespaceUtils
import com.valrenia.pumlgen.poet.PumlFile
import com.valrenia.pumlgen.poet.PumlInclude
import com.valrenia.pumlgen.poet.PumlNamespace
import java.io.File
import java.net.URL
import java.nio.file.Paths
import kotlin.io.path.name

object NplPumlObjectGenerator {
    /**
     * The module is the base of the namespace that NplPumlCreator derives for the type.
     */
    private fun moduleName(type: Type): String =
        NamespaceUtils.base(NplPumlCreator.typeToNamespace(type))

    /**
     * JvmStatic lets Java callers invoke this on the class without going through INSTANCE; the
     * Multimap may hold several protos for one source URL.
     */
    @JvmStatic
    fun generateFiles(protos: Multimap<URL, Proto<Type>>): List<PumlFile> {
        /**
         * Generates PlantUML objects from a sequence of source files grouped by namespace and file.
         * The function processes each source file, extracts its protos, and converts them into PlantUML objects,
         * excluding derived types.
         *
         * Returns a map grouping the objects by module name and file name.
         */
        fun Sequence<Map.Entry<URL, Collection<Proto<Type>>>>.generateFromSource() =
            flatMap { (sourceFile, protos) ->
                protos
                    .asSequence()
                    .filterNot { DerivedTypeNameUtils.isDerivedTypeName(it.type.prototypeId) }
                    .mapNotNull { proto ->
                        when (proto) {
                            is ProtocolProto -> NplPumlCreator.fromProtocolProto(proto)
                            is EnumProto -> listOf(NplPumlCreator.fromEnumProto(proto))
                            is UnionProto -> listOf(NplPumlCreator.fromUnionProto(proto))
                            is StructProto -> listOf(NplPumlCreator.fromStructProto(proto))
                            else -> null
                        }?.let {
                            // Protocols already give a list of objects, while other kinds are
                            // wrapped in one-element lists, so the later flatten merges each key's
                            // objects into one list. The key uses the proto's actualType and the
                            // last path segment of the URL, so each URL must be one that Paths.get
                            // can turn into a path.
                            Name(
                                moduleName(proto.actualType),
                                Paths.get(sourceFile.toURI()).name,
                            ) to it
                        }
                    }
            }
                .groupBy(
                    { it.first },
                    { it.second },
                )
                .mapValues { (_, value) -> value.flatten() }

        // The takeIf stops an includes file from being produced when nothing was generated.
        return protos.asMap().asSequence().generateFromSource()
            .takeIf { it.isNotEmpty() }
            ?.let { mapPairs ->
                // Calculate all the objects in the file
                mapPairs.map { (name, objects) ->
                    PumlFile(
                        name.filePath,
                        listOf(PumlNamespace(name.moduleName, objects)),
                    )
                }.let { objectFiles ->
                    // Deepest paths first, then alphabetically
                    val includeFile = PumlFile(
                        "includes",
                        objectFiles
                            .map { file -> PumlInclude(file.filePath) }
                            .sortedWith(
                                compareBy(
                                    { -it.path.count { char -> char == File.separatorChar } },
                                    { it.path },
                                ),
                            ),
                    )

                    // The includes file is placed last, after the object files it refers to.
                    objectFiles + includeFile
                }
            } ?: emptyList()
    }
}
