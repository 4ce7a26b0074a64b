// Stand-in for the app's backend: wire codec (JSON envelope, XXTEA bodies), OSS URL signing
// and the generated media (WAV tones, solid-colour PNGs) the stand-in OSS serves.
package server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO
import kotlin.math.PI
import kotlin.math.sin
import org.xxtea.XXTEA

/** A reply with a non-zero code; msg is what the app shows as a toast. */
class ApiError(val code: Int, msg: String) : Exception(msg)

/** A page of a list reply; the envelope then carries currentPage, pageSize, totalPage, totalRecord. */
class Paged(val list: List<Any?>, val page: Int, val size: Int, val total: Int)

fun <T> List<T>.paged(pageNum: Int?, pageSize: Int?): Paged {
    val page = (pageNum ?: 1).coerceAtLeast(1)
    val size = (pageSize ?: 20).coerceIn(1, 100)
    return Paged(drop((page - 1) * size).take(size), page, size, this.size)
}

val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

class Codec(private val key: String) {
    fun envelope(code: Int, data: Any?, msg: String): String {
        val map = linkedMapOf("code" to code, "data" to (if (data is Paged) data.list else data), "msg" to msg)
        if (data is Paged) {
            map["currentPage"] = data.page; map["pageSize"] = data.size
            map["totalPage"] = (data.total + data.size - 1) / data.size; map["totalRecord"] = data.total
        }
        return gson.toJson(map)
    }

    fun encode(json: String): String = XXTEA.encryptToBase64String(json, key)

    /** Parses a JSON request body, XXTEA-decoding it first when the request says so. */
    fun decodeBody(raw: String, encrypted: Boolean): JsonObject {
        if (raw.isBlank()) return JsonObject()
        val text = if (encrypted) runCatching { XXTEA.decryptBase64StringToString(raw.trim(), key) }.getOrNull()
            ?: throw ApiError(400, "请求数据解密失败") else raw
        if (text.isBlank()) return JsonObject()
        return runCatching { JsonParser.parseString(text).asJsonObject }.getOrNull()
            ?: throw ApiError(400, "请求数据格式错误")
    }

    private fun hmac(msg: String): String {
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(key.toByteArray(), "HmacSHA1")) }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(msg.toByteArray()))
    }

    /** `{base}oss/{path}?Expires=..&Signature=..`, valid for an hour. */
    fun signUrl(base: String, path: String, now: Long = System.currentTimeMillis() / 1000): String {
        if (path.isEmpty()) return ""
        val expires = now + 3600
        return "${base}oss/$path?Expires=$expires&Signature=${hmac(path + expires)}"
    }

    fun signatureOk(path: String, expires: String?, signature: String?): Boolean {
        val exp = expires?.toLongOrNull() ?: return false
        return exp >= System.currentTimeMillis() / 1000 && signature == hmac(path + exp)
    }
}

/** Field readers for request bodies; a missing or mistyped field is a 400 reply. */
private fun JsonObject.field(name: String): JsonElement? = get(name)?.takeUnless { it.isJsonNull }
fun JsonObject.str(name: String): String =
    optStr(name) ?: throw ApiError(400, "缺少参数 $name")
fun JsonObject.optStr(name: String): String? =
    field(name)?.let { runCatching { it.asString }.getOrElse { throw ApiError(400, "参数 $name 格式错误") } }
fun JsonObject.long(name: String): Long = optLong(name) ?: throw ApiError(400, "缺少参数 $name")
fun JsonObject.optLong(name: String): Long? =
    field(name)?.let { runCatching { it.asLong }.getOrElse { throw ApiError(400, "参数 $name 格式错误") } }
fun JsonObject.optInt(name: String): Int? = optLong(name)?.toInt()
fun JsonObject.obj(name: String): JsonObject =
    field(name)?.takeIf { it.isJsonObject }?.asJsonObject ?: throw ApiError(400, "缺少参数 $name")
fun JsonObject.objList(name: String): List<JsonObject> =
    field(name)?.takeIf { it.isJsonArray }?.asJsonArray?.map {
        if (it.isJsonObject) it.asJsonObject else throw ApiError(400, "参数 $name 格式错误")
    } ?: throw ApiError(400, "缺少参数 $name")

object Media {
    /** ~3 s of 16-bit mono PCM WAV: a sine tone with a short fade in and out. */
    fun wav(pitch: Double, seconds: Double = 3.0, rate: Int = 22050): ByteArray {
        val n = (rate * seconds).toInt()
        val buf = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN)
        buf.put("RIFF".toByteArray()).putInt(36 + n * 2).put("WAVEfmt ".toByteArray())
            .putInt(16).putShort(1).putShort(1).putInt(rate).putInt(rate * 2).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(n * 2)
        val fade = rate / 20
        for (i in 0 until n) {
            val env = minOf(1.0, i / fade.toDouble(), (n - i) / fade.toDouble())
            buf.putShort((sin(2 * PI * pitch * i / rate) * env * 12000).toInt().toShort())
        }
        return buf.array()
    }

    /** A tiny solid-colour PNG; colour is "#RRGGBB". */
    fun png(color: String, w: Int = 16, h: Int = 16): ByteArray {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val rgb = color.removePrefix("#").toInt(16)
        for (x in 0 until w) for (y in 0 until h) img.setRGB(x, y, rgb)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }
}
