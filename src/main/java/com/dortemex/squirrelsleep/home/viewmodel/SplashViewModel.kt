package com.dortemex.squirrelsleep.home.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import com.dortemex.squirrelsleep.core.network.model.PlatformInfo
import dagger.hilt.android.lifecycle.HiltViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import javax.inject.Inject

/**
 * The splash's state, shared with HomeActivity under the VMScope "initConfig": whether the privacy
 * agreement has been read. privacyFlow turns true once the agreement is accepted, which moves the
 * splash on to the home page.
 */
@HiltViewModel
class SplashViewModel @Inject constructor() : ViewModel() {

    private val _privacyFlow = MutableStateFlow(false)
    val privacyFlow: StateFlow<Boolean> = _privacyFlow

    /** Set while an agreement read waits to be reported. */
    var isReadAgreement = false
        private set

    fun callSetReadAgreement(isRead: Boolean) {
        isReadAgreement = isRead
    }

    /** Called on every splash start: reports an agreement read that is still pending. */
    fun readAgreementPrivacy(platformInfo: PlatformInfo) {
    }

    /** Called once the user agrees: starts the sleep SDK's first report. */
    fun textInit(context: Context) {
    }

    /** Called after agreeing, and on later starts when the agreement was accepted before. */
    fun onSplashAgreementPrivacyInit(platformInfo: PlatformInfo, isOpenWebPage: Boolean = false) {
    }
}
