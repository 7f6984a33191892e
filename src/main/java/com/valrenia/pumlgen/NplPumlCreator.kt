/*
 * Converts NPL prototypes (protocols, structs, unions and enums) into PlantUML namespace elements.
 * Each from*Proto method builds one PumlObject with its own character and color. Fields come from
 * fromMember and methods from fromAction, and both shorten type names through typeToSimpleName.
 * Protocols also yield PumlRelation edges whose targets and cardinalities come from
 * determineCardinality, which recurses through container type arguments. The object holds no
 * mutable state.
 */
package com.valrenia.pumlgen

import com.valrenia.npl.lang.Action
import com.valrenia.npl.lang.ActionType
import com.valrenia.npl.lang.CollectionType
import com.valrenia.npl.lang.EnumProto
import com.valrenia.npl.lang.EnumType
import com.valrenia.npl.lang.MapType
import com.valrenia.npl.lang.Member
import com.valrenia.npl.lang.MetaType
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
import com.valrenia.npl.naming.NamespaceUtils
import com.valrenia.npl.naming.TaggerUtils
import com.valrenia.npl.naming.TypeIdUtils
import com.valrenia.npl.naming.qualifiedTypeNameToNamespace
import com.valrenia.pumlgen.poet.PumlColor
import com.valrenia.pumlgen.poet.PumlNamespace
import com.valrenia.pumlgen.poet.PumlObject
import com.valrenia.pumlgen.poet.PumlRelation
import com.valrenia.pumlgen.poet.PumlVisibility

object NplPumlCreator {

    /**
     * Prefix under which typeToNamespace places struct, union, enum and protocol types.
     */
    const val objectNamespace: String = "npl"

    /**
     * Tags are stripped before any branch. Collections and maps recurse into their type arguments,
     * so nested object types also get "npl"-prefixed namespaces. Every other type falls back to
     * its display string.
     */
    fun typeToNamespace(type: Type): String {
        val untaggedTypeName = TaggerUtils.untagged(type.name)

        return when (type) {
            is CollectionType, is MapType -> TypeIdUtils.buildTypeId(untaggedTypeName, type.typeArguments.map { typeToNamespace(it.resolved) })
            is StructType, is UnionType, is EnumType, is ProtocolType -> NamespaceUtils.buildNamespace(NplPumlCreator.objectNamespace, qualifiedTypeNameToNamespace(untaggedTypeName))
            else -> type.toDisplayString()
        }
    }

    /**
     * A SymbolType is shown as its first type argument, and first() throws if it has none. Other
     * types keep their simple name, with type arguments shortened recursively.
     */
    private fun typeToSimpleName(type: Type): String =
        if (type is SymbolType) {
            typeToSimpleName(type.typeArguments.first().resolved)
        } else {
            TypeIdUtils.buildTypeId(type.simpleName(), type.typeArguments.map { typeToSimpleName(it.resolved) })
        }

    /**
     * Returns the object types reachable through containers, each paired with a cardinality
     * combined by compareAndReturnDominant at every level. For example, a list of a struct yields
     * one pair: the struct with start.dominant(ZeroToMany).dominant(One). Returns null for any
     * other leaf type. The Optional check must come before the general UnionType case, or Optional
     * would be drawn as an object itself.
     */
    private fun determineCardinality(typeRef: TypeRef, cardinality: PumlRelation.Cardinality = PumlRelation.Cardinality.entries.first()): Iterable<Pair<Type, PumlRelation.Cardinality>>? {
        val type = typeRef.resolved
        return when {
            (type is CollectionType || type is MapType) -> determineTypeParameterCardinality(cardinality, type, PumlRelation.Cardinality.ZeroToMany)
            (type is UnionType && type.typeId == "/lang/core/Optional") -> determineTypeParameterCardinality(cardinality, type, PumlRelation.Cardinality.ZeroToOne)
            (type is UnionType || type is EnumType || type is StructType || type is ProtocolType) -> listOf(Pair(type, cardinality.compareAndReturnDominant(PumlRelation.Cardinality.One)))
            else -> null
        }
    }

