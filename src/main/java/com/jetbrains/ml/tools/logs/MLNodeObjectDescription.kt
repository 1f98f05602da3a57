package com.jetbrains.ml.tools.logs

import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.logs.EventField
import com.jetbrains.ml.api.logs.EventPair
import com.jetbrains.ml.api.logs.ObjectDescription
import com.jetbrains.ml.api.logs.ObjectEventData
import com.jetbrains.ml.api.logs.ObjectEventField
import com.jetbrains.ml.api.logs.ObjectListEventField

/**
 * An object descriptor of a single ML node (including its nested ones).
 * The generated event data contains:
 *  - `features` object to describe the features of this node
 *  - `analysis` object to describe the analysis of this node, when it is not empty
 *  - `nested` ObjectList field if the node has nested levels
 */
class MLNodeObjectDescription(
  features: List<FeatureDeclaration<*>>,
  analysis: List<EventField<*>>,
  lowerFeatures: List<List<FeatureDeclaration<*>>>,
  lowerAnalysis: List<List<EventField<*>>>,
) : ObjectDescription() {
  val featuresDescriptions = FeatureListDescription(features)

  val fieldAnalysis = ObjectEventField("analysis", ObjectDescription(analysis)) { "Analysis of the ML node" }
  val fieldFeatures = ObjectEventField("features", featuresDescriptions) { "Features of the ML node" }
  /**
   * Builds one nested level for each entry of lowerAnalysis. For example, two entries give node,
   * nested, nested. lowerFeatures needs at least as many entries, or first() throws.
   */
  val nested = lowerAnalysis.takeIf { it.isNotEmpty() }?.let { l ->
    MLNodeObjectDescription(
      lowerFeatures.first(),
      l.first(),
      lowerFeatures.drop(1),
      l.drop(1),
    ).let {
      it to ObjectListEventField("nested", { "Nested ML nodes" }, it)
    }
  }

  /**
   * Features and analysis are always declared, even though analysis is only emitted when
   * non-empty.
   */
  init {
    field(fieldFeatures)
    field(fieldAnalysis)
    nested?.let {
      field(it.second)
    }
  }

  /**
   * Build an object event data
   */
  fun buildObjectEventData(sessionStructure: MLLogsTree): ObjectEventData = ObjectEventData(
    buildEventPairs(sessionStructure)
  )

  fun buildEventPairs(node: MLLogsTree): List<EventPair<*>> = buildList {
    // Each child tree is built with the same nested descriptor, so all children share one level's
    // schema.
    nested?.let { (descr, field) ->
      add(field.with(node.children.map { descr.buildObjectEventData(it) }))
    }
    add(fieldFeatures.with(featuresDescriptions.buildObjectEventData(node.features)))
    if (node.analysis.isNotEmpty()) {
      add(fieldAnalysis.with(ObjectEventData(node.analysis)))
    }
  }
}
