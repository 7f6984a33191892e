/*
 * Tests that NplPumlObjectGenerator and NplPumlCreator turn NPL protos into PlantUML text and
 * files. The shared fixture is an Iou protocol whose members cover a struct, a list, an optional,
 * a list of optionals, a map and three compiler-derived types. The protos for it come from two
 * source files. One group of checks covers the file paths and the closing include file of
 * generateFiles. Another covers the exact text rendered for a protocol, a struct, a union and an
 * enum. A third writes every file to a temporary folder and reads it back.
 */
package com.valrenia.pumlgen

import com.google.common.collect.ArrayListMultimap
import com.valrenia.npl.lang.Action
import com.valrenia.npl.lang.ActionType
import com.valrenia.npl.lang.CollectionType
import com.valrenia.npl.lang.EnumProto
import com.valrenia.npl.lang.EnumType
import com.valrenia.npl.lang.MapType
import com.valrenia.npl.lang.Member
import com.valrenia.npl.lang.MetaType
import com.valrenia.npl.lang.Proto
import com.valrenia.npl.lang.ProtocolProto
import com.valrenia.npl.lang.ProtocolType
import com.valrenia.npl.lang.StateType
import com.valrenia.npl.lang.StatesType
import com.valrenia.npl.lang.StructProto
import com.valrenia.npl.lang.StructType
import com.valrenia.npl.lang.SymbolType
import com.valrenia.npl.lang.Type
import com.valrenia.npl.lang.TypeRef
import com.valrenia.npl.lang.UnionProto
import com.valrenia.npl.lang.UnionType
import com.valrenia.npl.lang.UnitType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.io.File
import java.net.URL
import java.nio.file.Path

class NplPumlTest {
    private val text = TypeRef(Type("/lang/core/Text"))
    private val number = TypeRef(Type("/lang/core/Number"))
    private val amount = StructType("/objects/common/Amount", listOf(Member(name = "value", type = number)))
    private val status = EnumType("/objects/common/Status", listOf("Open", "Paid"))
    /**
     * TaggerUtils strips the "#1" tag. So the expected text shows "TimestampedAmount" and the
     * relation targets npl.objects.iou.TimestampedAmount.
     */
    private val timestamped = StructType("/objects/iou/TimestampedAmount#1", listOf(Member(name = "amount", type = TypeRef(amount))))

    private fun list(of: Type) = TypeRef(CollectionType("/lang/core/List", listOf(TypeRef(of))))
    private fun optional(of: Type) = UnionType("/lang/core/Optional", emptyList(), listOf(TypeRef(of)))

    /**
     * The state, states and meta members have "$" names, and the expected protocol text has no
     * line for them.
     */
    private val iou = ProtocolType(
        "/objects/iou/Iou",
        listOf("issuer", "payee"),
        listOf(
            Member(name = "forAmount", type = TypeRef(amount)),
            Member(name = "payments", type = list(timestamped)),
            Member(name = "status", type = TypeRef(optional(status))),
            Member(name = "history", type = list(optional(amount))),
            Member(name = "notes", type = TypeRef(MapType("/lang/core/Map", listOf(text, text)))),
            Member(name = "state", type = TypeRef(StateType("/objects/iou/Iou\$State"))),
            Member(name = "states", type = TypeRef(StatesType("/objects/iou/Iou\$States"))),
            Member(name = "meta", type = TypeRef(MetaType("/objects/iou/Iou\$Meta"))),
        ),
        listOf(
            Action("pay", TypeRef(ActionType("/objects/iou/Iou.pay", true, listOf("payee" to true, "issuer" to false), listOf(Member(name = "amount", type = TypeRef(amount))), TypeRef(UnitType)))),
            Action("owed", TypeRef(ActionType("/objects/iou/Iou.owed", false, listOf("issuer" to false, "payee" to false), emptyList(), number))),
        ),
    )

    private fun source(path: String): URL = File(path).toURI().toURL()

    private fun protos() = ArrayListMultimap.create<URL, Proto<Type>>().apply {
        putAll(source("npl/objects/iou/iou.npl"), listOf(ProtocolProto(iou), StructProto(StructType("/objects/iou/Iou\$Fields", emptyList()))))
        // "Kind" sits one namespace deeper than its source file. The test expects it to land in
        // its own file, "objects/common/deep/common": the module path joined with the source
        // file's base name.
        putAll(source("npl/objects/common/common.npl"), listOf(EnumProto(status), StructProto(StructType("/objects/common/deep/Kind", emptyList()))))
    }