    /**
     * Arguments that resolve to null are dropped. A map whose key and value are both object types
     * therefore yields two pairs.
     */
    private fun determineTypeParameterCardinality(cardinality: PumlRelation.Cardinality, type: Type, typeCardinality: PumlRelation.Cardinality) =
        type.typeArguments.mapNotNull {
            determineCardinality(it, cardinality.compareAndReturnDominant(typeCardinality))
        }.flatten()

    /**
     * Parties become fields typed as party values, and they come first in the entry list.
     */
    fun fromProtocolProto(proto: ProtocolProto): List<PumlNamespace.Element> {
        val parties = proto.actualType.parties.map {
            fromMember(Member(name = it, type = TypeRef.partyValue)) }
        // State, states and meta members are excluded from both the fields and the relations.
        val applicableMembers = proto.actualType.members.filter {
            ((it.type.resolved !is StatesType)
                && (it.type.resolved !is StateType)
                && (it.type.resolved !is MetaType))
        }
        val members = applicableMembers.map { fromMember(it) }
        val actions = proto.actualType.actions.map { fromAction(it) }
        val pumlObject = PumlObject(proto.actualType.simpleName(), PumlObject.Type.ClassType, 'p', PumlColor.Orchid, parties + members + actions )

        // Add relations to the members of the protocol
        val relations = applicableMembers.map { member ->
            determineCardinality(member.type)?.map {
                PumlRelation(typeToNamespace(proto.actualType),
                    member.name,
                    typeToNamespace(it.first),
                    it.second)
            }
        }.filterNotNull().flatten()

        return listOf(pumlObject) + relations
    }

    /**
     * Every struct member becomes a public field, and no relations are emitted for structs.
     */
    fun fromStructProto(proto: StructProto): PumlNamespace.Element {
        val members = proto.actualType.members.map { fromMember(it) }
        return PumlObject(proto.actualType.simpleName(), PumlObject.Type.ClassType, 's', PumlColor.Green, members)
    }

    /**
     * Union alternatives are listed as plain entries without visibility, shown by simple type
     * name.
     */
    fun fromUnionProto(proto: UnionProto): PumlNamespace.Element {
        val entries = proto.actualType.types.map {
            PumlObject.Entry(
                PumlVisibility.None,
                PumlObject.EntryQualifier.Field,
                typeToSimpleName(it.resolved)
            )
        }
        return PumlObject(proto.actualType.simpleName(), PumlObject.Type.EnumType, 'u', PumlColor.Orange, entries)
    }

    /**
     * Enum variant names are used verbatim as entries.
     */
    fun fromEnumProto(proto: EnumProto): PumlNamespace.Element {
        val entries = proto.actualType.variants.map {
            PumlObject.Entry(PumlVisibility.None, PumlObject.EntryQualifier.Field, it)
        }
        return PumlObject(proto.actualType.simpleName(), PumlObject.Type.EnumType, 'e', PumlColor.LightGrey, entries)
    }

    /**
     * Produces entries in the form "name: Type".
     */
    private fun fromMember(member: Member): PumlObject.Entry {
        val field = member.name + ": " + typeToSimpleName(member.type.resolved)
        return PumlObject.Entry(PumlVisibility.Public, PumlObject.EntryQualifier.Field, field)
    }

    /**
     * Builds a signature such as "[a & *b] act(x: T): R". Here "&" marks unanimous actions, "*"
     * marks external parties, and the return part is omitted for UnitType. The cast throws if the
     * action's type is not an ActionType.
     */
    private fun action(action: Action): String {
        val actionType = action.type.resolved as ActionType
        val partySeparator = if (actionType.unanimous) "&" else "|"

        val parties =
            actionType.actionParties().joinToString(" $partySeparator ") { (name, isExternal) ->
                (if (isExternal) "*" else "") + name
            }
        val args =
            actionType.parameters.map { it.name to typeToSimpleName(it.type.resolved) }.joinToString(", ") { (name, type) ->
                "$name: $type"
            }
        val returnType =
            actionType.returnType.resolved.takeIf { it != UnitType }?.let { ": " + typeToSimpleName(it) } ?: ""

        return "[$parties] ${action.name}($args)$returnType"
    }

    /**
     * Wraps the signature string from action as a public method entry.
     */
    private fun fromAction(action: Action): PumlObject.Entry {
        return PumlObject.Entry(PumlVisibility.Public, PumlObject.EntryQualifier.Method, action(action))
    }
}
