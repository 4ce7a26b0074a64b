/*
 * Builds Moshi adapters for Kotlin classes by reflection. create vets the requested type. It then
 * pairs each readable property with its same-named primary-constructor parameter and with the
 * value adapter for its type, which resolveIn makes concrete. NullSafeKotlinJsonAdapter reads an
 * object into one slot per binding and builds each constructor argument from that slot, the Kotlin
 * default or the DefaultValueProvider. It calls the constructor, then sets the mutable properties
 * outside it. Writing walks the same bindings in the same order.
 */
package com.dortemex.squirrelsleep.core.network.config_moshi

import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonQualifier
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.GenericArrayType
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.lang.reflect.TypeVariable
import java.lang.reflect.WildcardType
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty1
import kotlin.reflect.KParameter
import kotlin.reflect.KProperty1
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.full.findAnnotation
import kotlin.reflect.full.memberProperties
import kotlin.reflect.full.primaryConstructor
import kotlin.reflect.jvm.isAccessible
import kotlin.reflect.jvm.javaField
import kotlin.reflect.jvm.javaType

/**
 * Supplies a value for a non-null property that the JSON left out or set to null.
 */
interface DefaultValueProvider {
    /**
     * Gets the parameter's full type, with nullability and arguments; a null return or a thrown
     * exception both end in JsonDataException through providedDefault.
     */
    fun defaultValue(kType: KType): Any?
}

/**
 * A fresh object equal only to itself, so no decoded value, null included, can be mistaken for it.
 */
private val ABSENT_VALUE = Any()

/**
 * Shared sentinel for a constructor argument that was not read; compare it with ===.
 */
internal fun absentValue(): Any = ABSENT_VALUE

/**
 * The class behind [kType], or null when the classifier is a type parameter.
 */
@Suppress("UNCHECKED_CAST")
internal fun rawType(kType: KType): KClass<Any>? = kType.classifier as? KClass<Any>

/**
 * Reads Kotlin classes like KotlinJsonAdapterFactory, but a non-null property whose JSON value is
 * missing or null gets its Kotlin default, else [defaultValueProvider]'s value, instead of failing.
 * Classes it does not handle (Java/platform, enum, abstract, sealed, inner, local, object) get null,
 * so later factories can claim them.
 */
class NullSafeKotlinJsonAdapterFactory(
    private val defaultValueProvider: DefaultValueProvider = BuildInDefaultValueProvider(),
) : JsonAdapter.Factory {

    override fun create(type: Type, annotations: MutableSet<out Annotation>, moshi: Moshi): JsonAdapter<*>? {
        // Qualified requests are left to other factories; this one reads only the plain type.
        if (annotations.isNotEmpty()) return null
        val rawType = Types.getRawType(type)
        // Kotlin-compiled classes carry Metadata, so plain Java classes fall through to Moshi's
        // other adapters.
        if (rawType.isInterface || rawType.isEnum || rawType.isArray || rawType.isPrimitive ||
            rawType.isLocalClass || rawType.isAnonymousClass || rawType.isPlatformType ||
            !rawType.isAnnotationPresent(Metadata::class.java)
        ) return null
        val kClass = rawType.kotlin
        // objectInstance is non-null for an object declaration, which has no constructor to call.
        if (kClass.isAbstract || kClass.isSealed || kClass.isInner || kClass.objectInstance != null) return null
        val constructor = kClass.primaryConstructor ?: return null
        constructor.isAccessible = true
        // Properties find their constructor parameter by name; a parameter with no such property
        // gets no binding.
        val parametersByName = constructor.parameters.associateBy { it.name }

        val bindings = kClass.memberProperties.mapNotNull { property ->
            val parameter = parametersByName[property.name]
            // Like KotlinJsonAdapterFactory: constructor properties plus mutable ones, minus transient.
            if (property !is KMutableProperty1 && parameter == null) return@mapNotNull null
            // A property with no backing field counts as modifiers 0, so it is kept.
            if (Modifier.isTransient(property.javaField?.modifiers ?: 0)) return@mapNotNull null
            // The first Json annotation found wins: the one on the property, then on the
            // parameter, then on the backing field.
            val json = property.findAnnotation<Json>() ?: parameter?.findAnnotation<Json>()
                ?: property.javaField?.getAnnotation(Json::class.java)
            if (json?.ignore == true) return@mapNotNull null
            property.isAccessible = true
            // Qualifiers from the property and the parameter are kept in order, so the value gets
            // its qualified adapter.
            val qualifiers = (property.annotations + parameter?.annotations.orEmpty())
                .filterTo(LinkedHashSet()) { it.annotationClass.java.isAnnotationPresent(JsonQualifier::class.java) }
            // A Json name equal to UNSET_NAME falls back to the property name. The value type is
            // resolved against the requested type first: a property of type T in Box<T>, read as
            // Box<List<String>>, gets the adapter for List<String>.
            @Suppress("UNCHECKED_CAST")
            Binding(
                jsonName = json?.name?.takeUnless { it == Json.UNSET_NAME } ?: property.name,
                property = property as KProperty1<Any, Any?>,
                parameter = parameter,
                adapter = moshi.adapter(property.returnType.javaType.resolveIn(type), qualifiers, property.name),
            )
        }.sortedBy { it.parameter?.index ?: Int.MAX_VALUE } // constructor order first, then the rest

        // nullSafe handles a JSON null for the whole object, and a null value on write, before
        // this adapter sees them.
        return NullSafeKotlinJsonAdapter(constructor, bindings, defaultValueProvider).nullSafe()
    }
}

