/*
 * Builds a small NPL type model by hand, turns it into PlantUML files with
 * NplPumlObjectGenerator.generateFiles, and writes those files under the folder named by the first
 * argument. The model is an Iou protocol with two parties, two actions, and members whose types
 * are a struct, a list, an optional and a map. The types have to be built first, because the
 * protos and the later types take them by TypeRef. The protos then go into a multimap keyed by the
 * URL of the .npl source file each one comes from.
 */
package com.valrenia.pumlgen.example

import com.google.common.collect.ArrayListMultimap
import com.valrenia.npl.lang.Action
import com.valrenia.npl.lang.ActionType
import com.valrenia.npl.lang.CollectionType
import com.valrenia.npl.lang.EnumProto
import com.valrenia.npl.lang.EnumType
import com.valrenia.npl.lang.MapType
import com.valrenia.npl.lang.Member
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtocolProto
import com.valrenia.npl.lang.ProtocolType
import com.valrenia.npl.lang.StructProto
import com.valrenia.npl.lang.StructType
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.TypeRef
import com.valrenia.npl.lang.UnionProto
import com.valrenia.npl.lang.UnionType
import com.valrenia.npl.lang.UnitType
import com.valrenia.pumlgen.NplPumlObjectGenerator
import java.io.File
import java.net.URL
import java.nio.file.Path

/**
 * Does the NPL compiler's part: builds the protos of a small model in two modules, generates
 * their diagrams and writes them into the folder given as the one argument.
 */
fun main(args: Array<String>) {
    val text = TypeRef(Type("/lang/core/Text"))
    val number = TypeRef(Type("/lang/core/Number"))
    val amount = StructType("/objects/common/Amount", listOf(Member(name = "value", type = number), Member(name = "currency", type = text)))
    val status = EnumType("/objects/common/Status", listOf("Open", "Paid"))
    val settlement = UnionType("/objects/common/Settlement", listOf(TypeRef(amount), text))
    val timestamped = StructType("/objects/iou/TimestampedAmount", listOf(Member(name = "amount", type = TypeRef(amount)), Member(name = "timestamp", type = text)))
    // The party pairs are name and external flag, and true makes this action unanimous. The test
    // renders these same arguments as "[*payee & issuer] pay(amount: Amount)".
    val pay = ActionType("/objects/iou/Iou.pay", true, listOf("payee" to true, "issuer" to false), listOf(Member(name = "amount", type = TypeRef(amount))), TypeRef(UnitType))
    // A non-unanimous action with no external party; the test renders these same arguments as
    // "[issuer | payee] owed(): Number".
    val owed = ActionType("/objects/iou/Iou.getAmountOwed", false, listOf("issuer" to false, "payee" to false), emptyList(), number)
    val iou = ProtocolType(
        "/objects/iou/Iou",
        listOf("issuer", "payee"),
        listOf(
            Member(name = "forAmount", type = TypeRef(amount)),
            Member(name = "payments", type = TypeRef(CollectionType("/lang/core/List", listOf(TypeRef(timestamped))))),
            Member(name = "status", type = TypeRef(UnionType("/lang/core/Optional", emptyList(), listOf(TypeRef(status))))),
            Member(name = "notes", type = TypeRef(MapType("/lang/core/Map", listOf(text, TypeRef(settlement))))),
        ),
        listOf(Action("pay", TypeRef(pay)), Action("getAmountOwed", TypeRef(owed))),
    )

    fun source(path: String): URL = File(path).toURI().toURL()
    val protos = ArrayListMultimap.create<URL, Proto<Type>>()
    // The "$" in "Iou$Fields" marks a compiler-derived name. The test expects no generated file to
    // mention such a Fields struct.
    protos.putAll(source("npl/objects/iou/iou.npl"), listOf(ProtocolProto(iou), StructProto(timestamped), StructProto(StructType("/objects/iou/Iou\$Fields", emptyList()))))
    protos.putAll(source("npl/objects/common/common.npl"), listOf(StructProto(amount), UnionProto(settlement), EnumProto(status)))

    // Without an argument, args[0] throws ArrayIndexOutOfBoundsException before anything is
    // written.
    NplPumlObjectGenerator.generateFiles(protos).forEach {
        it.write(Path.of(args[0]))
        // The test expects write to put each file at exactly this path, so the printed line names
        // the file just written.
        println(Path.of(args[0], "${it.filePath}.puml"))
    }
}
