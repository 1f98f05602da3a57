/*
 * Declares a node description with three root features, one analysis field and one level of nested
 * features, then builds a matching tree and prints the declared field names and the resulting
 * event data.
 */
package com.jetbrains.ml.tools.logs

import com.jetbrains.ml.api.feature.*
import com.jetbrains.ml.api.logs.*

enum class Mode { FAST, SLOW }

/**
 * Declares a two-level ML node tree, builds the event data of a root with two children and prints both.
 */
fun main() {
  // The metadata marks mode as an enum of Mode and carries FAST as the value to log, as FusTest
  // expects for enum features.
  val mode = FusMetadata(additional = mapOf(FusMetadataKeys.IS_ENUM to Mode::class.java, FusMetadataKeys.ENUM_VALUE to Mode.FAST))
  val duration = IntEventField("duration_ms", null, null)
  val description = MLNodeObjectDescription(
    listOf(
      FeatureDeclaration<Int>(FeatureSignature("count", PrimitiveType.Int32)),
      FeatureDeclaration<Mode>(FeatureSignature("mode", PrimitiveType.String, mode)),
      FeatureDeclaration<Int?>(FeatureSignature("limit", UnionType(listOf(PrimitiveType.Int32, PrimitiveType.Null)))),
    ),
    listOf(duration),
    listOf(listOf(FeatureDeclaration<Double>(FeatureSignature("score", PrimitiveType.Double)))),
    listOf(emptyList()),
  )
  // The second child's score is Null, so that child logs empty features.
  val root = MLLogsTree(
    listOf(Feature.Int32("count", 2), Feature.String("mode", "FAST", mode), Feature.Int32("limit", 10)),
    listOf(duration.with(42)),
    listOf(MLLogsTree(listOf(Feature.Double("score", 0.5))), MLLogsTree(listOf(Feature.Null("score")))),
  )
  println("fields: ${description.fields.map { it.name }}, features: ${description.featuresDescriptions.fields.map { it.name }}")
  println("event data: ${description.buildObjectEventData(root)}")
}
