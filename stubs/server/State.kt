// Stand-in for the app's backend: the in-memory state (users, tokens, SMS codes, collections,
// orders, redemptions, feedback, stored OSS objects).
package server

import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

class Auth(val openId: String, val nickName: String, val avatar: String)

class SleepSound(val id: Long, val collectionId: Long, val duration: Long, val ossPath: String,
                 val wavePath: String, val time: Long, val created: Long = System.currentTimeMillis())

class Mix(val id: Long, val name: String, val sounds: List<Pair<Long, Int>>)

class User(val id: Long, var device: String? = null) {
    var mobile: String? = null
    var password: String? = null
    var nickName = "游客$id"
    var avatar = ""                           // an OSS path or a URL
    var gender: Int? = null; var birthday: String? = null; var height: Int? = null; var weight: Int? = null
    var vipExpire = 0L                        // epoch millis
    var oaid: String? = null
    val created = System.currentTimeMillis()
    val auths = linkedMapOf<Int, Auth>()      // authType (1 WeChat, 2 Alipay, 3 QQ) -> identity
    val favs = linkedMapOf<Int, LinkedHashSet<Long>>()   // collectionType -> ids (1/2 audio, 3 playlist)
    val mixes = mutableListOf<Mix>()
    val sleepSounds = mutableListOf<SleepSound>()

    val registered get() = mobile != null || auths.isNotEmpty()
    val vip get() = vipExpire > System.currentTimeMillis()
    val registerDays get() = ((System.currentTimeMillis() - created) / 86_400_000L + 1).toInt()
}

class OssObject(val bytes: ByteArray, val contentType: String)

class State {
    private var seq = 10_000L
    fun nextId() = ++seq

    val users = linkedMapOf<Long, User>()
    val tokens = hashMapOf<String, Long>()
    private val guests = hashMapOf<String, Long>()            // device key -> guest user id
    private val smsCodes = hashMapOf<String, Pair<String, Long>>() // mobile -> (code, sent at)
    val orders = mutableListOf<Map<String, Any?>>()
    val usedRedeemCodes = hashSetOf<String>()
    /** Redemption codes (code -> days of VIP): none but those a test's own call adds. */
    val redeemCodes = hashMapOf<String, Long>()
    val feedback = mutableListOf<Map<String, Any?>>()
    val objects = hashMapOf<String, OssObject>()

    fun userByToken(token: String?) = token?.let { tokens[it] }?.let { users[it] }
    fun userByMobile(mobile: String) = users.values.firstOrNull { it.mobile == mobile }
    fun userByAuth(type: Int, openId: String) = users.values.firstOrNull { it.auths[type]?.openId == openId }

    fun issueToken(user: User): String = UUID.randomUUID().toString().replace("-", "").also { tokens[it] = user.id }
    fun tokenOf(user: User): String = tokens.entries.firstOrNull { it.value == user.id }?.key ?: issueToken(user)

    /** The device's guest, created on first use or after the previous guest registered. */
    fun guest(device: String): User {
        val existing = guests[device]?.let { users[it] }?.takeUnless { it.registered }
        if (existing != null) return existing
        return User(nextId(), device).also { users[it.id] = it; guests[device] = it.id; issueToken(it) }
    }

    fun newRegistered(mobile: String?): User = User(nextId()).also {
        it.mobile = mobile
        it.nickName = if (mobile != null) "睡眠用户${mobile.takeLast(4)}" else "睡眠用户${it.id}"
        users[it.id] = it
    }

    fun delete(user: User) {
        users.remove(user.id)
        tokens.values.removeAll { it == user.id }
    }

    fun sendCode(mobile: String): String {
        checkMobile(mobile)
        val code = (100000..999999).random().toString()
        smsCodes[mobile] = code to System.currentTimeMillis()
        println("SMS code for $mobile: $code")
        return code
    }

    /** The last code sent to [mobile] and not yet used, or null. */
    fun lastCode(mobile: String): String? = smsCodes[mobile]?.first

    /** Checks and consumes the last code sent to [mobile] (valid for 5 minutes). */
    fun checkCode(mobile: String, code: String) {
        val (sent, at) = smsCodes[mobile] ?: throw ApiError(1002, "请先获取验证码")
        if (System.currentTimeMillis() - at > 5 * 60_000) throw ApiError(1002, "验证码已过期，请重新获取")
        if (sent != code.trim()) throw ApiError(1002, "验证码错误")
        smsCodes.remove(mobile)
    }

    fun checkMobile(mobile: String) {
        if (!Regex("1\\d{10}").matches(mobile)) throw ApiError(1001, "请输入正确的手机号")
    }

    fun checkPassword(password: String) {
        if (!Regex("^(?!\\d+$)[A-Za-z0-9\\p{Punct}]{8,16}$").matches(password))
            throw ApiError(1004, "密码应为8-16位英文字母、数字、字符组合（不能是纯数字）")
    }
}

fun sha1(s: String): String =
    MessageDigest.getInstance("SHA-1").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

fun dateTime(millis: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(millis))
