package model

/**
 * 曲线上的一个点
 */
data class Point(
    val x: Float,
    val y: Float
)
