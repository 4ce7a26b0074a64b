package report

/**
 * 体动曲线上的一个点
 * @param x 序号
 * @param y 平滑后的加速度
 * @param time 采样时间（毫秒）
 */
data class Point(
    val x: Float,
    val y: Float,
    val time: Long
)
