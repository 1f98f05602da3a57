package com.jetbrains.ml.tools.logs

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.logs.ObjectDescription
import com.jetbrains.ml.api.logs.ObjectEventData

/**
 * Declares one event field for each declared feature.
 */
class FeatureListDescription(features: List<FeatureDeclaration<*>>) :
  ObjectDescription(features.map { it.signature.toEventField() }) {
  /**
   * Null features are left out of the event.
   */
  fun buildObjectEventData(features: List<Feature>): ObjectEventData = ObjectEventData(features.mapNotNull { it.toEventPair() })
}
