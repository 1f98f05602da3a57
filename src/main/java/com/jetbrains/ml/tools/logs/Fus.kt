/*
 * Converts ML features into usage-log types. toEventField turns a feature signature's declared
 * type into an event field for the log schema, and toEventPair turns a concrete feature value into
 * a field paired with that value. Both build each field from the feature name plus the rule id and
 * lazy description in fusMetadata. Both pick enum, class or plain string for string features with
 * the same metadata keys, so a declared field matches the pair later logged for a value. Null
 * types differ: a signature throws, while a value yields no pair.
 */
package com.jetbrains.ml.tools.logs

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureSignature
import com.jetbrains.ml.api.feature.PrimitiveType
import com.jetbrains.ml.api.feature.UnionType
import com.jetbrains.ml.api.logs.BooleanEventField
import com.jetbrains.ml.api.logs.ClassEventField
import com.jetbrains.ml.api.logs.DoubleEventField
import com.jetbrains.ml.api.logs.DoubleListEventField
import com.jetbrains.ml.api.logs.EnumEventField
import com.jetbrains.ml.api.logs.EventField
import com.jetbrains.ml.api.logs.EventPair
import com.jetbrains.ml.api.logs.FloatEventField
import com.jetbrains.ml.api.logs.FloatListEventField
import com.jetbrains.ml.api.logs.FusMetadataKeys
import com.jetbrains.ml.api.logs.IntEventField
import com.jetbrains.ml.api.logs.IntListEventField
import com.jetbrains.ml.api.logs.LongEventField
import com.jetbrains.ml.api.logs.LongListEventField
import com.jetbrains.ml.api.logs.StringEventField

/**
 * Each primitive type maps to exactly one field class. Embeddings become list fields, and a Null
 * signature throws because it has no field type.
 */
fun FeatureSignature.toEventField(): EventField<*> = when (type) {
  is PrimitiveType.Boolean -> BooleanEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.EmbeddingDouble -> DoubleListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.EmbeddingFloat -> FloatListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.EmbeddingInt32 -> IntListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.EmbeddingInt64 -> LongListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.Double -> DoubleEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.Float -> FloatEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.Int32 -> IntEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.Int64 -> LongEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
  is PrimitiveType.Null -> error("Can't convert 'Null' to a FUS event field")
  is PrimitiveType.String -> {
    // A present IS_ENUM entry is passed on as the enum class of the EnumEventField. A missing
    // entry or absent fusMetadata means the feature is not treated as an enum.
    val enumClass = fusMetadata?.getAdditional(FusMetadataKeys.IS_ENUM)
    // Only whether this entry is present matters here, because ClassEventField takes no class
    // argument.
    val classAdditionalMetadata = fusMetadata?.getAdditional(FusMetadataKeys.IS_CLASS)
    // Enum is checked before class, as in toEventPair, so the field matches the logged pair.
    when {
      enumClass != null -> EnumEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription, enumClass)
      classAdditionalMetadata != null -> ClassEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
      else -> StringEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
    }
  }
  is UnionType -> {
    // Only the signature from asNonNullable is converted. A null result throws.
    val eventFieldType = asNonNullable
      ?: error("Can't convert union type feature $this into a FUS event field")
    // The result is converted again only if it is primitive; a union nested inside a union throws
    // instead of recursing further.
    when (eventFieldType.type) {
      is PrimitiveType -> eventFieldType.toEventField()
      is UnionType -> error("Complex union types can't be converted to FUS event field: $eventFieldType")
    }
  }
}

/**
 * Returns null for a Null feature, so callers must handle a missing pair.
 */
fun Feature.toEventPair(): EventPair<*>? = when (this) {
  is Feature.Boolean -> BooleanEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(booleanValue)
  is Feature.DoubleEmbedding -> DoubleListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(doubleArray)
  is Feature.FloatEmbedding -> FloatListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(floatArray)
  is Feature.Int32Embedding -> IntListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(int32Array)
  is Feature.Int64Embedding -> LongListEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(int64Array)
  is Feature.Double -> DoubleEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(doubleValue)
  is Feature.Float -> FloatEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(floatValue)
  is Feature.Int32 -> IntEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(int32Value)
  is Feature.Int64 -> LongEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(int64Value)
  is Feature.Null -> null
  is Feature.String -> {
    // These are the same keys toEventField checks, so the pair's field type matches the declared
    // field.
    val enumClass = fusMetadata?.getAdditional(FusMetadataKeys.IS_ENUM)
    val isClass = fusMetadata?.getAdditional(FusMetadataKeys.IS_CLASS)
    when {
      // The enum value is read from ENUM_VALUE rather than stringValue. If that entry is missing,
      // logging this feature throws.
      enumClass != null -> enumClass
        .let { EnumEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription, it) }
        .createPair(fusMetadata?.getAdditional(FusMetadataKeys.ENUM_VALUE) ?: error("Feature $this is an Enum, but it does not have the enum value in the metadata"))
      // The logged value is the class stored under CLASS_VALUE, not the string value. If it is
      // missing, this throws even though IS_CLASS is set.
      isClass != null -> ClassEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription)
        .with(fusMetadata?.getAdditional(FusMetadataKeys.CLASS_VALUE) ?: error("Feature $this is marked as class, but it does not contain the java class itself"))
      else -> StringEventField(name, fusMetadata?.ruleId, fusMetadata?.lazyDescription).with(stringValue)
    }
  }
}


/**
 * The type parameter lets with accept a value whose type is only inferred from the field's
 * declared input type.
 */
private fun <T> EventField<in T>.createPair(value: T): EventPair<T> = with(value)
