/*
 * Checks how feature signatures become event fields and feature values become event pairs through
 * toEventField and toEventPair. Every helper names its signature or feature "f", so each result is
 * checked against that name. Cases that cannot map to one field or value are expected to throw
 * IllegalStateException.
 */
package com.jetbrains.ml.tools.logs

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureSignature
import com.jetbrains.ml.api.feature.FeatureType
import com.jetbrains.ml.api.feature.PrimitiveType
import com.jetbrains.ml.api.feature.UnionType
import com.jetbrains.ml.api.logs.*
import kotlin.test.*

class FusTest {
  private val isEnum = FusMetadataKeys.IS_ENUM to Mode::class.java
  // IS_CLASS is a key of Unit, so only its presence counts and Unit serves as the value.
  private val isClass = FusMetadataKeys.IS_CLASS to Unit

  private fun field(type: FeatureType, vararg additional: Pair<FusMetadataKey<*>, Any>) =
    FeatureSignature("f", type, FusMetadata(additional = additional.toMap())).toEventField()

  // Always a String feature with value "s", so the enum and class cases show the metadata value
  // replacing the string.
  private fun pair(vararg additional: Pair<FusMetadataKey<*>, Any>) =
    Feature.String("f", "s", FusMetadata(additional = additional.toMap())).toEventPair()

  @Test
  fun `primitive signatures give their fields`() {
    // Null is left out of the map because it has no field of its own; it is checked below to
    // throw.
    mapOf(
      PrimitiveType.Boolean to BooleanEventField::class, PrimitiveType.EmbeddingDouble to DoubleListEventField::class,
      PrimitiveType.EmbeddingFloat to FloatListEventField::class, PrimitiveType.EmbeddingInt32 to IntListEventField::class,
      PrimitiveType.EmbeddingInt64 to LongListEventField::class, PrimitiveType.Double to DoubleEventField::class,
      PrimitiveType.Float to FloatEventField::class, PrimitiveType.Int32 to IntEventField::class,
      PrimitiveType.Int64 to LongEventField::class, PrimitiveType.String to StringEventField::class,
    ).forEach { (type, fieldClass) ->
      assertEquals(fieldClass, field(type)::class)
      assertEquals("f", field(type).name)
    }
    assertFailsWith<IllegalStateException> { field(PrimitiveType.Null) }
  }

  @Test
  fun `string signatures follow their metadata`() {
    assertEquals(Mode::class.java, (field(PrimitiveType.String, isEnum) as EnumEventField<*>).enumClass)
    assertIs<ClassEventField>(field(PrimitiveType.String, isClass))
    // With both keys set, the enum field is expected to win.
    assertIs<EnumEventField<*>>(field(PrimitiveType.String, isEnum, isClass))
  }

  @Test
  fun `only a nullable single type union gives a field`() {
    val intOrString = UnionType(listOf(PrimitiveType.Int32, PrimitiveType.String))
    assertIs<IntEventField>(field(UnionType(listOf(PrimitiveType.Int32, PrimitiveType.Null))))
    assertFailsWith<IllegalStateException> { field(intOrString) }
    // Dropping Null here still leaves the Int32-or-String union rather than one primitive, so this
    // fails as the plain union does.
    assertFailsWith<IllegalStateException> { field(UnionType(listOf(intOrString, PrimitiveType.Null))) }
  }

  @Test
  fun `feature values reach their pairs`() {
    // assertEquals compares arrays by reference, so the embedding cases check that the same array
    // instance reaches the pair.
    val doubles = doubleArrayOf(1.0)
    val floats = floatArrayOf(1f)
    val ints = intArrayOf(1)
    val longs = longArrayOf(1)
    listOf(
      Feature.Boolean("f", true) to true, Feature.DoubleEmbedding("f", doubles) to doubles,
      Feature.FloatEmbedding("f", floats) to floats, Feature.Int32Embedding("f", ints) to ints,
      Feature.Int64Embedding("f", longs) to longs, Feature.Double("f", 1.5) to 1.5, Feature.Float("f", 2.5f) to 2.5f,
      Feature.Int32("f", 3) to 3, Feature.Int64("f", 4L) to 4L, Feature.String("f", "s") to "s",
    ).forEach { (feature, value) ->
      val pair = assertNotNull(feature.toEventPair())
      assertEquals("f", pair.field.name)
      assertEquals(value, pair.data)
    }
    // A Null feature gives no pair, which is what lets FeatureListDescription drop it.
    assertNull(Feature.Null("f").toEventPair())
  }

  @Test
  fun `enum and class features log their metadata value`() {
    assertEquals(Mode.SLOW, pair(isEnum, FusMetadataKeys.ENUM_VALUE to Mode.SLOW)?.data)
    assertEquals(String::class.java, pair(isClass, FusMetadataKeys.CLASS_VALUE to String::class.java)?.data)
    // Enum or class metadata without its value key is expected to throw rather than fall back to
    // the string.
    assertFailsWith<IllegalStateException> { pair(isEnum) }
    assertFailsWith<IllegalStateException> { pair(isClass) }
  }
}
