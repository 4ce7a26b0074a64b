/*
 * Holds a tree of audio groups and searches it by id, recording the index path to a match.
 */
package com.dortemex.squirrelsleep.home.model

data class ChildGroup(
    val audioGroupId: Long,
    val childGroupList: MutableList<ChildGroup> = mutableListOf<ChildGroup>(),
    val groupName: String,
    var audioType: Int,
    val order: Int
) {
    /**
     * Returns this node on an id match, otherwise the direct child that is or contains the match,
     * or null if none does; indices are appended to result innermost first.
     */
    fun findChildAudioGroup(id: Long, result: MutableList<Int>? = null):ChildGroup? {
        if (audioGroupId == id) {
            return this
        } else if (childGroupList.isEmpty()) {
            return null
        } else {
            // 查找直接子分组
            val directChild = childGroupList.find { it.audioGroupId == id }
            return if (directChild != null) {
                result?.add(childGroupList.indexOf(directChild))
                directChild
            } else {
                // 递归查找子树中的子分组
                for (child in childGroupList) {
                    val nestedChild = child.findChildAudioGroup(id, result)
                    if (nestedChild != null) {

                        // For example, a target at childGroupList[1].childGroupList[2] fills
                        // result with [2, 1].
                        result?.add(childGroupList.indexOf(child))
                        return child
                    }
                }
                null
            }
        }
    }
}
