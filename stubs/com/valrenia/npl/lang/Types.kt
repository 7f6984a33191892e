// Stand-in for the NPL compiler's type model, which the compiler hands in as compiled protos;
// only what pumlgen calls, and the constructors that a caller needs to build a model.
package com.valrenia.npl.lang

import com.valrenia.npl.naming.TaggerUtils
import com.valrenia.npl.naming.TypeIdUtils

/** A type by its qualified name, such as "/lang/core/Text" or "/objects/iou/Iou", possibly tagged. */
open class Type(val name: String, val typeArguments: List<TypeRef> = emptyList()) {
    val typeId: String get() = TaggerUtils.untagged(name)

    fun simpleName(): String = typeId.substringAfterLast('/')

    fun toDisplayString(): String = TypeIdUtils.buildTypeId(simpleName(), typeArguments.map { it.resolved.toDisplayString() })
}

class TypeRef(val resolved: Type) {
    companion object {
        val partyValue = TypeRef(Type("/lang/core/Party"))
    }
}

data class Member(val name: String, val type: TypeRef)

class Action(val name: String, val type: TypeRef)

class CollectionType(name: String, typeArguments: List<TypeRef>) : Type(name, typeArguments)

class MapType(name: String, typeArguments: List<TypeRef>) : Type(name, typeArguments)

class SymbolType(name: String, typeArguments: List<TypeRef>) : Type(name, typeArguments)

class StructType(name: String, val members: List<Member>) : Type(name)

/** An Optional is a union named "/lang/core/Optional" with its one type argument. */
class UnionType(name: String, val types: List<TypeRef>, typeArguments: List<TypeRef> = emptyList()) : Type(name, typeArguments)

class EnumType(name: String, val variants: List<String>) : Type(name)

class ProtocolType(name: String, val parties: List<String>, val members: List<Member>, val actions: List<Action>) : Type(name)

class StateType(name: String) : Type(name)

class StatesType(name: String) : Type(name)

class MetaType(name: String) : Type(name)

/** parties pairs each party's name with whether it is external. */
class ActionType(
    name: String,
    val unanimous: Boolean,
    private val parties: List<Pair<String, Boolean>>,
    val parameters: List<Member>,
    val returnType: TypeRef,
) : Type(name) {
    fun actionParties(): List<Pair<String, Boolean>> = parties
}

object UnitType : Type("/lang/core/Unit")

class PrototypeType(val prototypeId: String)

/** A declared type; its prototype id is that of the type it declares. */
open class Proto<out T : Type>(val actualType: T) {
    val type: PrototypeType get() = PrototypeType(actualType.typeId)
}

class ProtocolProto(actualType: ProtocolType) : Proto<ProtocolType>(actualType)

class StructProto(actualType: StructType) : Proto<StructType>(actualType)

class UnionProto(actualType: UnionType) : Proto<UnionType>(actualType)

class EnumProto(actualType: EnumType) : Proto<EnumType>(actualType)
