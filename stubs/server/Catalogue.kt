// Stand-in for the app's backend: the audio catalogue (loaded from /server/catalogue.json) and the
// reply objects built from it, named after the app's models (AudioConfig, AudioPageData, ...).
package server

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser

class GroupDef(val groupId: Long, val groupName: String, val groupDesc: String?, val cover: String?, val showTag: String?,
               val audioType: Int, val sortOrder: Int, val playlist: Boolean, val playCount: Int,
               val children: List<Long>?, val audios: List<Long>?)

class AudioDef(val audioId: Long, val title: String, val audioDesc: String?, val path: String, val pitch: Double,
               val cover: String, val icon: String, val audioType: Int, val vipFlag: Int, val showTag: String?)

class Catalogue(val json: JsonObject) {
    val groups = gson.fromJson(json["groups"], Array<GroupDef>::class.java).associateBy { it.groupId }
    val audios = gson.fromJson(json["audios"], Array<AudioDef>::class.java).associateBy { it.audioId }
    val rings = gson.fromJson(json["ringtones"], Array<AudioDef>::class.java).toList()

    operator fun get(name: String): JsonElement = json[name]

    fun page(code: String): GroupDef =
        json.obj("pages").optLong(code)?.let { groups[it] } ?: throw ApiError(1020, "页面不存在")
    fun group(id: Long): GroupDef = groups[id] ?: throw ApiError(1021, "合集不存在")
    fun audio(id: Long): AudioDef = audios[id] ?: rings.firstOrNull { it.audioId == id } ?: throw ApiError(1022, "音频不存在")

    fun children(g: GroupDef) = g.children.orEmpty().mapNotNull { groups[it] }.sortedBy { it.sortOrder }
    fun playlistsUnder(g: GroupDef): List<GroupDef> =
        if (g.playlist) listOf(g) else children(g).flatMap { playlistsUnder(it) }.distinctBy { it.groupId }
    fun audiosUnder(g: GroupDef): List<AudioDef> =
        (g.audios.orEmpty().mapNotNull { audios[it] } + children(g).flatMap { audiosUnder(it) }).distinctBy { it.audioId }

    /** The generated OSS objects: a WAV tone per audio and ringtone, a PNG per image. */
    fun objects(): Map<String, OssObject> =
        (audios.values + rings).associate { it.path to OssObject(Media.wav(it.pitch), "audio/wav") } +
            json.obj("images").entrySet().associate { (path, colour) -> path to OssObject(Media.png(colour.asString), "image/png") }

    companion object {
        fun load(): Catalogue = Catalogue(
            JsonParser.parseString(Catalogue::class.java.getResource("/server/catalogue.json")!!.readText()).asJsonObject)
    }
}

/* Reply objects; field names follow the app's Kotlin models. */

fun Ctx.collectedBy(type: Int, id: Long) = state.users.values.count { it.favs[type]?.contains(id) == true }
fun Ctx.isFav(type: Int, id: Long) = if (user?.favs?.get(type)?.contains(id) == true) 1 else 0

fun Ctx.audioConfig(a: AudioDef) = mapOf(
    "audioDesc" to (a.audioDesc ?: ""), "audioId" to a.audioId, "collectionFlag" to isFav(a.audioType, a.audioId),
    "audioType" to a.audioType, "audioUrl" to sign(a.path), "coverUrl" to sign(a.cover), "duration" to 1,
    "collectionCount" to collectedBy(a.audioType, a.audioId), "iconUrl" to sign(a.icon), "id" to a.audioId,
    "showTag" to (a.showTag ?: ""), "title" to a.title, "vipFlag" to a.vipFlag)

fun Ctx.ringItem(a: AudioDef) = mapOf(
    "audioId" to a.audioId, "audioUrl" to sign(a.path), "collectionFlag" to 0, "coverUrl" to sign(a.cover),
    "duration" to 1, "iconUrl" to sign(a.icon), "id" to a.audioId, "title" to a.title, "vipFlag" to a.vipFlag)

