/*
 * Keeps a stored list of pending collection changes for each signed-in user, plus an in-memory
 * copy keyed by user id. A change is an add (action 1) or a cancel (action 0). The add and cancel
 * functions rewrite the stored list first and then the copy. prepareCollectionAddOrUpdate reads
 * the requests out, and collectionAddOrUpdateSuccess prunes them using per-id response messages.
 * Every function does nothing, or returns null, when UserConstants.userData is null, and all of
 * them are @Synchronized top-level functions sharing one lock.
 */
package com.dortemex.squirrelsleep.home.model

import com.dortemex.squirrelsleep.core.constants.UserConstants
import com.dortemex.squirrelsleep.core.ext.MMKVMapValueAdapterDelegate
import com.dortemex.squirrelsleep.core.ext.MMKVStringDelegate
import com.dortemex.squirrelsleep.core.network.config_moshi.listType
import com.dortemex.squirrelsleep.core.network.config_moshi.mapType
import com.dortemex.squirrelsleep.core.network.config_moshi.moshi

const val AUDIO_PAGE_DATA = "AUDIO_PAGE_DATA"

const val AUDIO_PAGE_GROUP_ID = "AUDIO_PAGE_GROUP_ID"

val userInfo = MMKVMapValueAdapterDelegate<GetUserInfoResponse>(
    "__local_user_info__",
    moshi.adapter(mapType(String::class.java, GetUserInfoResponse::class.java))
)

/**
 * Stored pending changes, looked up by the user id as a string; the Moshi adapter covers the whole
 * String-to-list map.
 */
val collectionLocal = MMKVMapValueAdapterDelegate<List<CollectionChanges>>(
    "__local__collection_",
    moshi.adapter(mapType(String::class.java, listType(CollectionChanges::class.java)))
)

/**
 * In-memory copy: first is the user id it was loaded for, and second pairs each change with a
 * flag. Loads and appends set the flag to true; collectionAddOrUpdateSuccess sets it to whether
 * storage dropped that entry.
 */
var _collectionLocal: Pair<Long, MutableList<Pair<CollectionChanges, Boolean>>> =
    0L to mutableListOf()

var tmpPlayedAudio by MMKVStringDelegate("_play_or_delete_audio_")

/**
 * local map 获取本地收藏数据, _local 获取带有 changed 标志的数据
 */
@Synchronized
fun getLocalCollectionCount() =
    UserConstants.userData?.let { user ->
        arrayOf(1, 2, 3, 4).map {
            // Pairs are built from the stored list rather than the in-memory copy, so each flag
            // here is true.
            val d = collectionLocal.get("${user.userId}")?.let { list ->
                list.map { cd ->
                    cd to true
                }.toMutableList()
            } ?: mutableListOf<Pair<CollectionChanges, Boolean>>()
            // Gives one pair per type: the type and its net count, where each matching entry adds
            // +1 for action 1 and -1 for any other action. No matching entry, or any exception,
            // gives 0. Example: type 3 entries with actions 1, 1, 0 give 3 to 1.
            it to runCatching {
                d.filter { cd ->
                    cd.first.addOrUpdateRequest?.collectionType == it
                }.takeIf { list ->
                    list.isNotEmpty()
                }?.map { cd ->
                    if (cd.second) {
                        if (cd.first.addOrUpdateRequest?.action == 1) {
                            1
                        } else {
                            -1
                        }
                    } else {
                        0
                    }
                }?.reduce { acc, i ->
                    acc + i
                } ?: 0
            }.getOrElse { _ ->
                0
            }
        }
    }

/**
 * Returns only entries that carry a request, which is why the !! below holds. Null means no user
 * or nothing stored for them.
 */
@Synchronized
fun prepareCollectionAddOrUpdate(): List<CollectionAddOrUpdateRequest>? =
    UserConstants.userData?.let { user ->
        collectionLocal.get("${user.userId}")?.filter { cd ->
            cd.addOrUpdateRequest != null
        }?.map {
            it.addOrUpdateRequest!!
        }
    }

/**
 * 当前 _local 与当前用户不一致时, 从本地重新读取数据
 */
@Synchronized
fun checkLocalCollectionChanged(id: Long): Boolean? {
    // The return inside let leaves the whole function, so the final null is reached only without a
    // user.
    UserConstants.userData?.let { user ->
        if (_collectionLocal.first != user.userId) {
            // Reloads the copy from storage when it was loaded for a different user, marking every
            // entry true.
            _collectionLocal = user.userId to (collectionLocal.get("${user.userId}")?.map {
                it to true
            }?.toMutableList() ?: mutableListOf())
        }
        // True when the first entry for id is action 1, false for any other action, null when the
        // id has no entry.
        return _collectionLocal.second.find {
            it.first.addOrUpdateRequest?.collectionId == id
        }?.let {
            it.first.addOrUpdateRequest?.action == 1
        }
    }
    return null
}

