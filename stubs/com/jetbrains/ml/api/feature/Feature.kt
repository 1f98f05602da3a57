// Stand-in for the ML API's feature types, written from the calls of this library; not the real API.
package com.jetbrains.ml.api.feature

import com.jetbrains.ml.api.logs.FusMetadata

/** The type of a declared feature: a primitive, or a union of types. */
sealed interface FeatureType

sealed class PrimitiveType : FeatureType {
  data object Boolean : PrimitiveType()
  data object EmbeddingDouble : PrimitiveType()
  data object EmbeddingFloat : PrimitiveType()
  data object EmbeddingInt32 : PrimitiveType()
  data object EmbeddingInt64 : PrimitiveType()
  data object Double : PrimitiveType()
  data object Float : PrimitiveType()
  data object Int32 : PrimitiveType()
  data object Int64 : PrimitiveType()
  data object Null : PrimitiveType()
  data object String : PrimitiveType()
}

data class UnionType(val types: List<FeatureType>) : FeatureType

data class FeatureSignature(val name: String, val type: FeatureType, val fusMetadata: FusMetadata? = null) {
  /** For a union whose members, Null aside, are one type: the signature of that type, else null. */
  val asNonNullable: FeatureSignature?
    get() = (type as? UnionType)?.types?.filter { it != PrimitiveType.Null }?.singleOrNull()?.let { copy(type = it) }
}

/** A declared feature; values of type [T] are logged under its [signature]. */
class FeatureDeclaration<T>(val signature: FeatureSignature)

/** A feature value, one subtype for each primitive type. */
sealed class Feature(val name: kotlin.String, val fusMetadata: FusMetadata?) {
  class Boolean(name: kotlin.String, val booleanValue: kotlin.Boolean, fusMetadata: FusMetadata? = null) : Feature(name, fusMetadata)
  class DoubleEmbedding(name: kotlin.String, val doubleArray: DoubleArray, fusMetadata: FusMetadata? = null) : Feature(name, fusMetadata)
  class FloatEmbedding(name: kotlin.String, val floatArray: FloatArray, fusMetadata: FusMetadata? = null) : Feature(name, fusMetadata)
  class Int32Embedding(name: kotlin.String, val int32Array: IntArray, fusMetadata: FusMetadata? = null) : Feature(name, fusMetadata)
  class Int64Embedding(name: kotlin.String, val int64Array: LongArray, fusMetadata: FusMetadata? = null) : Feature(name, fusMetadata)
  class Double(name: kotlin.String, val doubleValue: kotlin.Double, fusMetadata: FusMetadata? = null) : Feature(name, fusMetadata)
  class Float(name: kotlin.String, val floatValue: kotlin.Float, fusMetadata: FusMetadata? = null) : Feature(name, fusMetadata)
  class Int32(name: kotlin.String, val int32Value: Int, fusMetadata: FusMetadata? = null) : Feature(name, fusMetadata)
  class Int64(name: kotlin.String, val int64Value: Long, fusMetadata: FusMetadata? = null) : Feature(name, fusMetadata)
  class Null(name: kotlin.String, fusMetadata: FusMetadata? = null) : Feature(name, fusMetadata)
  class String(name: kotlin.String, val stringValue: kotlin.String, fusMetadata: FusMetadata? = null) : Feature(name, fusMetadata)

  override fun toString() = "${javaClass.simpleName}($name)"
}
