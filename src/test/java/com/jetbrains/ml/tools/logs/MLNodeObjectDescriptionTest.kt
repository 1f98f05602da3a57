/*
 * Checks the top-level fields MLNodeObjectDescription declares and the event data it builds from a
 * tree.
 */
package com.jetbrains.ml.tools.logs

import com.jetbrains.ml.api.feature.*
import com.jetbrains.ml.api.logs.IntEventField
import kotlin.test.*

class MLNodeObjectDescriptionTest {
  private val int = listOf(FeatureDeclaration<Int>(FeatureSignature("a", PrimitiveType.Int32)))
  private val analysis = IntEventField("t", null, null)

  @Test
  fun `declares nested levels only when given`() {
    val flat = MLNodeObjectDescription(int, listOf(analysis), emptyList(), emptyList())
    assertEquals(listOf("features", "analysis"), flat.fields.map { it.name })
    // The nested field appears only when nested declarations are given.
    val nested = MLNodeObjectDescription(int, listOf(analysis), listOf(int), listOf(emptyList()))
    assertEquals(listOf("features", "analysis", "nested"), nested.fields.map { it.name })
  }

  @Test
  fun `builds the event data of a tree`() {
    val bool = listOf(FeatureDeclaration<Boolean>(FeatureSignature("b", PrimitiveType.Boolean)))
    val description = MLNodeObjectDescription(int, listOf(analysis), listOf(bool), listOf(emptyList()))
    val children = listOf(MLLogsTree(listOf(Feature.Boolean("b", true))), MLLogsTree(listOf(Feature.Null("b"))))
    val tree = MLLogsTree(listOf(Feature.Int32("a", 1), Feature.Null("n")), listOf(analysis.with(5)), children)
    // Nested data comes first. The root's Null feature n is dropped even though it is undeclared,
    // and the child with a Null b logs empty features.
    assertEquals(
      "{nested=[{features={b=true}}, {features={}}], features={a=1}, analysis={t=5}}",
      description.buildObjectEventData(tree).toString(),
    )
  }
}