@Synchronized
fun collectionAddOrUpdateSuccess(data: Map<Long, String>) {
    UserConstants.userData?.let { user ->
        collectionLocal.set("${user.userId}", collectionLocal.get("${user.userId}")?.filter {
            // The filter keeps an entry only when it returns true. Ids absent from data are
            // dropped, and so are messages containing either of the two phrases. Otherwise the
            // first true or false in the message decides: true drops the entry, false keeps it. A
            // message with neither word makes find return null, the !! throws, and getOrDefault
            // keeps the entry. Example: "ok:true" drops, "false" keeps.
            runCatching {
                data[it.addOrUpdateRequest?.collectionId]?.let { responseMsg ->
                    if (responseMsg.contains("上限") || responseMsg.contains("收藏记录不存在")) {
                        /**
                         * 收藏内容上限、收藏记录不存在时, 不再保留该条记录
                         */
                        false
                    } else {
                        // Both lookaheads succeed at any position, so this finds the first true or
                        // false anywhere in the text.
                        val regex = "(?=.*)(true|false)(?=.{0,10})".toRegex()
                        !regex.find(responseMsg)!!.value.toBoolean()
                    }
                } ?: false
            }.getOrDefault(true)
        } ?: mutableListOf())
        if (_collectionLocal.first != user.userId) {
            // After set the stored list exists, so !! holds.
            _collectionLocal = user.userId to collectionLocal.get("${user.userId}")!!.map {
                it to true
            }.toMutableList()
        } else {
            // Same user: every entry stays in the copy, and its flag becomes the negation of the
            // keep test above, so true marks entries storage dropped.
            _collectionLocal = _collectionLocal.first to _collectionLocal.second.map {
                it.first to !runCatching {
                    data[it.first.addOrUpdateRequest?.collectionId]?.let { responseMsg ->
                        if (responseMsg.contains("上限") || responseMsg.contains("收藏记录不存在")) {
                            false
                        } else {
                            val regex = "(?=.*)(true|false)(?=.{0,10})".toRegex()
                            !regex.find(responseMsg)!!.value.toBoolean()
                        }
                    } ?: false
                }.getOrDefault(true)
            }.toMutableList()
        }
    }
}

@Synchronized
fun addMusicListToLocalCollectionData(changeList: List<Long>) {
    UserConstants.userData?.let { user ->
        val list = collectionLocal.get("${user.userId}")?.toMutableList()?.apply {
            // Existing entries for the same ids are removed first. An id whose pending entry was a
            // cancel is left with no entry; any other id keeps one pending entry, the newest one.
            val cancelled = filter {
                it.addOrUpdateRequest?.action == 0
            }.map { it.addOrUpdateRequest?.collectionId }
            removeAll(filter {
                it.addOrUpdateRequest?.collectionId in changeList
            })
            // Music entries always use collection type 3. Example: stored [cancel 5, add 9] with
            // changeList [5, 6] becomes [add 9, add 6].
            addAll(changeList.filter { it !in cancelled }.map {
                CollectionChanges(
                    CollectionAddOrUpdateRequest(
                        collectionId = it,
                        collectionType = 3,
                        action = 1,
                        userId = UserConstants.userData!!.userId
                    )
                )
            })
        } ?: mutableListOf<CollectionChanges>().apply {
            // Nothing stored yet, so every id becomes a new action 1 entry.
            addAll(
                changeList.map {
                    CollectionChanges(
                        CollectionAddOrUpdateRequest(
                            collectionId = it,
                            collectionType = 3,
                            action = 1,
                            userId = UserConstants.userData!!.userId
                        )
                    )
                }
            )
        }
        // Storage is written before the cache branch, whose reload below reads it back with !!.
        collectionLocal.set(
            "${user.userId}",
            list
        )
        // If the cache belongs to another user, it is reloaded from storage, which already holds
        // the new entries. Otherwise the cache gets an action 1 entry for every id.
        if (_collectionLocal.first != user.userId) {
            _collectionLocal = user.userId to collectionLocal.get("${user.userId}")!!.map {
                it to true
            }.toMutableList()
        } else {
            // tmpList is the copy's own list, so these edits change _collectionLocal in place.
            val tmpList = _collectionLocal.second
            tmpList.removeAll {
                it.first.addOrUpdateRequest?.collectionId in changeList
            }
            tmpList.addAll(changeList.map {
                CollectionChanges(
                    CollectionAddOrUpdateRequest(
                        collectionId = it,
                        collectionType = 3,
                        action = 1,
                        userId = UserConstants.userData!!.userId
                    )
                ) to true
            })
        }
    }
}

