/*
 * Raw end-of-monitoring report: timing and score fixed by the constructor, with curve, noise, age,
 * sounds and efficiency filled in afterwards.
 */
package report

import analysis.SampleRecord
import com.sz.sleep.api.entity.upload.EnvironmentSound
import recordsound.RecordSoundBean

/**
 * 结束监测时生成的原始报告
 * @param gotoSleepTime 入睡时间（毫秒）
 */
class Preferences(
    val score: Int,
    val startTime: Long,
    val endTime: Long,
    val gotoSleepTime: Long,
    val recordSoundBean: RecordSoundBean?
) {
    /**
     * Stays null until a curve is set.
     */
    var sleepCurve: SleepCurve? = null
    var noiseSamples: List<SampleRecord> = emptyList()
    var sleepAge: Int = 0
    var environmentSounds: List<EnvironmentSound> = ArrayList()
    var sleepEfficiency: Double = 0.0
}
