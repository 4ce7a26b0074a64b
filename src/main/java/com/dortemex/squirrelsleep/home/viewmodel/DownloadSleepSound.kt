/*
 * Downloads each listed sleep sound URL in turn, collecting each download's result flow to
 * completion before the next one starts.
 */
package com.dortemex.squirrelsleep.home.viewmodel

import com.dortemex.squirrelsleep.base.BaseResponseResult

suspend fun CollectionViewModel.downloadSleepSound(files: List<String>) {
    files.forEach { url ->
        BaseResponseResult.Companion.apply {
            collectionRepository.downloadSleepAudioWithUrl(url)
                .collect(DownloadSleepSoundCollector())
        }
    }
}
