package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.home.model.AudioConfig
import kotlinx.coroutines.flow.FlowCollector

/** 聚合邏輯：依目前選中的頁籤與音訊設定發射布林值。 */
internal suspend fun FlowCollector<Boolean>.emitSoundEnabled(
    selected: HomeTabSelected,
    config: AudioConfig?,
) {
    // 選中的頁籤排在 SLEEP 之前且已有音訊設定時才為 true
    emit(selected < HomeTabSelected.SLEEP && config != null)
}
