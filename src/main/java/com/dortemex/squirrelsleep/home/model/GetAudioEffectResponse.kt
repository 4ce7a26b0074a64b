/*
 * Audio effect group with its child groups, where only audioType can be reassigned.
 */
package com.dortemex.squirrelsleep.home.model

data class GetAudioEffectResponse(
    var audioType: Int,
    val childGroupList: List<ChildGroup>,
    val groupId: Long,
    val groupName: String
) {
    companion object {
        /**
         * Shared fallback instance with -1 type and id and no child groups.
         */
        val ERROR = GetAudioEffectResponse(-1, listOf(), -1, "垃圾")
    }
}