/**
 * One JSON property; [parameter] is null for a mutable property outside the constructor.
 */
private class Binding(
    val jsonName: String,
    val property: KProperty1<Any, Any?>,
    val parameter: KParameter?,
    val adapter: JsonAdapter<Any?>,
)

private class NullSafeKotlinJsonAdapter<T : Any>(
    private val constructor: KFunction<T>,
    private val bindings: List<Binding>,
    private val defaultValueProvider: DefaultValueProvider,
) : JsonAdapter<T>() {
    /**
     * selectName returns the position in this list, so a matched index addresses bindings and
     * values alike.
     */
    private val options = JsonReader.Options.of(*bindings.map { it.jsonName }.toTypedArray())

    /** Binding index for each constructor parameter, -1 when no JSON property feeds it. */
    private val parameterBindings = constructor.parameters.map { p -> bindings.indexOfFirst { it.parameter == p } }

    override fun fromJson(reader: JsonReader): T {
        // Each slot starts absent, which keeps a missing key apart from an explicit JSON null.
        val values = Array<Any?>(bindings.size) { absentValue() }
        reader.beginObject()
        while (reader.hasNext()) {
            val index = reader.selectName(options)
            // An unknown key is skipped together with its value; a repeated known key overwrites
            // the earlier value.
            if (index == -1) {
                reader.skipName()
                reader.skipValue()
            } else {
                // Primitive adapters reject null, so a JSON null is taken here for every property.
                values[index] = if (reader.peek() == JsonReader.Token.NULL) {
                    reader.nextNull()
                } else {
                    bindings[index].adapter.fromJson(reader)
                }
            }
        }
        reader.endObject()

        val parameters = constructor.parameters
        val arguments = Array(parameters.size) { i ->
            val parameter = parameters[i]
            val value = parameterBindings[i].let { if (it == -1) absentValue() else values[it] }
            val nullable = parameter.type.acceptsNull
            when {
                // For class Sample(val n: Int = 5, val s: String, val t: String?) and JSON {"n":
                // null, "t": null}, n's null is unusable and n is optional, so its default 5
                // applies; t takes null; s is absent, required and non-null, so the provider is
                // asked.
                value !== absentValue() && (value != null || nullable) -> value
                parameter.isOptional -> absentValue() // callBy applies the Kotlin default
                nullable -> null
                else -> providedDefault(parameter, reader.path)
            }
        }
        // call needs a value for every parameter; callBy takes a map, and Kotlin fills in the
        // defaults of the parameters left out of it.
        val result = if (arguments.none { it === absentValue() }) {
            constructor.call(*arguments)
        } else {
            constructor.callBy(parameters.zip(arguments).filter { it.second !== absentValue() }.toMap())
        }

        // Properties outside the constructor keep their initial value unless JSON gave a usable one.
        bindings.forEachIndexed { i, binding ->
            val value = values[i]
            // A null for a non-null property, like an absent key, leaves the value the property's
            // initialiser gave.
            if (binding.parameter == null && value !== absentValue() &&
                (value != null || binding.property.returnType.acceptsNull)
            ) {
                (binding.property as KMutableProperty1<Any, Any?>).set(result, value)
            }
        }
        return result
    }

    /** A provider that fails or has nothing (e.g. an interface type) ends in JsonDataException. */
    private fun providedDefault(parameter: KParameter, path: String): Any {
        // A null result counts as no default, the same as a failure, whose exception becomes the
        // cause of the JsonDataException.
        val provided = runCatching { defaultValueProvider.defaultValue(parameter.type) }
        return provided.getOrNull()
            ?: throw JsonDataException("No value or default for '${parameter.name}' at $path", provided.exceptionOrNull())
    }

    override fun toJson(writer: JsonWriter, value: T?) {
        requireNotNull(value) { "value == null" }
        writer.beginObject()
        for (binding in bindings) {
            writer.name(binding.jsonName)
            binding.adapter.toJson(writer, binding.property.get(value))
        }
        writer.endObject()
    }

    override fun toString() = "NullSafeKotlinJsonAdapter(${constructor.returnType})"
}