fun Ctx.audioPageData(g: GroupDef): Map<String, Any?> = mapOf(
    "groupId" to g.groupId, "groupName" to g.groupName, "groupDesc" to (g.groupDesc ?: ""),
    "coverUrl" to sign(g.cover ?: ""), "showTag" to g.showTag, "audioType" to g.audioType, "sortOrder" to g.sortOrder,
    "childGroupList" to if (g.playlist) emptyList() else cat.children(g).map { audioPageData(it) })

fun Ctx.childGroup(g: GroupDef): Map<String, Any?> = mapOf(
    "audioGroupId" to g.groupId, "groupName" to g.groupName, "audioType" to g.audioType, "order" to g.sortOrder,
    "childGroupList" to cat.children(g).filterNot { it.playlist }.map { childGroup(it) })

fun Ctx.audioEffectPage(g: GroupDef) = mapOf(
    "audioType" to g.audioType, "groupId" to g.groupId, "groupName" to g.groupName,
    "childGroupList" to cat.children(g).filterNot { it.playlist }.map { childGroup(it) })

fun Ctx.playlistDesc(g: GroupDef): Map<String, Any?> {
    val list = cat.audiosUnder(g)
    return mapOf("audioCount" to list.size, "audioType" to g.audioType, "groupCoverUrl" to sign(g.cover ?: ""),
        "groupDesc" to (g.groupDesc ?: ""), "groupId" to g.groupId, "groupName" to g.groupName,
        "playCount" to g.playCount, "collectionFlag" to isFav(3, g.groupId),
        "voMap" to list.withIndex().associate { (i, a) -> (i + 1).toString() to audioConfig(a) })
}

fun Ctx.collectedGroup(g: GroupDef): Map<String, Any?> {
    val list = cat.audiosUnder(g)
    return mapOf("groupId" to g.groupId, "groupName" to g.groupName, "audioType" to g.audioType,
        "groupCoverUrl" to sign(g.cover ?: ""), "groupDesc" to (g.groupDesc ?: ""), "audioCount" to list.size,
        "playCount" to g.playCount, "audioList" to list.withIndex().map { (i, a) ->
            mapOf("id" to a.audioId, "audioId" to a.audioId, "audioName" to a.title, "coverUrl" to sign(a.cover), "sortOrder" to i + 1)
        })
}

fun Ctx.mix(u: User, m: Mix) = mapOf(
    "collectionSoundId" to m.id, "collectionSoundName" to m.name, "userId" to u.id,
    "soundList" to m.sounds.map { (id, volume) ->
        val a = cat.audio(id)
        mapOf("audioId" to id, "audioOssPath" to a.path, "audioOssUrl" to sign(a.path), "title" to a.title,
            "volumn" to volume, "vipFlag" to a.vipFlag, "iconUrl" to sign(a.icon))
    })

fun Ctx.sleepSound(u: User, s: SleepSound) = mapOf(
    "collectionId" to s.collectionId, "createTime" to s.created, "createTimeAsDateTime" to dateTime(s.created),
    "id" to s.id, "sleepSoundDuration" to s.duration, "sleepSoundOssPath" to s.ossPath,
    "sleepSoundWavePath" to s.wavePath, "sleepSoundWaveUrl" to sign(s.wavePath), "sleepSoundTime" to s.time,
    "sleepSoundUrl" to sign(s.ossPath), "updateTime" to s.created, "updateTimeAsDateTime" to dateTime(s.created),
    "userId" to u.id)

/** A banner list entry: the catalogue's fields plus the ones derived at reply time. */
fun Ctx.banner(pageCode: String, i: Int, b: JsonObject): JsonObject = b.deepCopy().apply {
    val id = get("bannerId").asInt
    addProperty("id", id); addProperty("imageUrl", sign(get("imagePath").asString))
    addProperty("jumpUrl", get("jumpUrl").asString.replace("{base}", base))
    addProperty("groupId", pageCode); addProperty("position", i + 1); addProperty("sortOrder", i + 1)
    addProperty("displayType", 1); addProperty("status", 1); addProperty("userRange", 0); addProperty("tailNumber", "")
    addProperty("createTime", 1735689600000); addProperty("updateTime", 1735689600000)
    addProperty("startTime", 1735689600000); addProperty("endTime", 4102444800000)
}
