/*
 * Generic response envelope: status code, message, nullable payload and optional paging counts.
 */
package com.dortemex.squirrelsleep.core.network.model

data class BaseResponse<T>(
    val code: Int,
    val data: T?,
    val msg: String,
    val currentPage: Int? = null,
    val pageSize: Int? = null,
    val totalPage: Int? = null,
    val totalRecord: Int? = null,
)
