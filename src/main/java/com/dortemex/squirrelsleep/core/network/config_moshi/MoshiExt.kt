/*
 * Builds one shared Moshi instance and wraps it in reified helpers that return JSON adapters.
 * Plain classes go through fromJson and toJson, while generic shapes such as lists, maps, maps of
 * lists and BaseResponse wrappers are first described as parameterized Types and then passed to
 * the same moshi.
 */
package com.dortemex.squirrelsleep.core.network.config_moshi

import com.dortemex.squirrelsleep.core.network.model.BaseResponse
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.Type

/**
 * Moshi asks factories in the order they were added, so NullSafeKotlinJsonAdapterFactory gets the
 * first chance at each type before KotlinJsonAdapterFactory.
 */
val moshi : Moshi = Moshi.Builder().add(
    NullSafeKotlinJsonAdapterFactory()
).add(
    KotlinJsonAdapterFactory()
).build()

/**
 * T::class.java drops type arguments, so a generic T such as List<Foo> should go through
 * listAdapter instead.
 */
inline fun <reified T> fromJson(str: String): T? = moshi.adapter(T::class.java).fromJson(str)

inline fun <reified T> toJson(data: T): String = moshi.adapter(T::class.java).toJson(data)

fun listType(elementType: Type): Type =
    Types.newParameterizedType(List::class.java, elementType)

inline fun <reified E> listAdapter(elementType: Type = E::class.java): JsonAdapter<List<E>> =
    moshi.adapter(listType(elementType))

fun mapType(
    keyType: Type,
    valueType: Type,
): Type = Types.newParameterizedType(Map::class.java, keyType, valueType)

inline fun <reified K, reified V> mapAdapter(
    keyType: Type = K::class.java,
    valueType: Type = V::class.java,
): JsonAdapter<Map<K, V>> = moshi.adapter(mapType(keyType, valueType))

/**
 * The value type is wrapped as List<V> before the map type is built, so Int becomes Map<K,
 * List<Int>>.
 */
inline fun <reified K, reified V> mapWithListValuesAdapter(
    keyType: Type = K::class.java,
    valueType: Type = V::class.java,
): JsonAdapter<Map<K, List<V>>> = moshi.adapter(mapType(keyType, listType(valueType)))

fun baseResponseType(elementType: Type): Type =
    Types.newParameterizedType(BaseResponse::class.java, elementType)

inline fun <reified E> baseResponseAdapter(elementType: Type = E::class.java): JsonAdapter<BaseResponse<E>> =
    moshi.adapter(baseResponseType(elementType))
