package com.jetbrains.ml.tools.logs

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.logs.EventPair

/**
 * The logged content of one ML node: its feature values, its analysis, and its nested nodes.
 */
class MLLogsTree(
  val features: List<Feature>,
  val analysis: List<EventPair<*>> = emptyList(),
  val children: List<MLLogsTree> = emptyList(),
)
