// Stand-in for the NPL compiler's naming helpers, which the compiler hands in with its protos;
// only what pumlgen calls.
package com.valrenia.npl.naming

object NamespaceUtils {
    fun buildNamespace(prefix: String, namespace: String): String = "$prefix.$namespace"

    /** The namespace less its last segment: "npl.objects.iou.Iou" gives "npl.objects.iou". */
    fun base(namespace: String): String = namespace.substringBeforeLast('.')
}

object TaggerUtils {
    /** A tagged name carries its tag after '#', as in "/objects/iou/Iou#1". */
    fun untagged(name: String): String = name.substringBefore('#')
}

object TypeIdUtils {
    fun buildTypeId(name: String, typeArguments: List<String>): String =
        if (typeArguments.isEmpty()) name else typeArguments.joinToString(", ", "$name<", ">")
}

object DerivedTypeNameUtils {
    /** The compiler derives names from another type's name with a '$', as in "/objects/iou/Iou$States". */
    fun isDerivedTypeName(typeId: String): Boolean = '$' in typeId
}

/** "/objects/iou/Iou" gives "objects.iou.Iou". */
fun qualifiedTypeNameToNamespace(qualifiedTypeName: String): String =
    qualifiedTypeName.removePrefix("/").replace('/', '.')

/** "npl.objects.iou" gives "npl/objects/iou". */
fun namespaceToPackagePath(namespace: String): String = namespace.replace('.', '/')