@Synchronized
fun addSoundToLocalCollectionData(changeList: List<AudioConfig>) {
    UserConstants.userData?.let { user ->
        val list = collectionLocal.get("${user.userId}")?.toMutableList()?.apply {
            // Ids with a pending cancel are collected before removal, because removal would erase
            // that information.
            val cancelled = filter {
                it.addOrUpdateRequest?.action == 0
            }.map { it.addOrUpdateRequest?.collectionId }
            removeAll(filter {
                it.addOrUpdateRequest?.collectionId in changeList.map { ac ->
                    ac.audioId
                }
            })
            // An audio whose pending entry was a cancel ends with no entry. Every other audio ends
            // with one action 1 entry.
            addAll(changeList.filter { it.audioId !in cancelled }.map {
                CollectionChanges(
                    CollectionAddOrUpdateRequest(
                        collectionId = it.audioId,
                        collectionType = it.audioType,
                        action = 1,
                        userId = UserConstants.userData!!.userId
                    )
                )
            })
        } ?: mutableListOf<CollectionChanges>().apply {
            addAll(
                changeList.map {
                    CollectionChanges(
                        CollectionAddOrUpdateRequest(
                            collectionId = it.audioId,
                            collectionType = it.audioType,
                            action = 1,
                            userId = UserConstants.userData!!.userId
                        )
                    )
                }
            )
        }
        collectionLocal.set(
            "${user.userId}",
            list
        )
        if (_collectionLocal.first != user.userId) {
            _collectionLocal = user.userId to collectionLocal.get("${user.userId}")!!.map {
                it to true
            }.toMutableList()
        } else {
            val tmpList = _collectionLocal.second
            tmpList.removeAll {
                // changeList.map rebuilds the audioId list for each cached entry tested.
                it.first.addOrUpdateRequest?.collectionId in changeList.map { ac ->
                    ac.audioId
                }
            }
            tmpList.addAll(changeList.map {
                CollectionChanges(
                    CollectionAddOrUpdateRequest(
                        collectionId = it.audioId,
                        collectionType = it.audioType,
                        action = 1,
                        userId = UserConstants.userData!!.userId
                    )
                ) to true
            })
        }
    }
}

@Synchronized
fun addCancelIdToLocalCollectionData(cancelId: List<Long>) {
    UserConstants.userData?.let { user ->
        val list = collectionLocal.get("${user.userId}")?.toMutableList()?.apply {
            // Any existing entry for an id, add or cancel, is removed, and that id gets nothing
            // new. Only ids with no entry get a cancel entry, and no collection type is passed for
            // it. Example: stored [add 7] with cancelId [7, 8] becomes [cancel 8].
            val cancelList = filter {
                it.addOrUpdateRequest?.collectionId in cancelId
            }
            removeAll(cancelList)
            addAll(
                cancelId.filter { ci ->
                    cancelList.map { ic ->
                        ic.addOrUpdateRequest?.collectionId ?: 0L
                    }.contains(ci).not()
                }.map {
                    CollectionChanges(
                        CollectionAddOrUpdateRequest(
                            collectionId = it,
                            action = 0,
                            userId = UserConstants.userData?.userId ?: 0L
                        )
                    )
                }
            )
        } ?: mutableListOf<CollectionChanges>().apply {
            // Nothing stored yet, so every id becomes a cancel entry.
            addAll(
                cancelId.map {
                    CollectionChanges(
                        CollectionAddOrUpdateRequest(
                            collectionId = it,
                            action = 0,
                            userId = UserConstants.userData?.userId ?: 0L
                        )
                    )
                }
            )
        }
        collectionLocal.set(
            "${user.userId}",
            list
        )
        // A copy loaded for another user is reloaded from the storage just written.
        if (_collectionLocal.first != user.userId) {
            _collectionLocal = user.userId to collectionLocal.get("${user.userId}")!!.map {
                it to true
            }.toMutableList()
        } else {
            // In the same-user copy, every id in cancelId gets a cancel entry, including ids
            // removed from storage above.
            val tmpList = _collectionLocal.second
            tmpList.removeAll {
                it.first.addOrUpdateRequest?.collectionId in cancelId
            }
            tmpList.addAll(cancelId.map {
                CollectionChanges(
                    CollectionAddOrUpdateRequest(
                        collectionId = it,
                        action = 0,
                        userId = UserConstants.userData?.userId ?: 0L
                    )
                ) to true
            })
        }
    }
}
