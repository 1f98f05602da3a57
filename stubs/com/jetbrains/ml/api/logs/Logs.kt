// Stand-in for the ML API's FUS log types, written from the calls of this library; not the real API.
package com.jetbrains.ml.api.logs

class FusMetadataKey<T : Any>(val name: String)

object FusMetadataKeys {
  val IS_ENUM = FusMetadataKey<Class<out Enum<*>>>("is_enum")
  val ENUM_VALUE = FusMetadataKey<Enum<*>>("enum_value")
  val IS_CLASS = FusMetadataKey<Unit>("is_class")
  val CLASS_VALUE = FusMetadataKey<Class<*>>("class_value")
}

/** What FUS needs to know of a feature beside its value. */
class FusMetadata(
  val ruleId: String? = null,
  val lazyDescription: (() -> String)? = null,
  private val additional: Map<FusMetadataKey<*>, Any> = emptyMap(),
) {
  @Suppress("UNCHECKED_CAST")
  fun <T : Any> getAdditional(key: FusMetadataKey<T>): T? = additional[key] as T?
}

abstract class EventField<T>(val name: String, val ruleId: String? = null, val lazyDescription: (() -> String)? = null) {
  fun <V : T> with(data: V): EventPair<V> = EventPair(this, data)
}

class EventPair<T>(val field: EventField<*>, val data: T) {
  override fun toString() = "${field.name}=$data"
}

class BooleanEventField(name: String, ruleId: String?, lazyDescription: (() -> String)?) : EventField<Boolean>(name, ruleId, lazyDescription)
class DoubleEventField(name: String, ruleId: String?, lazyDescription: (() -> String)?) : EventField<Double>(name, ruleId, lazyDescription)
class FloatEventField(name: String, ruleId: String?, lazyDescription: (() -> String)?) : EventField<Float>(name, ruleId, lazyDescription)
class IntEventField(name: String, ruleId: String?, lazyDescription: (() -> String)?) : EventField<Int>(name, ruleId, lazyDescription)
class LongEventField(name: String, ruleId: String?, lazyDescription: (() -> String)?) : EventField<Long>(name, ruleId, lazyDescription)
class StringEventField(name: String, ruleId: String?, lazyDescription: (() -> String)?) : EventField<String>(name, ruleId, lazyDescription)
class ClassEventField(name: String, ruleId: String?, lazyDescription: (() -> String)?) : EventField<Class<*>>(name, ruleId, lazyDescription)
class DoubleListEventField(name: String, ruleId: String?, lazyDescription: (() -> String)?) : EventField<DoubleArray>(name, ruleId, lazyDescription)
class FloatListEventField(name: String, ruleId: String?, lazyDescription: (() -> String)?) : EventField<FloatArray>(name, ruleId, lazyDescription)
class IntListEventField(name: String, ruleId: String?, lazyDescription: (() -> String)?) : EventField<IntArray>(name, ruleId, lazyDescription)
class LongListEventField(name: String, ruleId: String?, lazyDescription: (() -> String)?) : EventField<LongArray>(name, ruleId, lazyDescription)
class EnumEventField<T>(name: String, ruleId: String?, lazyDescription: (() -> String)?, val enumClass: Class<out T>) :
  EventField<T>(name, ruleId, lazyDescription)

/** The fields of a logged object; subclasses declare theirs with [field]. */
open class ObjectDescription(fields: List<EventField<*>> = emptyList()) {
  private val declared = fields.toMutableList()
  val fields: List<EventField<*>> get() = declared

  fun field(field: EventField<*>) {
    declared += field
  }
}

class ObjectEventData(val pairs: List<EventPair<*>>) {
  override fun toString() = pairs.joinToString(prefix = "{", postfix = "}")
}

class ObjectEventField(name: String, val description: ObjectDescription, lazyDescription: () -> String) :
  EventField<ObjectEventData>(name, lazyDescription = lazyDescription)

class ObjectListEventField(name: String, lazyDescription: () -> String, val description: ObjectDescription) :
  EventField<List<ObjectEventData>>(name, lazyDescription = lazyDescription)