    @Test
    fun `generateFiles gives one file per module and source file, then includes`() {
        val files = NplPumlObjectGenerator.generateFiles(protos())

        // dropLast(1) leaves out the final file, which only includes the others. Comparing as a
        // set makes the test ignore the order of the per-source files.
        assertEquals(setOf("objects/iou/iou", "objects/common/common", "objects/common/deep/common"), files.dropLast(1).map { it.filePath }.toSet())
        assertEquals(
            listOf("@startuml", "hide empty members", "!include objects/common/deep/common.puml", "!include objects/common/common.puml", "!include objects/iou/iou.puml", "@enduml"),
            files.last().toString().lines(),
        )
        // Iou$Fields is a derived struct, so no file may render it.
        assertEquals(false, files.any { "Fields" in it.toString() })
        // An empty multimap gives an empty list, with no include file either.
        assertEquals(emptyList<Any>(), NplPumlObjectGenerator.generateFiles(ArrayListMultimap.create()))
    }

    @Test
    fun `a protocol gives its parties, members, actions and relations`() {
        // The parties come first as Party fields. Pay returns Unit, so it shows no return type.
        // Only member types that are protos get a relation. A plain struct gives "1", and a List,
        // or a List of Optionals as in history, gives "*". An Optional gives "0..1". The map and
        // the Text and Number types give no relation.
        assertEquals(
            """
            class Iou << (p,orchid) >> {
                {field} +issuer: Party
                {field} +payee: Party
                {field} +forAmount: Amount
                {field} +payments: List<TimestampedAmount>
                {field} +status: Optional<Status>
                {field} +history: List<Optional<Amount>>
                {field} +notes: Map<Text, Text>
                {method} +[*payee & issuer] pay(amount: Amount)
                {method} +[issuer | payee] owed(): Number
            }
            npl.objects.iou.Iou --> "1" npl.objects.common.Amount : forAmount
            npl.objects.iou.Iou --> "*" npl.objects.iou.TimestampedAmount : payments
            npl.objects.iou.Iou --> "0..1" npl.objects.common.Status : status
            npl.objects.iou.Iou --> "*" npl.objects.common.Amount : history
            """.trimIndent(),
            NplPumlCreator.fromProtocolProto(ProtocolProto(iou)).joinToString("\n"),
        )
    }

    @Test
    fun `a struct, a union and an enum each get their spot and colour`() {
        // A symbol is shown by the simple name of its type argument, so "/objects/common/chf"
        // shows as "chf".
        val symbol = SymbolType("/lang/core/Symbol", listOf(TypeRef(Type("/objects/common/chf"))))
        val union = UnionType("/objects/common/Settlement", listOf(TypeRef(amount), list(amount), TypeRef(symbol)))

        // Each kind has its own stereotype letter and colour: s/green for a struct, u/orange for a
        // union, e/lightgrey for an enum. Unions and enums are drawn as PlantUML enums with one
        // entry per member type or variant.
        assertEquals("class Amount << (s,green) >> {\n    {field} +value: Number\n}", NplPumlCreator.fromStructProto(StructProto(amount)).toString())
        assertEquals(
            "enum Settlement << (u,orange) >> {\n    {field} Amount\n    {field} List<Amount>\n    {field} chf\n}",
            NplPumlCreator.fromUnionProto(UnionProto(union)).toString(),
        )
        assertEquals("enum Status << (e,lightgrey) >> {\n    {field} Open\n    {field} Paid\n}", NplPumlCreator.fromEnumProto(EnumProto(status)).toString())
    }

    @Test
    fun `write puts each file at its path under the folder`(@TempDir dir: Path) {
        val files = NplPumlObjectGenerator.generateFiles(protos())
        files.forEach { it.write(dir) }

        // Each file on disk must equal its toString() exactly, at "<dir>/<filePath>.puml".
        files.forEach { assertEquals(it.toString(), dir.resolve("${it.filePath}.puml").toFile().readText()) }
        val written = dir.resolve("objects/common/deep/common.puml").toFile().readText()
        // The namespace is the module's path in dots under the prefix "npl", as the relation names
        // in the protocol test also show.
        assertEquals(listOf("@startuml", "hide empty members", "namespace npl.objects.common.deep {"), written.lines().take(3))
        assertEquals("@enduml", written.lines().last())
    }
}