/**
 * Classes under these packages are left to Moshi's built-in adapters or other factories even when
 * Kotlin-compiled, kotlin.Pair for one.
 */
private val platformPrefixes = listOf("android.", "androidx.", "java.", "javax.", "kotlin.", "kotlinx.", "scala.")

private val Class<*>.isPlatformType: Boolean
    get() = platformPrefixes.any { name.startsWith(it) }

/** True when null is a legal value, including an unbounded type parameter such as BaseResponse's T. */
private val KType.acceptsNull: Boolean
    get() = isMarkedNullable || (classifier as? KTypeParameter)?.upperBounds?.any { it.acceptsNull } == true

/**
 * Replaces type variables of [context]'s class (and of its generic superclasses) with the
 * arguments given in [context], e.g. T in BaseResponse<T> for BaseResponse<List<Foo>>.
 * A variable with no argument (raw usage) falls back to its bound's raw class.
 */
private fun Type.resolveIn(context: Type): Type {
    // For Child<String>, where class Child<T> : Parent<List<T>>, the first pass binds Child's T to
    // String. The second binds Parent's T to List<String>, substituting with what the first pass
    // found.
    val bindings = HashMap<TypeVariable<*>, Type>()
    var current: Type? = context
    while (current != null && current != Any::class.java) {
        val raw = Types.getRawType(current)
        val arguments = (current as? ParameterizedType)?.actualTypeArguments
        // An unbounded variable's first bound is Object, so raw usage turns T into Object.
        raw.typeParameters.forEachIndexed { i, variable ->
            bindings[variable] = arguments?.get(i)?.substitute(bindings) ?: Types.getRawType(variable.bounds[0])
        }
        current = raw.genericSuperclass
    }
    return substitute(bindings)
}

/**
 * Rebuilds the type with each bound variable replaced, recursing through arguments, array
 * components and wildcard bounds; a variable with no binding stays as it is.
 */
private fun Type.substitute(bindings: Map<TypeVariable<*>, Type>): Type = when (this) {
    is TypeVariable<*> -> bindings[this] ?: this
    is ParameterizedType -> Types.newParameterizedTypeWithOwner(
        ownerType, rawType, *actualTypeArguments.map { it.substitute(bindings) }.toTypedArray()
    )
    is GenericArrayType -> Types.arrayOf(genericComponentType.substitute(bindings))
    is WildcardType -> if (lowerBounds.isNotEmpty()) {
        // A lower bound is checked first, since ? super X also reports Object as its upper bound.
        Types.supertypeOf(lowerBounds[0].substitute(bindings))
    } else {
        Types.subtypeOf(upperBounds[0].substitute(bindings))
    }
    else -> this
}
