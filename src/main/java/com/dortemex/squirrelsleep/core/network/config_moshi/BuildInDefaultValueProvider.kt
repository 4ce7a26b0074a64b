/*
 * Supplies fallback values for Kotlin types. Primitives and String get zero-like values, List, Map
 * and Set get shared empty collections, and other classes are built by reflectively calling their
 * primary constructor. construct fills each parameter that must be supplied, recursing through
 * createDefaultValue for nested non-null types. It reports failures through runSafely and returns
 * null.
 */
package com.dortemex.squirrelsleep.core.network.config_moshi

import com.dortemex.squirrelsleep.core.network.config_gson.throwable.jsonParseException
import com.dortemex.squirrelsleep.core.network.runSafely
import java.util.AbstractMap
import java.util.Collections
import kotlin.collections.AbstractMutableMap
import kotlin.reflect.KClass
import kotlin.reflect.KParameter
import kotlin.reflect.KType
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.isAccessible

class BuildInDefaultValueProvider : DefaultValueProvider {

    override fun defaultValue(kType: KType): Any? {
        return when (kType.classifier) {
            Int::class -> 0
            Char::class -> '\u0000'
            Byte::class -> 0.toByte()
            Float::class -> 0f
            Double::class -> 0.toDouble()
            Long::class -> 0L
            String::class -> ""
            Boolean::class -> false
            //集合类型
            List::class -> Collections.EMPTY_LIST
            // These are shared immutable instances, so writing to them throws
            // UnsupportedOperationException.
            Map::class -> Collections.EMPTY_MAP
            Set::class -> Collections.EMPTY_SET
            else -> rawType(kType)?.let { construct(it) }
        }

    }

    fun <T : Any> construct(rawTypeKotlin: KClass<T>): T? {
        //当前类的主要构造函数
        return rawTypeKotlin.primaryConstructor?.run {
            isAccessible = true
            val arguments = Array<Any?>(parameters.size) { absentValue() }
            var ready = true
            arguments.forEachIndexed { index, value ->
                if (value === absentValue()) {
                    val parameter = parameters[index]
                    when {
                        // Optional parameters keep the marker so that callBy applies their
                        // declared defaults. For example, with class A(val x: Int, val y: String =
                        // "a", val z: Int?), x gets 0, z gets null and y is left out of the map.
                        parameter.isOptional -> ready = false
                        parameter.type.isMarkedNullable -> arguments[index] = null
                        else -> arguments[index] = createDefaultValue(parameter.type)
                    }

                }
            }
            // call needs every argument. callBy is used when any parameter was left absent, so
            // that its default applies.
            val catching = runCatching { if (ready) call(*arguments) else callBy(IndexedParameterMap(parameters, arguments))}
            // Rethrowing inside runSafely only routes the failure to the global error handler, and
            // construct still returns null.
            catching.onFailure { e ->
                runSafely {
                    throw jsonParseException.KotlinDefaultValueParseException(e.stackTraceToString())
                }
            }
            catching.getOrNull()
        }
    }

    ///插入默认数据
    private fun createDefaultValue(type: KType): Any? {
        // List, Map and Set have no case here, so such parameters go through rawType and construct
        // like any other class.
        return when (type.classifier) {
            String::class -> ""
            Boolean::class -> false
            Int::class -> 0
            Long::class -> 0L
            Float::class -> 0f
            Double::class -> 0.0
            Short::class -> 0.toShort()
            Byte::class -> 0.toByte()
            Char::class -> '\u0000'
            else -> {
                // 对于其他类型，寻找主构造函数并再次调用 construct() 方法
                rawType(type)?.let { construct(it) }
            }
        }

    }

    /**
     * Read-only map view that pairs each KParameter with its argument slot by index. It exposes
     * only slots not holding the marker, so callBy treats the rest as omitted.
     */
    class IndexedParameterMap(
        private val parameterKeys: List<KParameter>,
        private val parameterValues: Array<Any?>
    ): AbstractMutableMap<KParameter, Any?>() {
        override val entries: MutableSet<MutableMap.MutableEntry<KParameter, Any?>>
            get() = parameterKeys
                .mapIndexed { index, parameter -> AbstractMap.SimpleEntry<KParameter, Any?>(parameter, parameterValues[index]) }
                .filterTo(LinkedHashSet<MutableMap.MutableEntry<KParameter, Any?>>()) { it.value !== absentValue() }

        /**
         * Looking up by key.index relies on the key coming from the same constructor's parameter
         * list.
         */
        override fun containsKey(key: KParameter) = parameterValues[key.index] !== absentValue()

        override fun get(key: KParameter) = parameterValues[key.index].takeUnless { it === absentValue() }

        // 参数表只读，忽略写入
        override fun put(key: KParameter, value: Any?): Any? = null
    }

}
